/*
 * Shows cached friends in one of two list modes, filtered by the text typed in a search field.
 * update polls the field and sets refreshNeeded when the text changes, and canLoad fills the
 * container from RecordCache2 using the current mode and filter. onOpen either reports a result
 * from the cache at once or enqueues a FriendsLoader whose onComplete or onError reports one
 * later. Focus moves among the list, the text field and the toggle button in handleKey, and the
 * toggle's onResult flips the mode and requests a refresh.
 */
package unnamed;

/**
 * Friend list with a search field and a button that switches between two list modes.
 */
public final class ListScreen extends BaseScreen3 implements ResultListener, TaskListener {
    /**
     * buttonY and secondButtonY hold the same value, so both buttons sit on one row; like the
     * other layout values they are shifted left by 8.
     */
    private final int buttonY = (ALIGN_CENTER + 82) << 8;
    private final int secondButtonY = (ALIGN_CENTER + 82) << 8;
    private final int labelX = ALIGN_LEFT;
    private final int inputY = (ALIGN_CENTER + 104) << 8;

    /** Default text in the text input area. */
    final String defaultValue = Localizer.getString(32);

    /** The current request. */
    private FriendsLoader pendingRequest;

    private TextLabel primaryButton;
    private MenuButton toggleButton;
    private InputArea textField;

    /**
     * Last text acted on; update compares the field against it to detect edits.
     */
    String currentText;

    /**
     * Selects which cache search canLoad runs; onResult alternates it between 0 and 1.
     */
    int mode = 0;

