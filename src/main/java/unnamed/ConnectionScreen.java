/*
 * Builds a remember-credentials option: a label and a square icon centred together as one group,
 * plus a line icon drawn over the square that shows the toggle state. The toggle starts on only
 * when user id, session key and secret are all non-empty. Certain keys flip it, show or hide the
 * line icon and refresh the three texts, whose middle one depends on the state. Positions are
 * passed shifted left by 8, as fixed point.
 */
package unnamed;

/**
 * Screen with a toggle whose initial state reflects whether credentials are
 * stored.
 */
public final class ConnectionScreen extends LoadingScreen3 {

    /**
     * Overlay for the square icon; its visibility is kept equal to connected.
     */
    private AnimatedImage toggleIcon;

    /**
     * Current state of the toggle.
     */
    public boolean connected;

    public ConnectionScreen() {
        super(Localizer.getString(99), -5120);

        TextLabel textHeader = new TextLabel(Localizer.getString(51), LauncherConfig.italicFont, 284576);
        textHeader.anchor = 34;
        // Label width is the screen width minus a 72 pixel margin, the icon width and a 6 pixel
        // gap.
        textHeader.setWidth(LayoutItem.ALIGN_LEFT - (72 + IconSet.rememberSquare.getWidth() + 6));

        int labelWidth = textHeader.getMinWidth();
        // Total group width. With an icon of 20 and a label of 100 this is 126, the label's left
        // edge lands at -63+20+6 = -37, and the centred icon at (-126+20)/2 = -53 spans -63 to
        // -43, leaving the 6 pixel gap.
        int headerWidth = 6 + IconSet.rememberSquare.getWidth() + labelWidth;
        textHeader.setPosition((-(headerWidth / 2) + IconSet.rememberSquare.getWidth() + 6) << 8, 5120);
        addChild(textHeader);

        AnimatedImage rememberSquareIcon = new AnimatedImage(IconSet.rememberSquare);
        LayoutItem header = rememberSquareIcon;
        rememberSquareIcon.anchor = 3;
        int px = (-headerWidth + IconSet.rememberSquare.getWidth()) / 2;
        header.setPosition(px << 8, 5120);
        addChild(header);

        toggleIcon = new AnimatedImage(IconSet.rememberSquareLine);
        toggleIcon.anchor = 3;

        // Same position and anchor as the square, so the line sits exactly over it.
        toggleIcon.setPosition(px << 8, 5120);
        connected = hasCredentials();
        toggleIcon.setVisible(connected);

        addChild(toggleIcon);
    }

    /**
     * A null setting makes length() throw, which the catch turns into false, like any other
     * exception.
     */
    private static boolean hasCredentials() {
        try {
            String uid = Settings.getInstance().getUserId();
            String stoken = Settings.getInstance().getSessionKey();
            String secret = Settings.getInstance().getSecret();
            return uid.length() > 0 && stoken.length() > 0 && secret.length() > 0;

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Opens through the parent with the listener, then picks the middle text from the current
     * toggle state.
     */
    public final void updateStatus(ValueListener listener) {
        super.open(listener);
        setText(
                Localizer.getString(143),
                connected ? Localizer.getString(138) : Localizer.getString(124),
                Localizer.getString(126));
    }

    public final void setStyle(KeyState keys) {
        // This key is passed straight to the parent without toggling.
        if (keys.isPressed(8388608)) {
            super.setStyle(keys);
            return;
        } else if (keys.isPressed(2097152)) {
            // This key is consumed and the 4194304 key marked pressed instead before the parent
            // runs; the method then returns, so no toggle happens here.
            keys.markConsumed(2097152);
            keys.update();
            keys.markPressed(4194304);
            super.setStyle(keys);
            return;
        }
        // Either key flips the state and redraws the overlay and texts to match.
        if (keys.isPressed(4194304) || keys.isPressed(16)) {
            connected = !connected;
            toggleIcon.setVisible(connected);
            setText(
                    Localizer.getString(143),
                    connected ? Localizer.getString(138) : Localizer.getString(124),
                    Localizer.getString(126));
        }

    }
}
