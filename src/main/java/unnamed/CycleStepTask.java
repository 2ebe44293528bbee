package unnamed;

final class CycleStepTask extends PeriodicTask
{
    private final LoadingIndicator owner;

    CycleStepTask(LoadingIndicator owner)
    {
        this.owner = owner;
    }

    // Shows the current spinner frame and advances to the next of 12 frames.
    public final void execute()
    {
        ((AnimatedSprite) LoadingIndicator.getSpinnerSprite(this.owner)).frameIndex = LoadingIndicator.getFrameIndex(this.owner);
        LoadingIndicator.setFrameIndex(this.owner, (LoadingIndicator.getFrameIndex(this.owner) + 1) % 12);
    }
}
