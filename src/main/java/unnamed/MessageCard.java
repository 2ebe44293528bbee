/*
 * Builds a non-selectable card from three parts. An avatar is loaded by user id, with a silhouette
 * when there is no id. A title label shows params.token in bold followed by params.sessionKey,
 * wrapping and scrolling within a height of 63. A one-line label shows the time elapsed, measured
 * against the server time. The card takes the height of the two labels or of the avatar, whichever
 * is taller, and getTitleView supplies a separate group holding a divider line.
 */
package unnamed;

public final class MessageCard extends SelectableItem implements IndexListener2 {
    private TranslucentRect divider;
    private ItemGroup container;
    private TextLabel titleLabel;
    private TextLabel bodyLabel;
    private int titleHeight;
    private String titleText;
    private AnimatedImage icon;

    public MessageCard(Params params) {
        String userId = params.userId;
        icon = new AnimatedImage();
        if (userId != null && userId.length() > 0) {
            ImageCache.getInstance().loadImage(icon, userId, null);
        } else {
            icon.setImage(IconSet.silhouette);
        }
        ((AnimatedSprite) icon).anchor = 20;
        addChild(icon);
        titleText = new StringBuffer()
            .append("\u001b<b>").append(params.token).append('\u001b').append("</b> ")
            .append(params.sessionKey)
            .toString();
        titleLabel = new TextLabel(titleText, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        ((AnimatedSprite) titleLabel).anchor = 20;
        titleLabel.setWrapOptions(true, true);
        titleLabel.setWidth(145 + 10);
        titleLabel.setMaxLines(-1);
        titleLabel.setScrollMode(3);
        titleLabel.setMaxHeight(50 + 8 + 5);
        titleLabel.pauseDelay = 2500L;
        titleLabel.holdDelay = 2500L;
        titleLabel.scrollSpeed = 15;
        titleHeight = titleLabel.getMinHeight();
        // Capped at 63, the same 50 + 8 + 5 that was passed to setMaxHeight, so a long title
        // scrolls instead of making the card taller.
        titleHeight = titleHeight > 63 ? 63 : titleHeight;
        addChild(titleLabel);
        long serverTime = Api.getInstance().getServerTime();
        String timeText = new StringBuffer()
            .append("\u001b<font color=\"#939393\">")
            .append(DeviceFont.formatElapsed(params.getTimestamp(), serverTime))
            .append('\u001b').append("</font>")
            .toString();
        bodyLabel = new TextLabel(timeText, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        bodyLabel.setWrapOptions(true, true);
        ((AnimatedSprite) bodyLabel).anchor = 24;
        bodyLabel.setWidth(145 + 10);
        bodyLabel.setScrollMode(1);
        bodyLabel.setMaxLines(1);
        addChild(bodyLabel);
        // Height is the title plus the time plus 14 of padding, so a title 40 high and a time 15
        // high give 69; the check below raises this to the icon height plus 14 when that is
        // larger.
        setSize2(LayoutItem.ALIGN_LEFT, titleHeight + bodyLabel.getMinHeight() + 4 + 4 + 6);
        if (getMinHeight() < icon.getMinHeight() + 4 + 4 + 6) {
            setSize2(LayoutItem.ALIGN_LEFT, icon.getMinHeight() + 4 + 4 + 6);
        }
        // These positions use values shifted left by 8, and each depends on the final height, so
        // they must come after the sizing above.
        titleLabel.setSize(-11520, (10 - getMinHeight() / 2) << 8);
        icon.setSize(-26880, ((LayoutItem) titleLabel).height);
        bodyLabel.setSize(26880, ((titleHeight - getMinHeight() / 2) + 4 + 6) << 8);
        divider = new TranslucentRect(15461355, LayoutItem.ALIGN_LEFT, 1);
        divider.setSize(0, (getMinHeight() / 2) << 8);
        container = new ItemGroup();
        container.addChild(divider);
    }

    public final int getMinHeight() {
        // Until the avatar has an image its height counts as 50, so the card is never shorter than
        // 64 and may grow here as a side effect of this call.
        int baseHeight = icon.getMinHeight() == 0 ? 50 : icon.getMinHeight();
        if (super.getMinHeight() < baseHeight + 8 + 6) {
            setSize2(LayoutItem.ALIGN_LEFT, baseHeight + 8 + 6);
        }
        return super.getMinHeight();
    }

    public final boolean isSelectable() {
        return false;
    }

    public final boolean handleKey(KeyState keyState) {
        return false;
    }

    public final ItemGroup getTitleView() {
        return container;
    }

    public final void onIndexChanged(int index) {}
}
