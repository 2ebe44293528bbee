package unnamed;

/**
 * The "what's on your mind" row at the top of the news feed and of the own wall. It takes no
 * focus: Up at the top of the list opens the status editor (ComposeScreen) through
 * HomeController.setLocationEnabled(true).
 */
public final class ComposerScreen extends SelectableItem {
	public ComposerScreen() {
		TextLabel prompt = new TextLabel(Localizer.getString(111), LauncherConfig.plainFont, 9671571);
		prompt.anchor = 6;
		prompt.setSize(LayoutItem.ANCHOR_DEFAULT + 10 << 8, 0);
		addChild(prompt);
		setSize2(LayoutItem.ALIGN_LEFT, prompt.getMinHeight() + 12);
	}

	public final boolean isSelectable() {
		return false;
	}

	public final boolean handleKey(KeyState keys) {
		return false;
	}
}
