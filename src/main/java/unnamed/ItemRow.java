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
    private UpdatesHandler listener4;

    public ItemRow(FacebookEvent record, long relativeTo, UpdatesHandler listener, boolean visible) {
        // construct
        super(visible);
        this.listener4 = listener;
        contents = new ItemGroup();
        actions = new ItemGroup();
        active = true;

        // bodyTag
        this.kind = record.eventType;

        // kind-specific
        Image typeIcon = null;
        String bodyTag = "";
        switch(kind) {
            case 0:
                bodyTag += "??";
                break;
            case 4: // group
                typeIcon = IconSet.groupsIcon;
                String groupTitle = StringResources.getString(58);
                String groupName = record.getText();
                String[] groupHighlights = { groupName };
                String fullTitle = ResourceLoader.highlightWords(groupName, groupHighlights, "#515151");
                bodyTag += groupTitle+" "+(fullTitle);
                break;
            case 5: // event
                typeIcon = IconSet.eventsIcon;
                String eventTitle = StringResources.getString(65);
                String eventName = record.getText();
                String[] tokens = { eventName };
                bodyTag += eventTitle+" "+(ResourceLoader.highlightWords(eventName, tokens, "#515151"));
                break;
            case 2: // friend request
                typeIcon = IconSet.friendRequestIcon;
                String inviteFrom = StringResources.getString(67);
                String inviteName = record.contact.getName(true);
                String[] inviteTokens = { inviteName };
                String fullText = ResourceLoader.highlightWords(inviteName, inviteTokens, "#515151");
                bodyTag += inviteFrom+" "+(fullText);
                break;
            case 3: // message
                typeIcon = IconSet.messageIcon;
                String messageText = record.getText();
                String messageTag = ResourceLoader.highlightWords(messageText, new String[] { messageText }, "#515151");
                String messageBody = StringResources.getString(68);
                bodyTag += messageTag+" "+(messageBody);
                break;
            case 1: // poke
                typeIcon = IconSet.pokeIcon;
                String pokeKind = StringResources.getString(72);
                String pokeTitle = " "+record.contact.getName(true);
                String[] pokeHl = { pokeTitle };
                String pokeTag = ResourceLoader.highlightWords(pokeTitle, pokeHl, "#515151");
                bodyTag += pokeKind+" "+(pokeTag);
                break;
            default:
                break;
        }

        // add timestamp
        String relTime = DeviceFont.formatElapsed(record.getTimestamp(), relativeTo);
        String timeStamp = String.valueOf( (char)27)+"<font color=\"#939393\">"+(relTime)+(char)27+"</font>";
        bodyTag += " "+timeStamp;

        // create information label
        label = new TextLabel(bodyTag, LauncherDetector.bodyFont, LauncherDetector.plainFont, 0);
        ((LayoutItem) label).anchor = 6;
        label.setSize((50 + BaseScreen.leftMargin) << 8, 0);
        label.setMaxLines(2);
        label.setFlags(true, true);
        label.setMaxWidth(BaseScreen.screenWidth-60);
        contents.addChild(label);

        // set icon
        if(typeIcon != null) {
            icon = new AnimatedImage(typeIcon);
            icon.setSize((BaseScreen.leftMargin + 25) << 8, 0);
            contents.addChild(icon);
        }

        // set item
        rowBox = new TranslucentRect(0xEBEBEB, BaseScreen.screenWidth, 1);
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
        return (BaseScreen.screenWidth) << 8;
    }

    public final boolean handleKey(KeyState keys) {
        // handle disabled
        if(!active)
            return false;

        if(keys.isPressed(16)) {
            switch(kind) {
                case 1:
                    listener4.openPokes();
                    break;
                case 2:
                    listener4.openFriendRequests();
                    break;
                case 3:
                    listener4.openMessages();
                    break;
                case 4:
                    listener4.openGroups();
                    break;
                case 5:
                    listener4.openEvents();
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

    public final void setFocused(boolean focused) {
        if(focused) {
            String what = StringResources.getString(73);
            AppDisplay.getInstance().setCenterText(what);
        }
    }

    public final void onModeChanged(int device) {
        if(device == 2 && label != null) {
            label.refresh();
        }
    }
}
