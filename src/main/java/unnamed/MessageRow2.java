/*
 * List row previewing one message thread: an avatar, a heading of author and relative time, a
 * one-line subject and a one-line body. An unread dot is added when the thread has unread
 * messages. The constructor measures the labels, sums their heights into contentHeight, and then
 * positions everything around the row's vertical centre. Selecting the row opens the thread. The
 * first selection of an unread thread also greys the text, removes the dot and sends a mark-read
 * request, whose completion in onAttach triggers a refresh.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MessageRow2 extends ToggleItem implements ValueListener, CallbackListener {
    private static final Image unreadDotImage = TextFormatter.loadImage("/unread_message_dot.png");
    /**
     * Spacing unit: doubled for horizontal insets and added between stacked labels.
     */
    private int padding5 = 4;
    private PhotoView avatarSprite;
    private RichTextLabel titleLabel;
    private RichTextLabel messageLabel;
    private RichTextLabel subtitleLabel;

    private int labelWidth;
    private int contentHeight;
    private int titleHeight;
    private int messageHeight;
    private int subtitleHeight;

    private MessageThreadPreviewItem preview;
    private boolean hasUnread;
    private FrameSprite unreadDot;
    /**
     * The pending mark-read request, or null when none is pending.
     */
    private MarkThreadReadRequest detailPopup;
    /**
     * Holds the divider line and is what getContent returns; it is not a child of the row itself.
     */
    private ContainerGroup contentLayer;

    public MessageRow2(MessageThreadPreviewItem preview, long timestamp, boolean enabled) {
        super(enabled);
        this.preview = preview;
        this.hasUnread = preview.unreadCount > 0;
        this.detailPopup = null;
        MessageItemData message = this.preview.previewListener;
        String author = message.sender.getName(true);
        String url = message.sender.getPictureUrl();
        String timeText = HttpRequest.formatTime(message.getTime(), timestamp);
        String subject = this.preview.getSubject();
        String body = message.getText();
        // A null or empty picture URL falls back to the bundled silhouette image.
        if (url == null || url.equals("")) {
            url = "/silhouette.png";
        }

        this.avatarSprite = new PhotoView(url, 0, null, false, 36, 36);
        this.avatarSprite.setAnchor(20);
        this.avatarSprite.setSize(LayoutItem.marginLeft + (this.padding5 << 1) << 8, 0);
        this.addChild(this.avatarSprite);
        // Text width left after the avatar column and insets: originX - 52 - 10 - 8, so an originX
        // of 240 leaves 170.
        this.labelWidth = LayoutItem.originX - 52 - 10 - (this.padding5 << 1);
        String headingText;
        String heading = TextFormatter.colorize(headingText = author + " - " + timeText, new String[]{headingText}, "#515151");
        this.titleLabel = new RichTextLabel(heading, UiConfig.bodyFont, UiConfig.smallFont, 0);
        this.titleLabel.configure(true, true);
        this.titleLabel.setMaxWidth(this.labelWidth);
        this.titleLabel.setMaxLines(-1);
        this.titleHeight = this.titleLabel.getSpan();
        this.addChild(this.titleLabel);
        int defaultColor = 10066329;
        int textWidth = this.labelWidth;
        // Unread threads draw subject and body in colour 0 instead of the read colour, and reserve
        // space for the dot.
        if (this.hasUnread) {
            defaultColor = 0;
            this.unreadDot = new FrameSprite(unreadDotImage);
            this.unreadDot.anchor = 9;
            this.unreadDot.setSize(LayoutItem.originX / 2 - (this.padding5 << 1) - 10 << 8, 0);
            this.addChild(this.unreadDot);
            // A FrameSprite's getPreferredHeight returns the image width. A 12-wide dot gives
            // textWidth -= 12 - 8, shrinking the width by 4.
            textWidth -= this.unreadDot.getPreferredHeight() - (this.padding5 << 1);
        }

        this.messageLabel = new RichTextLabel(subject, UiConfig.titleFont, UiConfig.boldFont, defaultColor);
        this.messageLabel.configure(true, true);
        this.messageLabel.setMaxWidth(textWidth);
        this.messageLabel.setMaxLines(1);
        this.messageLabel.setAnchor(1);
        this.messageHeight = this.messageLabel.getSpan();
        this.addChild(this.messageLabel);
        this.subtitleLabel = new RichTextLabel(body, UiConfig.bodyFont, UiConfig.smallFont, defaultColor);
        this.subtitleLabel.configure(true, true);
        this.subtitleLabel.setMaxWidth(this.labelWidth);
        this.subtitleLabel.setMaxLines(1);
        this.subtitleLabel.setAnchor(1);
        this.subtitleHeight = this.subtitleLabel.getSpan();
        this.addChild(this.subtitleLabel);
        // Example: title 14, subject 16 and body 14 give 6 + 14 + 6 = 26, then 26 + 20 = 46, then
        // 46 + 18 = 64. A label of height 0 adds no padding.
        this.contentHeight = 6 + this.titleHeight + 6;
        if (this.messageHeight != 0) {
            this.contentHeight += this.messageHeight + this.padding5;
        }

        if (this.subtitleHeight != 0) {
            this.contentHeight += this.subtitleHeight + this.padding5;
        }

        AlphaRect divider = new AlphaRect(15461355, LayoutItem.originX, 1);
        // getSpan returns contentHeight, so this line must follow the height sum; placed earlier,
        // the divider would sit at 0.
        divider.setSize(0, this.getSpan() / 2 << 8);
        this.contentLayer = new ContainerGroup();
        this.contentLayer.addChild(divider);

        // Stack the labels vertically to the right of the avatar, centred on the row
        int height = this.contentHeight;
        int textX = LayoutItem.marginLeft + 52;
        // With a height of 64, y is -32 + 6 = -26, and the avatar top goes to -22. After the
        // increment, the title sits at -25, the subject at -25 + 4 + 14 = -7, and the body at -7 +
        // 4 + 16 = 13.
        int y = -height / 2 + 6;
        if (this.avatarSprite != null) {
            this.avatarSprite.setAnchor(20);
            // Keeps the earlier x and replaces only y, scaled by 256 like every position here.
            this.avatarSprite.setSize(((LayoutItem) this.avatarSprite).posX, y + this.padding5 << 8);
        }

        y++;
        if (this.titleLabel != null) {
            ((ScreenSprite) this.titleLabel).anchor = 20;
            this.titleLabel.setSize(textX << 8, y << 8);
        }

        if (this.messageLabel != null) {
            int offset = 0;
            if (this.titleHeight != 0) {
                offset = 0 + (this.padding5 + this.titleHeight);
            }

            ((ScreenSprite) this.messageLabel).anchor = 20;
            this.messageLabel.setSize(textX << 8, y + offset << 8);
        }

        if (this.unreadDot != null) {
            // Needs the subject label already positioned; the dot takes its y and keeps its own x.
            this.unreadDot.setSize(((LayoutItem) this.unreadDot).posX, ((LayoutItem) this.messageLabel).posY);
        }

        if (this.subtitleLabel != null) {
            int offset = 0;
            if (this.titleHeight != 0) {
                offset = 0 + (this.padding5 + this.titleHeight);
            }

            if (this.messageHeight != 0) {
                offset += this.padding5 + this.messageHeight;
            }

            ((ScreenSprite) this.subtitleLabel).anchor = 20;
            this.subtitleLabel.setSize(textX << 8, y + offset << 8);
        }

        this.setSize2(LayoutItem.originX, this.contentHeight);
        // Applies the initial state: 0 when enabled, 1 otherwise.
        this.onValueChanged(enabled ? 0 : 1);
    }

    public final ContainerGroup getContent() {
        return this.contentLayer;
    }

    public final ContainerGroup getRoot() {
        return this;
    }

    public final int getSpan() {
        return this.contentHeight;
    }

    /**
     * Returns the same originX that setSize2 uses as the row width.
     */
    public final int getPreferredHeight() {
        return LayoutItem.originX;
    }

    public final boolean handleInput(KeyState input) {
        if (input.isHeld(16)) {
            MainController.getInstance().openThread(this.preview);
            // Only the first selection of an unread row does this. hasUnread then stays false, so
            // the request is sent at most once.
            if (this.hasUnread) {
                this.hasUnread = false;
                this.messageLabel.setDefaultColor(10066329);
                this.subtitleLabel.setDefaultColor(10066329);
                this.detailPopup = new MarkThreadReadRequest(this, this.preview.getThreadId());
                SessionHandler.getInstance().submitRequest(this.detailPopup);
                this.removeChild(this.unreadDot);
                this.unreadDot = null;
            }

            return true;
        } else {
            return false;
        }
    }

    public final void onDetach(TimedController controller) {
        if (controller == this.detailPopup) {
            this.detailPopup = null;
        }
    }

    public final void onAttach(TimedController controller) {
        if (controller == this.detailPopup) {
            // Completion of the mark-read request calls MainController.refresh with all three
            // flags set, then drops the reference.
            MainController.getInstance().refresh(true, true, true);
            this.detailPopup = null;
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Highlighting only sets the screen subtitle; unhighlighting changes nothing, and the
     * superclass is not called.
     */
    public final void setHighlighted(boolean b) {
        if (b) {
            TitledScreen.getInstance().setSubtitle(Localization.getString(132));
        }
    }

    /**
     * Forwards state changes to the avatar.
     */
    public final void onStateChanged(int newState) {
        if (this.avatarSprite != null) {
            this.avatarSprite.onValueChanged(newState);
        }

    }
}
