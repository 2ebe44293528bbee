/*
 * Applies a smoothed value to a scroll bar's track: update keeps the track's fixedX and passes
 * values[0] plus 4 as the second size argument.
 */
package unnamed;

final class ScrollTrackSizer extends SmoothedIntArray
{
    private final ScrollBar scrollBar;

    ScrollTrackSizer(ScrollBar owner)
    {
        scrollBar = owner;
    }

    public final void update()
    {
        ScrollBar.getTrack(scrollBar).setSize(((LayoutItem) ScrollBar.getTrack(scrollBar)).fixedX, values[0] + 4);
    }
}
