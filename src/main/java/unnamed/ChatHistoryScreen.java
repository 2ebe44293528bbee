/*
 * Shows one message thread as a scrolling list and lets the user send replies from a text field at
 * its bottom. Activation submits a GetThreadMessagesRequest through SessionHandler. When it comes
 * back in onAttach, the list is rebuilt and generateChats adds date headers, timed message rows, a
 * spacer and the input field. Sending a reply submits a ReplyToMessageRequest, and its completion
 * empties the list and loads the thread again. pendingRequest holds the one outstanding request
 * and is cleared in onAttach or onDetach; handleEvent and setActive start nothing new while it is
 * set.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class ChatHistoryScreen extends OverlayScreen implements CallbackListener
{

    private ScrollableListView messageList;
    private Vector messages;
    private String ownerId;
    private String peerName;
    private TextInputPanel inputField;
    private int sizeLimit;
    private TimedController pendingRequest;
    private long startTime;

    public ChatHistoryScreen(MessageThreadPreviewItem preview, long serverTime)
    {
        super(true);
        // Seeds startTime, which generateChats later replaces with the session's current server
        // time before it computes clock times.
        startTime = serverTime;

        open(preview.getPeerName());
        messageList = new ScrollableListView(layoutManager, getContentWidth(), getCaptionLength());
        addChild(messageList.itemList.controller);
        peerName = preview.getPeerName();
        ownerId = preview.getOwnerId();
        sizeLimit = preview.messageCount;

        // Triggers the first thread load when the screen starts active and no request is pending.
        setActive(active);
    }

    public final void i_()
    {
    }

    public final void c__2()
    {
        TitledScreen.getInstance().setLabels("", "", Localization.getString(106));
    }

    public final void handleEvent(KeyState input)
    {
        boolean handled = false;
        // Checked before the send key; this bit is marked released and the listener is told false,
        // and the list never sees the key.
        if(input.isHeld(8388608))
        {
            input.markReleased(8388608);
            input.update();
            notifyListener(false);
            handled = true;
        }
        else if(input.isHeld(16))
        {
            // The send key only acts while the input field is highlighted; otherwise the key falls
            // through to the list.
            if(inputField != null && inputField.isHighlighted())
            {
                String text;
                // With a request outstanding or empty text, the key still counts as handled but
                // nothing is sent and the text stays.
                if(pendingRequest == null && (text = inputField.getText()).length() > 0)
                {
                    // The field is cleared before submitting, so the text now lives only in the
                    // request.
                    inputField.setText("");
                    pendingRequest = new ReplyToMessageRequest(this, ownerId, text);
                    SessionHandler.getInstance().submitRequest(pendingRequest);
                }
                handled = true;
            }
        }

        if(!handled) messageList.handleKey(input);
    }

    private void requestChats()
    {
        pendingRequest = new GetThreadMessagesRequest(this, ownerId, sizeLimit - 50);
        SessionHandler.getInstance().submitRequest(pendingRequest);
    }

    private void generateChats()
    {
        // The reply path sets messages to null, so nothing is built until a load result fills it
        // again.
        if(messages == null) return;
        startTime = SessionHandler.getInstance().getServerTime();
        String lastDateString = "";
        Calendar cal;

        // Walks from the last element to the first, so the element at index 0 is added last, just
        // above the input field.
        for(int i=messages.size() - 1; i>=0; i--)
        {
            MessageItemData message = (MessageItemData)messages.elementAt(i);

            long timestamp = message.getTimestamp() * 1000l;
            
            cal = Calendar.getInstance();
            cal.setTime(new Date(timestamp));

            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            String monthName = "";
            boolean dayPrepended = false;
            // Swedish locales put the day first, as in "5 <month>"; all others append it, as in
            // "<month> 5".
            if(Localization.getLocale().startsWith("sv"))
            {
                dayPrepended = true;
                monthName += day + " ";
            }

            switch(month)
            {
                case 0:
                    monthName += Localization.getString(154);
                    break;

                case 1:
                    monthName += Localization.getString(150);
                    break;

                case 2:
                    monthName += Localization.getString(157);
                    break;

                case 3:
                    monthName += Localization.getString(147);
                    break;

                case 4:
                    monthName += Localization.getString(158);
                    break;

                case 5:
                    monthName += Localization.getString(156);
                    break;

                case 6:
                    monthName += Localization.getString(155);
                    break;

                case 7:
                    monthName += Localization.getString(148);
                    break;

                case 8:
                    monthName += Localization.getString(168);
                    break;

                case 9:
                    monthName += Localization.getString(163);
                    break;

                case 10:
                    monthName += Localization.getString(162);
                    break;

                case 11:
                    monthName += Localization.getString(149);
                    break;
            }

            if(!dayPrepended) monthName += " " + day;

            // Consecutive messages with the same day and month share one header. The header text
            // comes from the raw timestamp, not the clock-adjusted one below.
            if(!monthName.equals(lastDateString))
            {
                lastDateString = monthName;
                // add a date header whenever the date changes
                ListSection header = new ListSection(lastDateString);
                header.onFocusGained();
                header.layoutRows((4-LayoutItem.originX/2) << 8);
                header.onFocusLost();
                messageList.addItem(header);
            }

            timestamp = message.getTimestamp() * 1000l;
            // Shifts the message time by the gap between the local clock and server time. Example:
            // message 1000 s, startTime 1200 s, local clock 1,250,000 ms gives 1,000,000 -
            // 1,200,000 + 1,250,000 = 1,050,000 ms.
            long time = timestamp - startTime*1000L + System.currentTimeMillis();
            cal = Calendar.getInstance();
            cal.setTime(new Date(time));
            int hours = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);

            String timeString;

            // Zero-pads both fields, so 9 hours and 5 minutes become "09:05".
            if(hours < 10) timeString = "0" + hours + ":";
            else timeString = hours + ":";

            timeString += minutes < 10 ? "0" + minutes : minutes + "";

            messageList.addItem(new StatusItemView(message, peerName, timeString, active));
        }

        inputField = new TextInputPanel(LayoutItem.originX, "", Localization.getString(40), 1024, UiConfig.bodyFont, UiConfig.smallFont, 3);

        // Example: a content height of 300 and an input span of 80 give a 220 spacer; no spacer is
        // added when either value is not positive.
        int filler = messageList.getContentHeight() - inputField.getSpan();

        // fill the remaining space above the input field
        if(messageList.getContentHeight() > 0 && filler > 0) messageList.addItem(new EmptyComponent(filler));

        inputField.setStatusBar(TitledScreen.getInstance(), Localization.getString(124));
        messageList.addItem(inputField);

        // Leaves the view at the newest message and the input field.
        messageList.scrollToEnd();
    }

    public final void onDetach(TimedController controller2)
    {
        // Clearing the match lets setActive or the send key start a new request.
        if(controller2 == pendingRequest) pendingRequest = null;
    }

    public final void onAttach(TimedController ctrl)
    {
        if(ctrl == pendingRequest) pendingRequest = null;

        // The pending slot is already cleared above, so a nonzero priority result frees it without
        // changing the list.
        if(ctrl.getPriority() != 0) return;

        if(ctrl instanceof GetThreadMessagesRequest)
        {
            // A load on reactivation replaces the list instead of appending to it.
            messageList.dispose();
            // The old list is disposed and detached before the new one is attached, so only one
            // list controller is a child at a time.
            removeChild(messageList.itemList.controller);
            messageList = new ScrollableListView(layoutManager, getContentWidth(), getCaptionLength());
            addChild(messageList.itemList.controller);
            messages = ((GetThreadMessagesRequest)ctrl).messages;
            generateChats();
        }
        else if(ctrl instanceof ReplyToMessageRequest)
        {
            // clear messages and re-request
            if(messageList != null)
            {
                messageList.dispose();
                removeChild(messageList.itemList.controller);
                messageList = null;
            }
            messages = null;
            messageList = new ScrollableListView(layoutManager, getContentWidth(), getCaptionLength());
            addChild(messageList.itemList.controller);
            // The reload is skipped while inactive; setActive issues it on the next activation.
            if(active) requestChats();
        }
    }

    public final void setActive(boolean active)
    {
        super.setActive(active);

        if(active && pendingRequest == null)
        {
            requestChats();
        }
    }
}
