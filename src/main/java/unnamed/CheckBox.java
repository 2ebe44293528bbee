/*
 * A focusable labelled checkbox row, made of a text label and a checked or unchecked icon sprite,
 * sized 196 by 20. Key presses fire the listener, setChecked only swaps the icon, and highlighting
 * recolours the label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CheckBox extends SelectableItem {
    private RichTextLabel label;
    private FrameSprite checkIcon;
    private boolean checked;
    /**
     * Mirrors the last value passed to setHighlighted, so isHighlighted can report it.
     */
    private boolean highlighted2;
    private EventHandler listener;
    private boolean hasIcon;

    public final boolean isHighlighted() {
        return this.highlighted2;
    }

    private static final Image uncheckedIcon = TextFormatter.loadImage("/unchecked.png");
    private static final Image checkedIcon = TextFormatter.loadImage("/checked.png");

    public CheckBox(String labelText, boolean isChecked, EventHandler listener) {
        this.listener = listener;
        this.highlighted2 = false;
        this.checked = isChecked;
        this.label = new RichTextLabel(labelText, UiConfig.smallFont, 5329233);
        // Positions here are scaled by 256 (shifted left 8). With a preferred label height of 14
        // this is -(62 - 7) << 8 = -14080.
        this.label.setSize(-(62 - this.label.getPreferredHeight() / 2) << 8, 0);
        this.addChild(this.label);
        // Set to true unconditionally, so checkIcon always exists before setChecked uses it.
        this.hasIcon = true;
        if (this.hasIcon) {
            Image icon = isChecked ? checkedIcon : uncheckedIcon;
            this.checkIcon = new FrameSprite(icon);
            // -20992 is -82 << 8 and -256 is -1 << 8, in the same scaled units as the label
            // position.
            this.checkIcon.setSize(-20992, -256);
            this.addChild(this.checkIcon);
        }

        this.setSize2(196, 20);
    }

    public final boolean handleInput(KeyState input) {
        // Any of the three masks is consumed and reported as handled. Only masks 16 and 4194304
        // count as activation, so mask 2097152 is swallowed without calling the listener.
        if (input.isHeld(2097152) || input.isHeld(4194304) || input.isHeld(16)) {
            boolean activated = input.isHeld(16) || input.isHeld(4194304);
            input.markReleased(2097152);
            input.markReleased(4194304);
            input.markReleased(16);
            input.update();
            if (activated && this.listener != null) {
                this.listener.handle(this);
            }

            return true;
        }
        return false;
    }

    public final void setChecked(boolean checked) {
        // Setting the current value is a no-op. The listener is never called from here, only from
        // handleInput.
        if (checked != this.checked) {
            if (this.hasIcon) {
                Image newIcon = checked ? checkedIcon : uncheckedIcon;
                this.checkIcon.setImage(newIcon);
            }

            this.checked = checked;
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        this.highlighted2 = highlighted;
        if (highlighted) {
            this.label.setDefaultColor(16777215);
        } else {
            this.label.setDefaultColor(5329233);
        }

    }

    public final int getSpan() {
        return 20;
    }
}
