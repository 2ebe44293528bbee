/*
 * One-line menu row with an optional arrow icon. Its text color and arrow image change with focus,
 * and it runs its callback on selection keys; disabled rows are not selectable and keep the
 * disabled color.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItemWidget extends SelectableItem {

	private String text;
	private TextLabel label;
	private boolean enabled;
	private Callback action;
	private boolean showArrow;
	private AnimatedImage arrowIcon;
	private static final Image arrowImage = TextUtil.loadImage("/menu_arrow.png");
	private static final Image arrowHighlightImage = TextUtil.loadImage("/menu_arrow_highlight.png");

	public MenuItemWidget(String text, Callback action, boolean showArrow) {
		this.showArrow = showArrow;
		this.text = text;
		enabled = true;
		this.action = action;
		label = new TextLabel(this.text, LauncherConfig.plainFont, 5329233);
		label.setMaxLines(1);
		label.setWidth(208);
		label.setAlignment(1);
		// The label position is derived from its width: a label 100 wide gives -(103 - 50) + 10 =
		// -43.
		int labelX = -(103 - label.getMinWidth() / 2) + 10;
		label.setPosition(labelX << 8, 0);
		addChild(label);
		if (this.showArrow) {
			arrowIcon = new AnimatedImage(arrowImage);
			// The arrow sits right of the label; its offset is the label center plus half of each
			// width plus 4.
			int arrowX = labelX + label.getMinWidth() / 2 + arrowIcon.getMinWidth() / 2 + 4;
			arrowIcon.setSize(arrowX << 8, 0);
			addChild(arrowIcon);
		}
		setSize2(210, label.getMinHeight() + 2);
	}

	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		TextLabel target;
		int color;
		if (focused) {
			target = label;
			color = 16777215;
		} else {
			target = label;
			color = enabled ? 5329233 : 12632256;
		}
		target.setColor(color);
		if (showArrow) {
			if (focused) {
				arrowIcon.setImage(arrowHighlightImage);
			} else {
				arrowIcon.setImage(arrowImage);
			}
		}
	}

	public final boolean isSelectable() {
		return enabled;
	}

	/**
	 * Four key codes are accepted, code 2 only when the arrow is shown, and all four are consumed
	 * together. The callback runs for every accepted code except 2097152, which is swallowed
	 * without action.
	 */
	public final boolean handleKey(KeyState state) {
		boolean keyPressed = state.isPressed(2097152)
				|| (state.isPressed(2) && showArrow)
				|| state.isPressed(4194304)
				|| state.isPressed(16);
		if (!keyPressed) {
			return false;
		}
		boolean isClick = state.isPressed(16)
				|| state.isPressed(4194304)
				|| state.isPressed(2);
		state.markConsumed(2097152);
		state.markConsumed(4194304);
		state.markConsumed(16);
		state.markConsumed(2);
		state.update();
		if (isClick && action != null) {
			action.handle(this);
		}
		return true;
	}

	/**
	 * When re-enabled, a checked row takes the focus color and any other row the normal color; a
	 * disabled row takes the disabled color.
	 */
	public final void setEnabledState(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			label.setColor(isChecked() ? 16777215 : 5329233);
		} else {
			label.setColor(12632256);
		}
	}

	public final boolean isEnabled() {
		return enabled;
	}

}
