package unnamed;

/**
 * Friend list with a search field and a button that switches between two list modes.
 */
public final class ListScreen extends LoadingScreen2 implements ItemCallback, CallbackListener {
    /**
     * Both buttons share one row, and the text field sits 22 pixels below it.
     */
    private final int buttonY = (marginTop + 82) << 8;
    private final int secondButtonY = (marginTop + 82) << 8;
    private final int labelX = originX;
    private final int inputY = (marginTop + 104) << 8;

    /** Default text in the text input area. */
    private final String defaultValue = Localization.getString(32);

    /** The current request. */
    private FbGetFriendsListRequest pendingRequest;

    private RichTextLabel primaryButton;
    private ButtonItem toggleButton;
    private TextInputPanel textField;

    private String currentText;

    private int mode = 0;

    public ListScreen( int bodyHeight, int top ) {
        super( bodyHeight, top, false );
        // There is an additional 1 pixel between the input fields.
        setHeight(bodyHeight + 75 + 1);
        PageDividerItem divider = new PageDividerItem();
        addChild( divider );
        divider.setSizeAndDepth( marginLeft << 8, (marginTop + bodyHeight + 75) << 8, 1 );

        primaryButton = new RichTextLabel(Localization.getString(19), UiConfig.bodyFont, UiConfig.smallFont, 0);
        primaryButton.anchor = 6;
        primaryButton.setMaxWidth(120);
        primaryButton.setScrollMode(1);
        primaryButton.setMaxLines(1);
        primaryButton.setSizeAndDepth( -110 << 8, buttonY, 2 );
        primaryButton.visible = true;
        addChild(primaryButton);
        toggleButton = new ButtonItem(Localization.getString(30), 134, 134, this);
        toggleButton.setStatusBar( TitledScreen.getInstance(), Localization.getString( 125 ) );
        toggleButton.setSizeAndDepth( 40 << 8, secondButtonY, 2 );
        toggleButton.visible = true;
        addChild(toggleButton);
        currentText = defaultValue;
        textField = new TextInputPanel(labelX, currentText, "", 256, UiConfig.bodyFont, UiConfig.smallFont, 1);
        textField.setSizeAndDepth(5 << 8, inputY, 2);
        textField.setMultiline(false, 1);
        textField.visible = true;
        addChild(textField);
    }

    /**
     * Fills itemList from the friend cache for the current mode. Returns false when nothing
     * matches. Modes 2 and 3 add no rows but still return true.
     */
    protected final boolean hasMoreItems() {
        String searchFilter = null;
        // Both the empty string and the placeholder text mean no filter (null).
        if (currentText.compareTo("") != 0 &&
            currentText.compareTo(defaultValue) != 0) {
            searchFilter = currentText;
        }
        FriendCache cache = SessionHandler.getInstance().getCache();
        int i;
        if (mode == 0) {
            FriendEntry[] temp;
            if ((temp = cache.search(3, searchFilter)) != null && temp.length != 0) {
                for (i = 0; i < temp.length; i++) {
                    itemList.add(new StatusRow(temp[i], !isTransitioning()));
                }
            } else {
                return false;
            }
        } else if (mode == 1) {
            FriendEntry[] temp;
            if ((temp = cache.search(2, searchFilter)) != null && temp.length != 0) {
                // The last sync time is converted from milliseconds to seconds, so 1500000 becomes
                // 1500.
                long lti = (cache.getLastSync() / 1000L);
                for (i = 0; i < temp.length; i++) {
                        itemList.add(new MessageRow(temp[i], lti, !isTransitioning()));
                }
            } else {
                return false;
            }
        }
        itemList.setEnabled( false );
        return true;
    }

    /**
     * Checks the search field for changed input and schedules a refresh when it changed.
     */
    public final void tick() {
        String searchString;
        // Text equal to the placeholder is never taken as a change, so showing the untouched field
        // triggers no refresh. Clearing the field is a change and refreshes with no filter.
        if (((searchString = textField.editor.getText()).compareTo(currentText) != 0) &&
            (searchString.compareTo(defaultValue) != 0)) {
            currentText = searchString;
            pendingRefresh = true;
        }
        super.tick();
    }

