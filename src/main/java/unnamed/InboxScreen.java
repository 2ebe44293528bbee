/*
 * Shows one message thread as a scrollable list. Becoming visible requests the messages; on
 * success the list is rebuilt with a date heading whenever the date text changes, one row per
 * message with its local time, a spacer and an input area at the end. Sending enqueues a reply
 * from the input text; when that succeeds the list is replaced with an empty one and messages are
 * requested again if visible3 is set. The dialog field holds the request in flight and is cleared
 * only when that same request errors or completes.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class InboxScreen extends BaseScreen implements TaskListener {
    /**
     * Server time in seconds from the last load; it is multiplied by 1000 to shift message times
     * into the device clock.
     */
    private long lastSync;
    private String ownerName;
    /**
     * Request in flight, matched by identity in onError and onComplete.
     */
    private Response dialog;
    private String albumId;
    /**
     * Message count of the thread; the fetch passes this minus 50.
     */
    private int listHeight;
    private Vector messages;
    private ScrollableListView list;
    private InputArea inputField;

    public InboxScreen(ThreadSummary thread, long lastSync) {
        super(true);

        this.lastSync = lastSync;
        attach(thread.getSubject());
        list = new ScrollableListView(theme, getClock(), getTitleHeight());
        addChild(list.itemList.rootContainer);
        ownerName = thread.getSubject();
        albumId = thread.getThreadId();
        listHeight = thread.messageCount;
        // Starts the first fetch when visible3 is true, through the override below.
        setVisible4(visible3);
    }

    public final void onShow() {
    }

    public final void onBegin() {
        SoftkeysBar.getInstance().setSoftkeys("", "", Localizer.getString(113));
    }

    public final void setStyle(KeyState keys) {
        boolean handled = false;

        // This key is consumed and reported to the listener as false.
        if (keys.isPressed(8388608)) {
            keys.markConsumed(8388608);
            keys.update();
            notifyListener(false);
            handled = true;
        } else if (keys.isPressed(16) && inputField != null && ((SelectableItem) inputField).isChecked()) {
            // A send is blocked while any request is in flight, including a message fetch.
            if (dialog == null) {
                String message = inputField.getText();

                // Empty input is ignored, yet the key still counts as handled and does not reach
                // the list.
                if (message.length() > 0) {
                    inputField.setText("");
                    dialog = new MailboxReplyRequest(this, albumId, message);
                    Api.getInstance().enqueue(dialog);
                }
            }

            handled = true;
        }

        // Keys not handled above scroll or move within the list.
        if (!handled) {
            list.handleKey(keys);
        }
    }

    private void openMenu() {
        // The third argument is listHeight - 50, for example 70 for a thread of 120 messages.
        dialog = new ThreadMessagesRequest(this, albumId, listHeight - 50);
        Api.getInstance().enqueue(dialog);
    }

    public final void onError(Response response) {
        if (response == dialog) {
            dialog = null;
        }
    }

    public final void onComplete(Response response) {
        if (response == dialog) {
            dialog = null;
        }

        // A non-zero count leaves the screen as it is.
        if (response.getCount() == 0) {
            if (response instanceof ThreadMessagesRequest) {
                messages = ((ThreadMessagesRequest) response).messages;
                // A null message vector keeps the old list.
                if (messages != null) {
                    // The old list is disposed and its root removed before the new one is added,
                    // so rows are never shown twice.
                    if (list != null) {
                        list.dispose();
                        removeChild(list.itemList.rootContainer);
                        list = null;
                    }

                    list = new ScrollableListView(theme, getClock(), this.getTitleHeight());
                    addChild(list.itemList.rootContainer);
                    // Refreshed before the loop so the time shift below uses the current server
                    // time.
                    lastSync = Api.getInstance().getServerTime();
                    String currDateStr = "";

                    // Walks the vector from last to first, so its last element becomes the top
                    // row.
                    for (int i = messages.size() - 1; i >= 0; --i) {
                        Message2 message = (Message2) messages.elementAt(i);
                        long timeSent = message.getTimestamp() * 1000L;
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(timeSent));
                        // Calendar field 5 is the day of month and 2 the zero-based month.
                        int day = cal.get(5);
                        int month = cal.get(2);
                        String lang = Localizer.getCurrentLanguage();
                        String newDateStr = "";
                        boolean prependDayToDate = false;

                        // Swedish puts the day first, giving "5 " plus the month name; other
                        // languages get the month name, a space and 5 after the switch.
                        if (lang.startsWith("sv")) {
                            newDateStr = newDateStr + day + " ";
                            prependDayToDate = true;
                        }

                        // Months 0 to 11 each map to a localized name.
                        switch (month) {
                            case 0:
                                newDateStr = newDateStr + Localizer.getString(161);
                                break;

                            case 1:
                                newDateStr = newDateStr + Localizer.getString(157);
                                break;

                            case 2:
                                newDateStr = newDateStr + Localizer.getString(164);
                                break;

                            case 3:
                                newDateStr = newDateStr + Localizer.getString(154);
                                break;

                            case 4:
                                newDateStr = newDateStr + Localizer.getString(165);
                                break;

                            case 5:
                                newDateStr = newDateStr + Localizer.getString(163);
                                break;

                            case 6:
                                newDateStr = newDateStr + Localizer.getString(162);
                                break;

                            case 7:
                                newDateStr = newDateStr + Localizer.getString(155);
                                break;

                            case 8:
                                newDateStr = newDateStr + Localizer.getString(175);
                                break;

                            case 9:
                                newDateStr = newDateStr + Localizer.getString(170);
                                break;

                            case 10:
                                newDateStr = newDateStr + Localizer.getString(169);
                                break;

                            case 11:
                                newDateStr = newDateStr + Localizer.getString(156);
                        }

                        if (!prependDayToDate) {
                            newDateStr = newDateStr + " " + day;
                        }

                        // A heading is added only when the date text differs from the previous
                        // row's, so messages of the same date share one.
                        if (!newDateStr.equals(currDateStr)) {
                            currDateStr = newDateStr;
                            ListSection heading = new ListSection(currDateStr);
                            heading.highlight();
                            // Subtraction binds before the shift, so the heading sits 4 pixels
                            // from the left edge, in fixed point.
                            heading.placeAt(4 - (LayoutItem.ALIGN_LEFT / 2) << 8);
                            heading.hideDivider();
                            list.addItem(heading);
                        }

                        long timeSentMillis = message.getTimestamp() * 1000L;
                        // Adds the device-minus-server clock difference to the send time; if the
                        // device runs 60 seconds ahead, a message sent at 12:00 server time shows
                        // as 12:01.
                        long now = System.currentTimeMillis() - lastSync * 1000L + timeSentMillis;
                        Calendar time = Calendar.getInstance();
                        time.setTime(new Date(now));
                        // Fields 11 and 12 are the 24-hour hour and the minute.
                        int hours = time.get(11);
                        int minutes = time.get(12);
                        String timeStr = "";

                        // Pads both parts to two digits, so 9 hours and 5 minutes gives "09:05".
                        if (hours < 10) {
                            timeStr = timeStr + "0" + hours + ":";
                        } else {
                            timeStr = timeStr + hours + ":";
                        }

                        if (minutes < 10) {
                            timeStr = timeStr + "0" + minutes;
                        } else {
                            timeStr = timeStr + minutes + "";
                        }

                        CommentItem item = new CommentItem(message, ownerName, timeStr, visible3);
                        list.addItem(item);
                    }

                    inputField = new InputArea(LayoutItem.ALIGN_LEFT, "", Localizer.getString(42), 1024,
                            LauncherConfig.bodyFont, LauncherConfig.plainFont, 3);
                    // With a content height of 300 and an input height of 60 a 240 high spacer is
                    // added before the input.
                    int remaining = list.getContentHeight() - ((SelectableItem) inputField).getMinHeight();
                    if (list.getContentHeight() > 0 && remaining > 0) {
                        NonInteractivePanel spacer = new NonInteractivePanel(remaining);
                        list.addItem(spacer);
                    }

                    ((SelectableItem) inputField).setListener(SoftkeysBar.getInstance(), Localizer.getString(131));
                    list.addItem(inputField);
                    // Scrolls down so the input area at the bottom is in view.
                    list.scrollToEnd();
                }
            } else if (response instanceof MailboxReplyRequest) {
                // After a reply the list is replaced by an empty one, and it is refilled only if
                // visible3 is set.
                if (list != null) {
                    list.dispose();
                    removeChild(list.itemList.rootContainer);
                    list = null;
                }

                list = new ScrollableListView(theme, getClock(), getTitleHeight());
                addChild(list.itemList.rootContainer);
                if (visible3) {
                    openMenu();
                }
            }
        }
    }

    /**
     * Becoming visible always starts a new fetch, replacing the dialog reference.
     */
    public final void setVisible4(boolean visible) {
        super.setVisible4(visible);
        if (visible) {
            openMenu();
        }
    }
}
