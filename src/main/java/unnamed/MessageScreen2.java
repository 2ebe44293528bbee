package unnamed;

/**
 * A focusable item showing a bold title above a message.
 */
public final class MessageScreen2 extends SelectableItem
implements ValueListener {
	/**
	 * The label showing the message.
	 */
	private RichTextLabel messageLabel;

	public MessageScreen2(String title, String message) {
		String html = new StringBuffer()
			.append("\u001b<b>")
			.append(title)
			.append('\u001b')
			.append("</b>")
			.append('\u001b')
			.append("<br>")
			.append(message).toString();

		// Add the message
		messageLabel = new RichTextLabel(html,
			UiConfig.bodyFont, UiConfig.smallFont, 0
		);
		messageLabel.setWrapOptions(true, true);
		messageLabel.anchor = 6;
		messageLabel.setMaxWidth(205);
		messageLabel.setScrollMode(1);
		messageLabel.setMaxLines(5);
		messageLabel.setSize(-26880, 0);
		addChild(messageLabel);
		// The height is the label span plus 3 above and 3 below. The label wraps within 205 and
		// shows at most 5 lines.
		setSize2(LayoutItem.originX, messageLabel.getSpan() + (3 * 2));
	}

	/**
	 * @see unnamed.SelectableItem#isFocusable()
	 */
	public final boolean isFocusable() { return true; }

	/**
	 * @see unnamed.SelectableItem#handleInput(KeyState)
	 */
	public final boolean handleInput(KeyState keyState) { return false; }

	/**
	 * @see unnamed.ValueListener#onValueChanged(int)
	 */
	public final void onValueChanged(int value) {
	}
}
