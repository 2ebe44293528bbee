/*
 * Non-selectable section header made of a divider tile, a grey title and a lighter copy of the
 * same text. The divider, the copy and the title are added in that order. The section takes the
 * divider's size and ignores keys and focus.
 */
package unnamed;

public final class ListSection extends SelectableItem {

    public TextLabel titleLabel;
    public TextLabel subtitleLabel;
    private TileView divider = new TileView(ResourceLookup.find("ListSectionDivider"));

    public ListSection(String title) {
        divider.setScroll(LayoutItem.ALIGN_LEFT, 23);
        titleLabel = new TextLabel(title, LauncherConfig.boldFont, 0x999999);
        subtitleLabel = new TextLabel(title, LauncherConfig.boldFont, 0xc0c0c0);
        divider.anchor = 3;
        titleLabel.anchor = 3;
        subtitleLabel.anchor = 3;
        addChild(divider);
        addChild(subtitleLabel);
        addChild(titleLabel);

        divider.setSize(0, 0);
        titleLabel.setSize(0, 0);
        // The title is reset to 0,0 first, so the copy lands 256 past the title's width and height
        // fields on each axis.
        subtitleLabel.setSize(((LayoutItem) titleLabel).width + 256, titleLabel.height + 256);

        // The divider is stretched to the taller of its own map height and the title's minimum
        // height. Its size then becomes the section's size.
        int height = Math.max(divider.getMapHeight(), titleLabel.getMinHeight());
        divider.setScroll(LayoutItem.ALIGN_LEFT, height);
        setSize2(divider.getMinWidth(), divider.getMinHeight());
    }

    public boolean handleKey(KeyState keyState) {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public void setFocused(boolean focused) {
    }

    public void highlight() {
        titleLabel.anchor = 6;
        subtitleLabel.anchor = 6;
    }

    public void placeAt(int x) {
        titleLabel.setSize(x, 0);
        // Keeps the lighter copy one unit beyond the title on each axis.
        subtitleLabel.setSize(x + 1, 1);
    }

    public void hideDivider() {
        divider.setVisible(false);
    }
}
