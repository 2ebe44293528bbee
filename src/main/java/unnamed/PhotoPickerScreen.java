/*
 * Overlay that shows the ownerId string as wrapped text inside a scrollable group and picks a
 * small or tall frame by line count. Once shown, it raises its own TitledScreen with only a right
 * soft-key label. Input goes to the scroll area first. A key it leaves unused that matches 8388608
 * starts the backward transition, which dismisses that TitledScreen and reshows the shared one;
 * the listener is then refreshed.
 */
package unnamed;

public final class PhotoPickerScreen
        extends Overlay {
    private SelectableItemGroup scrollArea = null;
    private Refreshable pickListener = null;
    private String ownerId;
    private TitledScreen dialog = null;
    private UrlLink textField;

    public PhotoPickerScreen(String photoId, Refreshable listener) {
        super((byte) 0);
        ownerId = photoId;
        pickListener = listener;
        visible2 = true;
        forwardType = 4;
        backType = 5;
    }

    public final void createContent() {
        dialog = null;

        // Create text sprite containing message body
        textField = new UrlLink(ownerId, UiConfig.smallFont, UiConfig.smallFont,
                LayoutItem.originX / 2, LayoutItem.originX - 70, true);
        textField.setLineWidth(0);

        // Handle case where frame is bigger than max
        visible = true;
        final int origMaxLines;
        // Flag, not a count: 3 wrapped lines give 1, a height of 105 and the byte-0 icon frame; 6
        // lines give 0, a height of 211 and the default frame.
        origMaxLines = (textField.content.getLineCount() <= 4) ? 1 : 0;
        final int heightInPixels;
        heightInPixels = (origMaxLines == 1) ? 105 : 211;

        // Prepare base frames
        if (origMaxLines == 1) {
            addChild(new FrameWithIcon((byte)0));
        } else {
            addChild(new FrameWithIcon());
        }

        // Add text to scoll area
        scrollArea = new SelectableItemGroup(getLayer());
        addChild(scrollArea.root);
        scrollArea.addItem(textField);
        textField.setHeightMode(3);
        // Text and group root are offset in opposite directions by half the height shifted left 8;
        // for a height of 105 that is 52<<8 = 13312.
        textField.setPosition(0, (heightInPixels / 2) << 8);
        scrollArea.root.setPosition(0, -((heightInPixels / 2) << 8));
    }

    public final void startBackward() {
        pendingRestart = true;
        super.startBackward();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        TitledScreen.getInstance().show2();
    }

    public final void onExit() {
        clearChildren();
    }

    public final void onShown() {
        if (dialog == null) {
            dialog = new TitledScreen();
        }
        dialog.setLabels("", "", Localization.getString(120));
        TitledScreen.getInstance().setProgressVisible(false);
        dialog.show2();
    }

    public final void handleEvent(final KeyState st) {
        // Process custom key handlers to assign actions for the two soft-keys
        if (!scrollArea.handleInput(st)) {
            if (st.isHeld(8388608)) {
                st.markReleased(8388608);
                st.update();
                startBackward();
                if (pickListener != null) pickListener.refresh();
            }
        }
    }
}
