/*
 * Shows a phone number under a call button and, when the button fires, asks the platform to dial
 * it. Input and highlight are forwarded to the button, which reports back through onItem.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

final class PhoneNumberItem extends SelectableItem implements ItemCallback
{
    private ButtonItem callButton;
    private RichTextLabel numberLabel;
    private String phoneNumber;

    PhoneNumberItem(int maxWidth, String buttonText, String phone)
    {
        phoneNumber = phone;
        callButton = new ButtonItem(buttonText, 120, 120, this);
        callButton.selectedIndex = maxWidth;
        callButton.setSize(0, -1280);
        addChild(callButton);
        numberLabel = new RichTextLabel(phoneNumber, UiConfig.bodyFont, UiConfig.smallFont, 0);
        numberLabel.setSize(0, 3840);
        addChild(numberLabel);
        setSize2(120, 40);
    }

    public final void setHighlighted(boolean highlighted)
    {
        callButton.setHighlighted(highlighted);
        super.setHighlighted(highlighted);
    }

    public final boolean handleInput(KeyState keyState)
    {
        // All key handling is delegated to the call button, so the item's result is the button's.
        return callButton.handleInput(keyState);
    }

    public final boolean isFocusable()
    {
        return true;
    }

    public final void onItem(ButtonItem item)
    {
        if (item == callButton)
        {
            // A ConnectionNotFoundException from platformRequest is swallowed, and onItem returns
            // normally.
            String number;
            try
            {
                // Trims and removes every space before building the URI: " 555 12 34 " becomes
                // "tel:5551234".
                number = phoneNumber.trim();
                int spaceIndex;
                while ((spaceIndex = number.indexOf(' ')) != -1)
                {
                    number = new StringBuffer().append(number.substring(0, spaceIndex)).append(number.substring(spaceIndex + 1, number.length())).toString();
                }
                ((MIDlet) BaseMidlet.instance).platformRequest(new StringBuffer().append("tel:").append(number).toString());
            }
            catch (ConnectionNotFoundException e)
            {
            }
        }
    }
}
