package unnamed;

/**
 * One offset copy of a TextLabel, drawn beneath the label in its own colour.
 */
final class Decoration {
    public final int offsetX;
    public final int offsetY;
    public final int color;

    public Decoration(int offsetX, int offsetY, int color) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.color = color;
    }
}
