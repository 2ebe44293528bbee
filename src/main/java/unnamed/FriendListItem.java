/*
 * Builds one row of a contact list from a User: an avatar picture, a badge when the contact has a
 * phone or cell value, a bold name line, a status word and an elapsed-time line. All layout is
 * done once in the constructor. The row keeps the uid, display name, phone and cell value so that
 * handleKey can later open the contact's page or show a popup listing those values. onModeChanged
 * passes mode changes on to the avatar.
 */
package unnamed;

public final class FriendListItem extends ToggleItem
{
    private String         name;
    private String         displayName;
    private String         phone;
    private String         avatarUrl;
    private String         email;
    private boolean        hasContact;
    private AnimatedImage  badge;
    private PhotoView      avatar;
    private TextLabel      nameLabel;
    private TextLabel      statusLabel;
    private TextLabel      countLabel;

    public FriendListItem(User contact, long now, boolean toggleMode)
    {
        super(toggleMode);
        setSize2(LayoutItem.ALIGN_LEFT, 56);
        setListener(SoftkeysBar.getInstance(), Localizer.getString(130));

        name        = contact.getUid();
        displayName = contact.getName(true);
        avatarUrl   = contact.getPicSquare();
        // An empty or missing picture URL falls back to a bundled silhouette resource, so
        // PhotoView always gets a path.
        if (avatarUrl == null || avatarUrl.equals(""))
        {
            avatarUrl = "/silhouette_32.png";
        }

        avatar = new PhotoView(avatarUrl, 0, null, false, 32, 32);
        avatar.setAlignment(3);
        avatar.setPosition(0xffffa300, 0xfffff800);
        addChild(avatar);
        setVisible(false);

        phone    = contact.getPhone();
        email    = contact.getCell();
        // hasContact becomes true when either the phone or the getCell value is non-empty. It
        // decides whether the badge is added, and whether the option key opens the popup.
        hasContact = false;

        if (phone != null && phone.compareTo("") != 0)
        {
            hasContact = true;
        }
        else if (email != null && email.compareTo("") != 0)
        {
            hasContact = true;
        }

        if (hasContact == true)
        {
            badge = new AnimatedImage(IconSet.phoneIcon);
            badge.setPosition(0x00006100, 0xfffff000);
            addChild(badge);
        }

        String sb = "\033<b>" + contact.getName(true) + '\033' + "</b>";

        nameLabel = new TextLabel(sb, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        nameLabel.anchor = 6;
        nameLabel.setWrapOptions(true, true);
        // The name label is 155 wide instead of 170 when the badge is shown.
        nameLabel.setWidth(hasContact == true ? 155 : 170);
        nameLabel.setScrollMode(1);
        nameLabel.setMaxLines(1);
        nameLabel.setPosition(0xffffbf00, 0xfffff000);
        addChild(nameLabel);

        long        lastUpdate, lastAppends;
        String      action    = "";
        lastUpdate = contact.updatedAt;
        // A missing source counts as timestamp 0.
        lastAppends = contact.source == null ? 0 : contact.source.getTimestamp();
        long lastSeen;

        lastSeen = 0;
        // The newer of the two timestamps picks the status text and the time shown. With updatedAt
        // 500 and a source timestamp of 300, string 31 and 500 are used. On a tie, string 33 and
        // the source time win. When neither timestamp is above 0, action stays empty and lastSeen
        // stays 0.
        if (lastUpdate > 0 || lastAppends > 0)
        {
            if (lastUpdate > lastAppends)
            {
                action   = Localizer.getString(31);
                lastSeen = lastUpdate;
            }
            else
            {
                action   = Localizer.getString(33);
                lastSeen = lastAppends;
            }
        }

        statusLabel = new TextLabel(action, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        statusLabel.anchor = 6;
        statusLabel.setWidth(170);
        statusLabel.setScrollMode(1);
        statusLabel.setMaxLines(1);
        statusLabel.setPosition(0xffffbf00, 0);
        addChild(statusLabel);

        sb = "\033<font color=\"#939393\">" + DeviceFont.formatElapsed(lastSeen, now) + '\033' + "</font>";

        countLabel = new TextLabel(sb, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        countLabel.setWrapOptions(true, true);
        countLabel.anchor = 6;
        countLabel.setWidth(170);
        countLabel.setScrollMode(1);
        countLabel.setMaxLines(1);
        countLabel.setPosition(0xffffbf00, 0x00001000);
        addChild(countLabel);
    }

    public final boolean isSelectable()
    {
        return true;
    }

    /**
     * Key 16 opens the page for the stored uid, and key 1073741824 opens the contact popup only
     * when hasContact is set. The method returns false in every case.
     */
    public final boolean handleKey(final KeyState keyState)
    {
        if (keyState.isPressed(16) == true)
        {
            HomeController.getInstance().openPage(name, false);
        }
        else if (keyState.isPressed(1073741824) == true && hasContact == true)
        {
            FriendListItem friend = this;

            String sb = "\033<b>" + friend.displayName + '\033' + "</b>";

            OptionMenu popup = new OptionMenu(sb, Localizer.getString(146), Localizer.getString(114));

            // Each row is added only for a non-empty value, so the popup can list just a phone,
            // just a cell value, or both.
            if (friend.phone != null && friend.phone.compareTo("") != 0)
            {
                popup.addItem(Localizer.getString(17), friend.phone);
            }

            if (friend.email != null && friend.email.compareTo("") != 0)
            {
                popup.addItem(Localizer.getString(18), friend.email);
            }

            popup.setState(1);
            popup.startTransitionIn();
        }

        return false;
    }

    /**
     * Only the avatar reacts to a mode change; the labels and the badge are left as they are.
     */
    public final void onModeChanged(final int mode)
    {
        if (avatar != null)
        {
            avatar.onIndexChanged(mode);
        }
    }
}
