package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * The class provides the data structure for managing the list of drawable 
 * items and perform necessary painting of the list in the canvas.
 * </p>
 */
public class DrawableList extends ItemGroup {
    /** The theme of this component. */
    public ViewBounds theme = new ViewBounds();

    /** {@inheritDoc} */
    public void paint(final Graphics g) {
        if (theme == null) {
            return;
        }

        synchronized (this) {
            if (childArray == null) {
                childArray = new LayoutItem[children.size()];
                children.copyInto(childArray);
            }

            ItemGroup.sortChildren(childArray);

            for (int i = 0, size = childArray.length; i < size; ++i) {
                LayoutItem item = childArray[i];

                if (item.isVisibleInTree()) {
                    // lay out with the theme
                    item.layout(theme);

                    // paint
                    item.paint(g);
                }
            }
        }
    }
}
