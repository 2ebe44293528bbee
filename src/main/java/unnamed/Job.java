/*
 * Base type for a unit of work: subclasses supply execute, which runOnce calls directly; the
 * delay, idle and tick hooks do nothing unless overridden.
 */
package unnamed;

public abstract class Job
{
    boolean started;
    void onDelay(long delayOffset)
    {
    }

    void runOnce()
    {
        execute();
    }

    public void onIdle()
    {
    }

    public abstract void execute();

    public void onTick(long frameLength)
    {
    }

    public Job()
    {
    }

    public boolean cancelled;
    public boolean finished;

    long startTime;
    long deadline;
    boolean repeating;
    boolean paused;
    boolean scheduled;

    public int offsets[];
    int[] counts;
}
