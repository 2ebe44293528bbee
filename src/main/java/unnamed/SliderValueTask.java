/*
 * Applies the smoothed value offsets[0] to the host's scroll offset within its limits. It turns
 * the host's items active or inactive depending on whether the offset moved.
 */
package unnamed;

final class SliderValueTask extends SmoothedIntArray
{
    private final ScrollableListView host;

    SliderValueTask(final ScrollableListView host)
    {
	this.host = host;
    }

    public final void execute()
    {
       final int oldScrollY = host.scrollOffset;

       if (offsets[0] > host.maxScroll)
       {
          // Out of range, setAll resets every stored value to the limit.
          super.setAll(host.maxScroll);
          host.scrollOffset = host.maxScroll;
       }
       else if (offsets[0] < host.minScroll)
       {
          super.setAll(host.minScroll);
          host.scrollOffset = host.minScroll;
       }
       else
       {
          // In range, the offset is shifted by 4 and capped. With maxScroll 100, an offsets[0] of
          // 98 gives 102, which becomes 100.
          host.scrollOffset = offsets[0] + 4;
          if (host.scrollOffset > host.maxScroll)
             host.scrollOffset = host.maxScroll;
       }

       if (host.scrollOffset != oldScrollY)
       {
          host.viewport.setStart(host.scrollOffset);
          host.updateVisibility();
          if (!host.visible)
          {
             host.visible = true;
             host.setItemsActive(host.visible);
          }
       }
       else
       {
          if (host.visible)
          {
             host.visible = false;
             host.setItemsActive(host.visible);
          }
       }
    }
}
