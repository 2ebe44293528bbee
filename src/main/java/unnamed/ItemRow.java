/*
 * Builds a selectable notification row from an event record. The event type picks an icon and a
 * localized sentence with the record's text or contact name highlighted in gray, and a gray
 * elapsed-time tag is appended. The label and icon go into the subtitle group and a light
 * translucent rectangle into the title group. While active, pressing key 16 dispatches to one
 * Lifecycle listener callback chosen by the event type, and gaining focus sets a localized center
 * soft key text.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemRow extends ToggleItem {

    private int kind;
    private TextLabel label;
    private AnimatedImage icon;
    private ItemGroup contents;
    private boolean active;
    private TranslucentRect rowBox;
    private ItemGroup actions;
    private Lifecycle actionHandler;

    public ItemRow(FacebookEvent record, long relativeTo, Lifecycle listener, boolean visible) {
        // construct
        super(visible);
        this.actionHandler = listener;
        contents = new ItemGroup();
        actions = new ItemGroup();
        active = true;

        // bodyTag
        this.kind = record.eventType;

        // kind-specific
        Image typeIcon = null;
        String bodyTag = "";
        // Type 0 yields only "??" with no icon, and unknown types leave the body empty, so only
        // the timestamp shows.
        switch(kind) {
            case 0:
                bodyTag += "??";
                break;
            case 4: // group
                typeIcon = IconSet.groupsIcon;
                String groupTitle = Localizer.getString(58);
                String groupName = record.getText();
                String[] groupHighlights = { groupName };
                String fullTitle = TextUtil.highlightWords(groupName, groupHighlights, "#515151");
                bodyTag += groupTitle+" "+(fullTitle);
                break;
            case 5: // event
                typeIcon = IconSet.eventsIcon;
                String eventTitle = Localizer.getString(65);
                String eventName = record.getText();
                String[] tokens = { eventName };
                bodyTag += eventTitle+" "+(TextUtil.highlightWords(eventName, tokens, "#515151"));
                break;
            case 2: // friend request
                typeIcon = IconSet.friendRequestIcon;
                String inviteFrom = Localizer.getString(67);
                String inviteName = record.contact.getName(true);
                String[] inviteTokens = { inviteName };
                String fullText = TextUtil.highlightWords(inviteName, inviteTokens, "#515151");
                bodyTag += inviteFrom+" "+(fullText);
                break;
            case 3: // message
                typeIcon = IconSet.messageIcon;
                String messageText = record.getText();
                String messageTag = TextUtil.highlightWords(messageText, new String[] { messageText }, "#515151");
                String messageBody = Localizer.getString(68);
                // For messages the highlighted text comes before the localized phrase, while the
                // other types put the phrase first.
                bodyTag += messageTag+" "+(messageBody);
                break;
            case 1: // poke
                typeIcon = IconSet.pokeIcon;
                String pokeKind = Localizer.getString(72);
                // pokeTitle starts with a space, so the poke sentence has two spaces between
                // phrase and name.
                String pokeTitle = " "+record.contact.getName(true);
                String[] pokeHl = { pokeTitle };
                String pokeTag = TextUtil.highlightWords(pokeTitle, pokeHl, "#515151");
                bodyTag += pokeKind+" "+(pokeTag);
                break;
            default:
                break;
        }

        // add timestamp
        String relTime = DeviceFont.formatElapsed(record.getTimestamp(), relativeTo);
        // The elapsed time is wrapped in a gray font tag, each tag preceded by character 27, and
        // is added after a space.
        String timeStamp = String.valueOf( (char)27)+"<font color=\"#939393\">"+(relTime)+(char)27+"</font>";
        bodyTag += " "+timeStamp;

        // create information label
        label = new TextLabel(bodyTag, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        ((AnimatedSprite) label).anchor = 6;
        // Positions are shifted left 8 bits as in the other setSize calls here; the label starts
        // 50 units past ANCHOR_DEFAULT and the icon 25 past it.
        label.setSize((50 + BaseScreen.ANCHOR_DEFAULT) << 8, 0);
        label.setMaxLines(2);
        label.setWrapOptions(true, true);
        label.setWidth(BaseScreen.ALIGN_LEFT-60);
        contents.addChild(label);

        // set icon
        if(typeIcon != null) {
            icon = new AnimatedImage(typeIcon);
            icon.setSize((BaseScreen.ANCHOR_DEFAULT + 25) << 8, 0);
            contents.addChild(icon);
        }

        // set item
        rowBox = new TranslucentRect(0xEBEBEB, BaseScreen.ALIGN_LEFT, 1);
        // With getMinHeight fixed at 50, the box is placed at 25, or 6400 after the 8-bit shift.
        rowBox.setSize(0, (getMinHeight()/2) << 8);
        actions.addChild(rowBox);
    }

    public final ItemGroup getTitleView() {
        return actions;
    }

    public final int getMinHeight() {
        return 50;
    }

    public final int getMinWidth() {
        return (BaseScreen.ALIGN_LEFT) << 8;
    }

    /**
     * An inactive row consumes no keys and triggers no callback.
     */
    public final boolean handleKey(KeyState keys) {
        // handle disabled
        if(!active)
            return false;

        // Mapping: poke calls onResume, friend request onStart, message onCreate, group onPause2,
        // event onDestroy. The key is reported as handled for every type, even 0 or unknown ones
        // that call nothing.
        if(keys.isPressed(16)) {
            switch(kind) {
                case 1:
                    actionHandler.onResume();
                    break;
                case 2:
                    actionHandler.onStart();
                    break;
                case 3:
                    actionHandler.onCreate();
                    break;
                case 4:
                    actionHandler.onPause2();
                    break;
                case 5:
                    actionHandler.onDestroy();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final ItemGroup getSubtitleView() {
        return contents;
    }

    /**
     * Losing focus leaves the center soft key text as it was.
     */
    public final void setFocused(boolean focused) {
        if(focused) {
            String what = Localizer.getString(73);
            SoftkeysBar.getInstance().setCenterText(what);
        }
    }

    /**
     * Only mode 2 makes the label drop its cached image; other values are ignored.
     */
    public final void onModeChanged(int device) {
        if(device == 2 && label != null) {
            label.invalidateImage();
        }
    }
}
