/*
 * One entry of a FocusableItemList, holding its label, index, Screen and enabled flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FocusItem {

    public int index;
    public boolean enabled;
    public Screen screen;
    public String label;
    public TextLabel labelView;
    public AnimatedImage iconView;

    public FocusItem(FocusableItemList list, String label, Image image, int index, Screen listener) {
        this.label = label;
        this.index = index;
        screen = listener;
        enabled = true;
        // A hidden TextLabel is made only for a non-empty label, and a hidden AnimatedImage only
        // for a non-null image. Otherwise that view stays null, so callers must check before use.
        if (label != null && label.length() != 0) {
            labelView = new TextLabel(label, list.focusState, 0);
            labelView.anchor = 20;
            labelView.setVisible(false);
        } else {
            labelView = null;
        }
        if (image == null) {
            iconView = null;
        } else {
            iconView = new AnimatedImage(image);
            iconView.anchor = 20;
            iconView.setVisible(false);
        }
    }
}
