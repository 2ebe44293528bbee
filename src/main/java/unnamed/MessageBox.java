/*
 * Shows a chat line that ignores keys: a bold timestamp, a line break, then the text, wrapped at
 * 205 pixels to at most five lines.
 */
package unnamed;

public final class MessageBox extends SelectableItem implements IndexListener2 {
    private TextLabel label;

    public MessageBox(String timestamp, String chat) {
        String labelText = "\u001b<b>" + timestamp +
                '\u001b' + "</b>" + '\u001b' + "<br>" + chat;
        label = new TextLabel(labelText, LauncherConfig.bodyFont,
                LauncherConfig.plainFont, 0);
        label.setWrapOptions(true, true);
        label.anchor = 6;
        label.setWidth(205);
        label.setAlignment(1);
        label.setMaxLines(5);
        label.setSize(-26880, 0);
        addChild(label);
        // Row height is the label's measured height plus 6.
        setSize2(LayoutItem.ALIGN_LEFT, label.getMinHeight() + 6);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final boolean handleKey(KeyState state) {
        return false;
    }

    public final void onIndexChanged(int i) {
    }
}
