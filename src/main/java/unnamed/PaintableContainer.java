package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item group that lays out its visible children before painting them
 */
public class PaintableContainer extends ContainerGroup
{
	/** The layout object used to calculate subitem sizes */
	public TouchState layoutManager = new TouchState();

	public void paint(Graphics g)
	{
		// Without a layout object nothing is painted.
		if (layoutManager == null)
			return;
		synchronized (this)
		{
			// The array is built once from children, but re-sorted by layer on every paint. Each
			// visible child is laid out just before it is painted.
			if (sortedChildren == null)
			{
				sortedChildren =
				    new LayoutItem[children.size()];
				children.copyInto(sortedChildren);
			} // if
			ContainerGroup.sortByLayer(sortedChildren);
			LayoutItem item;
			for (int i = 0, cnt = sortedChildren.length;
			        i < cnt; i++)
				if ((item = sortedChildren[i]).isShownInTree())
				{
					item.layout(layoutManager);
					item.paint(g);
				} // if
		} // sync
	} // paint
} // end of PaintableContainer