    protected final void onLoad() {
        // A last sync of 0 means the list was never fetched, so it is requested from the server.
        // Otherwise the cached list is shown in mode 0.
        if ( SessionHandler.getInstance().getCache().getLastSync() == 0 ) {
            pendingRequest = new FbGetFriendsListRequest( this );
            SessionHandler.getInstance().submitRequest( pendingRequest );
        } else {
            setMode( 0 );
        }
    }

    protected final void onUnload() {
        // The outstanding request is passed to isRequestQueued and its reference dropped so it is
        // not reused.
        if ( pendingRequest != null ) {
            SessionHandler.getInstance().isRequestQueued( pendingRequest );
            pendingRequest = null;
        }
    }

    public final void onDetach(TimedController next) {
        setMode(3);
    }

    public final void onAttach(TimedController old) {
        // Priority 0 selects mode 0, a priority that MidpFont.isSpecialCode accepts selects mode
        // 3, and any other priority selects mode 2. The request reference is cleared in every
        // case.
        if (old.getPriority() == 0) {
            setMode(0);
        } else if (MidpFont.isSpecialCode(old.getPriority())) {
            setMode( 3 );
        } else {
            setMode( 2 );
        }
        pendingRequest = null;
    }

    protected final void updateLayout() {
        // Outside search mode, only the list and toggle are disabled, and the list is not cleared.
        if ( !searchMode ) {
            itemList.setEnabled( false );
            toggleButton.setHighlighted( false );
            return;
        }

        if (itemList.size() > 0) {
            itemList.clear();
        }

        // Afterwards exactly one of the text field and the toggle button is highlighted.
        if (textField.isHighlighted()) {
            itemList.setEnabled( false );
            textField.setHighlighted(true);
            toggleButton.setHighlighted(false);
        } else {
            itemList.setEnabled( false );
            textField.setHighlighted(false);
            toggleButton.setHighlighted(true);
        }
        itemList.scroller.update();
    }

    public final boolean handleKeyEvent(KeyState s) {
        boolean handled = false;
        // Mask 4 moves focus up: from the field to the toggle, or from an empty list to the field.
        if (s.isHeld(4)) {
            if (!toggleButton.isHighlighted()) {
                if (textField.isHighlighted()) {
                    textField.setHighlighted( false );
                    toggleButton.setHighlighted(true);
                    itemList.setEnabled( false );
                    handled = true;
                } else if (itemList.scroller.itemCount == 0) {
                    toggleButton.setHighlighted(false);
                    textField.setHighlighted(true);
                    itemList.setEnabled( false );
                    itemList.scroller.update();
                    handled = true;
                }
            }
        } else if (s.isHeld(8)) {
            if (toggleButton.isHighlighted()) {
                toggleButton.setHighlighted(false);
                textField.setHighlighted(true);
                itemList.setEnabled( false );
                handled = true;
            } else if (textField.isHighlighted()) {
                toggleButton.setHighlighted(false);
                textField.setHighlighted(false);
                itemList.setLoading(true);
                itemList.setEnabled( true );
                itemList.clear();
                handled = true;
            }
        }
        if (!handled) {
            if (toggleButton.isHighlighted()) {
                handled = toggleButton.handleInput(s);
            } else if (textField.isHighlighted()) {
                // With mask 1 or 2 held, the field gets no input. Otherwise, when the field does
                // not handle the key and mask 16777216 is held, its text is cleared, and tick then
                // treats that as a change.
                if (!s.isHeld(1) &&
                    !s.isHeld(2) &&
                    !(handled = textField.handleInput(s))) {
                        if (s.isHeld(16777216)) {
                            textField.setText("");
                        }
                }
            } else {
                if (itemList.scroller.focusedItem != null) {
                    handled = itemList.handleInput(s);
                }
            }
        }
        // An unhandled mask 4 key falls back to going back in history.
        if (!handled && s.isHeld(4)) {
            handled = MainController.getInstance().popHistory(true);
        }
        return handled;
    }

    public final void onItem(ButtonItem button)
    {
        // The toggle flips between modes 0 and 1 and updates its label. Modes 2 and 3 are left as
        // they are.
        if (button == toggleButton) {
            if (mode == 0) {
                toggleButton.setText(Localization.getString(28));
                mode = 1;
                pendingRefresh = true;
            } else if (mode == 1) {
                toggleButton.setText(Localization.getString(30));
                mode = 0;
                pendingRefresh = true;
            }
        }
    }
}
