/*
 * Builds one list row for a comment: an avatar, a title with the sender's name highlighted, a
 * one-line text label and a bubble whose text is capped at height 94. The constructor measures
 * each child, sums the heights into totalHeight, then places the children downward from half that
 * height above the item's origin; getMinHeight reports the sum. On focus the bubble text changes
 * scroll mode. When the sender is another user, the centre softkey label and key 16 open that
 * user's page.
 */
package unnamed;

public final class CommentItem
extends ToggleItem {
    private PhotoView avatar;
    private int contentWidth;
    private int titleHeight;
    private int textHeight;
    private int bodyHeight;
    private int totalHeight;
    private ItemGroup bubble;
    private TextLabel commentLabel;
    private TextLabel titleLabel;
    private TextLabel textLabel;
    /**
     * Sender uid used to open a profile. It is null when the sender is the current user or when
     * getUserId threw, which disables both key 16 and the centre softkey label.
     */
    private String ownerId;
    private String commentText;

    public CommentItem(Message2 message2, String string, String string2, boolean bl) {
        super(bl);
        this.ownerId = message2.sender.getUid();
        String string3 = null;
        try {
            string3 = Api.getInstance().getUserId();
        }
        catch (RequestException requestException) {
            requestException.printStackTrace();
        }
        // the current user's own comments do not link to a profile
        if (this.ownerId.equals(string3) || string3 == null) {
            this.ownerId = null;
        }
        String string4 = message2.sender.getName(true);
        String string5 = message2.sender.getPicSquare();
        this.commentText = message2.getBody();
        // A missing or empty picture URL falls back to the bundled /silhouette.png.
        if (string5 == null || string5.equals("")) {
            string5 = "/silhouette.png";
        }
        this.avatar = new PhotoView(string5, 0, null, bl, 36, 36);
        // Evaluates as (ANCHOR_DEFAULT + 8) << 8, since + binds tighter than <<. ANCHOR_DEFAULT is
        // minus half the layout width, so a 240-wide layout passes -112 << 8 = -28672.
        this.avatar.setSize(ANCHOR_DEFAULT + 8 << 8, 0);
        this.addChild(this.avatar);
        // Width for the title and text labels: 240 - 67 = 173 on a 240-wide layout. The field is
        // reassigned further down for the bubble text.
        this.contentWidth = ALIGN_LEFT - 52 - 7 - 8;
        // Title reads "name - string2", with the name coloured #515151 by highlightWords.
        String string6 = TextUtil.highlightWords(new StringBuffer().append(string4).append(" - ").append(string2).toString(), new String[]{string4}, "#515151");
        this.titleLabel = new TextLabel(string6, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        this.titleLabel.setWrapOptions(true, true);
        this.titleLabel.setWidth(this.contentWidth);
        this.titleLabel.setMaxLines(-1);
        this.titleHeight = this.titleLabel.getMinHeight();
        this.addChild(this.titleLabel);
        this.textLabel = new TextLabel(string, LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 10066329);
        this.textLabel.setWidth(this.contentWidth);
        this.textLabel.setMaxLines(1);
        this.textLabel.setScrollMode(1);
        this.textHeight = this.textLabel.getMinHeight();
        this.addChild(this.textLabel);
        TileView tileView = new TileView(ResourceLookup.find("CommentBubble"));
        tileView.anchor = 20;
        // Bubble text width, 240 - 45 = 195 on a 240-wide layout; the bubble tile is 22 wider than
        // this.
        this.contentWidth = ALIGN_LEFT - 7 - 24 - 14;
        this.commentLabel = new TextLabel(this.commentText, LauncherConfig.bodyFont, LauncherConfig.plainFont, 10066329);
        this.commentLabel.setWidth(this.contentWidth);
        this.commentLabel.setMaxLines(-1);
        this.commentLabel.setScrollMode(1);
        this.commentLabel.anchor = 20;
        this.commentLabel.setMaxHeight(94);
        this.commentLabel.pauseDelay = 2500L;
        this.commentLabel.holdDelay = 2500L;
        this.commentLabel.scrollSpeed = 15;
        this.bodyHeight = this.commentLabel.getMinHeight();
        // Taller comment text is counted as 94 for sizing, matching setMaxHeight above.
        this.bodyHeight = this.bodyHeight > 94 ? 94 : this.bodyHeight;
        // Tile padding is 8 + 14 = 22 extra in width and 13 + 4 = 17 extra in height.
        tileView.setScroll(this.contentWidth + 8 + 14, this.bodyHeight + 13 + 4);
        this.commentLabel.setSize(2816, 3328);
        this.bubble = new ItemGroup();
        this.bubble.addChild(tileView);
        this.bubble.addChild(this.commentLabel);
        this.bodyHeight = this.bubble.getMinHeight();
        // Re-measures through the group and clamps again, so the bubble never counts as taller
        // than 94 + 17 = 111. A 150-high comment gives a 111-high bubble.
        this.bodyHeight = this.bodyHeight - 17 > 94 ? 111 : this.bodyHeight;
        this.addChild(this.bubble);
        // 12 of padding plus the title, then 4 plus the text and the body plus 4, each only when
        // non-zero. For example, title 30, text 15 and body 60 give 12 + 30 + 19 + 64 = 125.
        this.totalHeight = 12 + this.titleHeight;
        if (this.textHeight != 0) {
            this.totalHeight += 4 + this.textHeight;
        }
        if (this.bodyHeight != 0) {
            this.totalHeight += this.bodyHeight + 4;
        }
        // lay the children out from the top of the item
        int n = this.totalHeight;
        int n2 = ANCHOR_DEFAULT + 52;
        // First row starts 6 below the item's top edge. For height 125, n3 = -62 + 6 = -56, so the
        // avatar goes at -52 and, after the increment, the labels start at -55.
        int n3 = -n / 2 + 6;
        if (this.avatar != null) {
            this.avatar.setAlignment(20);
            this.avatar.setSize(((LayoutItem)this.avatar).width, n3 + 4 << 8);
        }
        ++n3;
        if (this.titleLabel != null) {
            this.titleLabel.anchor = 20;
            this.titleLabel.setSize(n2 << 8, n3 << 8);
        }
        if (this.textLabel != null) {
            int n4 = 0;
            if (this.titleHeight != 0) {
                n4 = 0 + (4 + this.titleHeight);
            }
            this.textLabel.anchor = 20;
            this.textLabel.setSize(n2 << 8, n3 + n4 << 8);
        }
        if (this.bubble != null) {
            int n4 = 0;
            if (this.titleHeight != 0) {
                n4 = 0 + (4 + this.titleHeight);
            }
            if (this.textHeight != 0) {
                n4 += 4 + this.textHeight;
            }
            // The bubble sits below the title and text rows plus 4. With the numbers above, its
            // top is -55 + 34 + 19 + 4 = 2.
            this.bubble.setSize(((LayoutItem)this.avatar).width, n3 + n4 + 4 << 8);
        }
        this.setSize2(ALIGN_LEFT, this.totalHeight);
        this.onIndexChanged(bl ? 0 : 1);
    }

    @Override
    public final ItemGroup getTitleView() {
        return null;
    }

    @Override
    public final ItemGroup getSubtitleView() {
        // The whole item serves as its subtitle view, and getTitleView returns null.
        return this;
    }

    @Override
    public final int getMinHeight() {
        return this.totalHeight;
    }

    @Override
    public final int getMinWidth() {
        return ALIGN_LEFT;
    }

    @Override
    public final boolean handleKey(KeyState keyState) {
        // Acts only when ownerId is set and returns true only in that case, so other keys pass
        // through.
        if (keyState.isPressed(16) && this.ownerId != null) {
            HomeController.getInstance().openPage(this.ownerId, false);
            return true;
        }
        return false;
    }

    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final void setFocused(boolean bl) {
        if (bl) {
            // Focus switches the bubble text to scroll mode 3, empties the left softkey, and shows
            // string 130 in the centre only when a profile can be opened.
            this.commentLabel.setScrollMode(3);
            SoftkeysBar.getInstance().attach("");
            SoftkeysBar.getInstance().setCenterText(this.ownerId == null ? "" : Localizer.getString(130));
            return;
        }
        // On blur, mode 1 returns and the text is set again from commentText.
        this.commentLabel.setScrollMode(1);
        this.commentLabel.setText(this.commentText);
    }

    @Override
    public final void onModeChanged(int n) {
        if (this.avatar != null) {
            this.avatar.onIndexChanged(n);
        }
    }
}
