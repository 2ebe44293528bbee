/*
 * Holds the start coordinates, motion values and limits of a view: the center is half of
 * ALIGN_LEFT and ALIGN_RIGHT, and the min/max limits start as an inverted, empty range. setStart
 * puts all three start coordinates at one value and zeros dx, ax and vx.
 */
package unnamed;

public final class ViewBounds {

    public int startX;
    public int startY;
    public int startZ;

    public int vx;
    public int dx;

    public int ax;

    public int step;

    public int maxSpeed = 64;

    public int minX;

    public int maxX;
    public int minY;
    public int maxY;

    public long lastUpdate;

    int centerX;
    int centerY;

    public ViewBounds() {
        step = 4;

        int focusX = (BaseScreen.ALIGN_LEFT >> 1);
        int focusY = (BaseScreen.ALIGN_RIGHT >> 1);
        int centerX = focusX;
        this.centerX = centerX;
        int centerY = focusY;
        this.centerY = centerY;
        
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        lastUpdate = 0;
    }

    public final void setStart(int value) {
        startX = startY = startZ = value;
        dx = ax = vx = 0;
    }
}