    public ListScreen( int bodyHeight, int top ) {
        super( bodyHeight, top, false );
        // There is an additional 1 pixel between the input fields.
        setIndex(bodyHeight + 75 + 1);
        DividerItem divider = new DividerItem();
        addChild( divider );
        // Placed at the bodyHeight + 75 offset that setIndex above also uses.
        divider.setSizeWithDepth( ANCHOR_DEFAULT << 8, (ALIGN_CENTER + bodyHeight + 75) << 8, 1 );

        primaryButton = new TextLabel(Localizer.getString(19), LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
        primaryButton.anchor = 6;
        primaryButton.setWidth(120);
        primaryButton.setScrollMode(1);
        primaryButton.setMaxLines(1);
        primaryButton.setSizeWithDepth( -110 << 8, buttonY, 2 );
        primaryButton.focusable = true;
        addChild(primaryButton);
        toggleButton = new MenuButton(Localizer.getString(30), 134, 134, this);
        toggleButton.setListener( SoftkeysBar.getInstance(), Localizer.getString( 132 ) );
        toggleButton.setSizeWithDepth( 40 << 8, secondButtonY, 2 );
        toggleButton.focusable = true;
        addChild(toggleButton);
        // Starting at the placeholder means the first load runs without a filter.
        currentText = defaultValue;
        textField = new InputArea(labelX, currentText, "", 256, LauncherConfig.bodyFont, LauncherConfig.plainFont, 1);
        textField.setSizeWithDepth(5 << 8, inputY, 2);
        textField.setMultiline(false, 1);
        textField.focusable = true;
        addChild(textField);
    }

    /**
     * The home screen's friends tab, rebuilt with the list mode and search text it had
     * (HomeController.applySearch); an empty text keeps the placeholder.
     */
    public ListScreen( int bodyHeight, int top, int startMode, String highlightId ) {
        this( bodyHeight, top );
        mode = startMode;
        // Mode 1 needs the label onResult gives it; mode 0 keeps the label set by the constructor.
        if (mode == 1) {
            toggleButton.setLabel(Localizer.getString(28));
        }
        if (highlightId.length() > 0) {
            currentText = highlightId;
            textField.setText(highlightId);
        }
    }

    /**
     * Fills the list from the friend cache for the current mode. Returns false when nothing
     * matches. Modes 2 and 3 add no rows but still return true.
     */
    protected final boolean canLoad() {
        // Only real input filters: an empty field and the placeholder both search with null.
        String searchFilter = null;
        if (currentText.compareTo("") != 0 &&
            currentText.compareTo(defaultValue) != 0) {
            searchFilter = currentText;
        }
        RecordCache2 cache = Api.getInstance().getCache();
        int i;
        if (mode == 0) {
            User[] temp;
            // Mode 0 searches with 3 and adds StatusRow items; a null or empty result returns
            // false and adds nothing.
            if ((temp = cache.searchRecords(3, searchFilter)) != null && temp.length != 0) {
                for (i = 0; i < temp.length; i++) {
                    container.addItem(new StatusRow(temp[i], !isActive2()));
                }
            } else {
                return false;
            }
        } else if (mode == 1) {
            User[] temp;
            if ((temp = cache.searchRecords(2, searchFilter)) != null && temp.length != 0) {
                // Mode 1 rows also receive the cache timestamp divided by 1000.
                long lti = (cache.getTimestamp() / 1000L);
                for (i = 0; i < temp.length; i++) {
                        container.addItem(new FriendListItem(temp[i], lti, !isActive2()));
                }
            } else {
                return false;
            }
        }
        // The selector stays hidden after loading; handleKey shows it when focus moves into the
        // list.
        container.setSelectorVisible( false );
        return true;
    }

    /**
     * Checks the search field for changed input and schedules a refresh when it changed.
     */
    public final void update() {
        String searchString;
        // Clearing the field to empty counts as a change and removes the filter; typing the
        // placeholder text itself is ignored.
        if (((searchString = textField.textField.getText()).compareTo(currentText) != 0) &&
            (searchString.compareTo(defaultValue) != 0)) {
            currentText = searchString;
            refreshNeeded = true;
        }
        super.update();
    }

    protected final void onOpen() {
        // A timestamp of 0 means the cache was never filled, so the loader runs first; otherwise
        // result code 0 is reported at once.
        if ( Api.getInstance().getCache().getTimestamp() == 0 ) {
            pendingRequest = new FriendsLoader( this, false, false, false );
            Api.getInstance().enqueue( pendingRequest );
        } else {
            onLoadResult( 0 );
        }
    }

    protected final void onClose() {
        if ( pendingRequest != null ) {
            Api.getInstance().cancel( pendingRequest );
            pendingRequest = null;
        }
    }

    public final void onError(Response next) {
        onLoadResult(3);
    }

    public final void onComplete(Response old) {
        // Priority 0 selects mode 0, a code that DeviceFont.isSpecialCode accepts selects mode
        // 3, and any other priority selects mode 2. The request reference is cleared in every
        // case.
        if (old.getCount() == 0) {
            onLoadResult(0);
        } else if (DeviceFont.isSpecialCode(old.getCount())) {
            onLoadResult( 3 );
        } else {
            onLoadResult( 2 );
        }
        pendingRequest = null;
    }

    protected final void updateLayout() {
        // While the screen is not selected, neither the selector nor the toggle button shows
        // focus.
        if ( !selected ) {
            container.setSelectorVisible( false );
            toggleButton.setFocused( false );
            return;
        }

        if (container.getItemCount() > 0) {
            container.scrollToSelected();
        }

        // The text field keeps focus if it already had it, otherwise the toggle button takes it;
        // the list cursor is reset in both cases.
        if (textField.isChecked()) {
            container.setSelectorVisible( false );
            textField.setFocused(true);
            toggleButton.setFocused(false);
        } else {
            container.setSelectorVisible( false );
            textField.setFocused(false);
            toggleButton.setFocused(true);
        }
        container.itemList.reset();
    }

    public final boolean handleKey(KeyState s) {
        boolean handled = false;
        // Key 4 steps focus from the list's first row to the text field and from the text field to
        // the toggle button; key 8 steps back from the toggle to the text field and from the text
        // field into the list with its selector shown.
        if (s.isPressed(4)) {
            if (!toggleButton.isChecked()) {
                if (textField.isChecked()) {
                    textField.setFocused( false );
                    toggleButton.setFocused(true);
                    container.setSelectorVisible( false );
                    handled = true;
                } else if (container.itemList.cursorIndex == 0) {
                    toggleButton.setFocused(false);
                    textField.setFocused(true);
                    container.setSelectorVisible( false );
                    container.itemList.reset();
                    handled = true;
                }
            }
        } else if (s.isPressed(8)) {
            if (toggleButton.isChecked()) {
                toggleButton.setFocused(false);
                textField.setFocused(true);
                container.setSelectorVisible( false );
                handled = true;
            } else if (textField.isChecked()) {
                toggleButton.setFocused(false);
                textField.setFocused(false);
                container.setSelectorEnabled(true);
                container.setSelectorVisible( true );
                container.scrollToSelected();
                handled = true;
            }
        }
        // Keys not used to move focus go to the focused part: the toggle button, the text field,
        // or the list when it has a selected item.
        if (!handled) {
            if (toggleButton.isChecked()) {
                handled = toggleButton.handleKey(s);
            } else if (textField.isChecked()) {
                // Keys 1 and 2 are kept from the text field; key 16777216 clears the field when
                // the field itself does not handle it.
                if (!s.isPressed(1) &&
                    !s.isPressed(2) &&
                    !(handled = textField.handleKey(s))) {
                        if (s.isPressed(16777216)) {
                            textField.setText("");
                        }
                }
            } else {
                if (container.itemList.selectedItem != null) {
                    handled = container.handleKey(s);
                }
            }
        }
        // An unhandled key 4, for example on the toggle button, goes to HomeController, and its
        // result becomes this method's return value.
        if (!handled && s.isPressed(4)) {
            handled = HomeController.getInstance().setLocationEnabled(true);
        }
        return handled;
    }

    public final void onResult(MenuButton button)
    {
        // Each press swaps the label between strings 28 and 30 and requests a refresh; mode values
        // other than 0 and 1 are left unchanged.
        if (button == toggleButton) {
            if (mode == 0) {
                toggleButton.setLabel(Localizer.getString(28));
                mode = 1;
                refreshNeeded = true;
            } else if (mode == 1) {
                toggleButton.setLabel(Localizer.getString(30));
                mode = 0;
                refreshNeeded = true;
            }
        }
    }
}
