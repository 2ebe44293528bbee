/*
 * Interpolator step that pushes offsets[0] into the host's selector scroll. onIdle marks it done
 * and detaches it from host.animator.
 */
package unnamed;

final class SliderThumbHandler extends Interpolator
{
    private final ScrollableListView host;

    SliderThumbHandler(final ScrollableListView host, final int increasing, final int decreasing)
    {
	super(increasing, decreasing, 200, 0);
	this.host = host;
    }

    public final void execute()
    {
       // Skipped while the host has no selector item.
       if (host.selectorItem != null)
       {
          host.selectorItem.setScroll(host.focusMode, offsets[0]);
       }
    }

    public final void onIdle()
    {
       cancelled = true;
       finished = true;
       host.animator = null;
    }
}
