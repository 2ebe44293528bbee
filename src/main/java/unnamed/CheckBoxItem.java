/*
 * A list row pairing a text label with a checked or unchecked icon. Focus changes go to
 * SelectableItem and recolour the label. Key handling consumes three key codes and reports
 * activation to the EventHandler, and setChecked swaps the icon only when the state actually
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CheckBoxItem
  extends SelectableItem
{
  private TextLabel label;
  private AnimatedImage checkIcon;
  private boolean checked;
  private boolean focused;
  private EventHandler eventHandler;
  private boolean iconShown;
  private static final Image uncheckedImage = TextUtil.loadImage("/unchecked.png");
  private static final Image checkedImage = TextUtil.loadImage("/checked.png");
  
  public final boolean isChecked()
  {
    // Returns the focus flag kept by setFocused, not the checked field.
    return this.focused;
  }
  
  public CheckBoxItem(String text, boolean initiallyChecked, EventHandler handler)
  {
    this.eventHandler = handler;
    this.focused = false;
    this.checked = initiallyChecked;
    this.label = new TextLabel(text, LauncherConfig.plainFont, 5329233);
    // The x offset comes from half the label's minimum width and is shifted left 8 bits, like the
    // other coordinates this code passes to setSize.
    this.label.setSize(-(62 - this.label.getMinWidth() / 2) << 8, 0);
    addChild(this.label);
    // iconShown is set to true just above the test, so the icon is always created and setChecked
    // can use checkIcon.
    this.iconShown = true;
    if (this.iconShown)
    {
      Image image = initiallyChecked ? checkedImage : uncheckedImage;
      this.checkIcon = new AnimatedImage(image);
      this.checkIcon.setSize(-20992, -256);
      addChild(this.checkIcon);
    }
    setSize2(196, 20);
  }
  
  public final boolean handleKey(KeyState keyState)
  {
    // Only codes 2097152, 4194304 and 16 are handled. All three are consumed, but only 16 or
    // 4194304 fire the handler, so 2097152 is swallowed without an event.
    if ((!keyState.isPressed(2097152)) && (!keyState.isPressed(4194304)) && (!keyState.isPressed(16))) {
      return false;
    }
    boolean activate;
    if ((keyState.isPressed(16)) || (keyState.isPressed(4194304))) {
      activate = true;
    } else {
      activate = false;
    }
    keyState.markConsumed(2097152);
    keyState.markConsumed(4194304);
    keyState.markConsumed(16);
    keyState.update();
    if ((activate) && (this.eventHandler != null)) {
      this.eventHandler.onEvent(this);
    }
    return true;
  }
  
  public final void setChecked(boolean value)
  {
    // Equal values are ignored, so repeated calls neither reset the icon nor reassign the image.
    if (value != this.checked)
    {
      if (this.iconShown)
      {
        Image image = uncheckedImage;
        if (value) {
          image = checkedImage;
        }
        this.checkIcon.setImage(image);
      }
      this.checked = value;
    }
  }
  
  public final boolean isSelectable()
  {
    return true;
  }
  
  public final void setFocused(boolean focus)
  {
    super.setFocused(focus);
    this.focused = focus;
    if (this.focused)
    {
      this.label.setColor(16777215);
      return;
    }
    this.label.setColor(5329233);
  }
  
  public final int getMinHeight()
  {
    // Fixed at 20, the same height given to setSize2 in the constructor.
    return 20;
  }
}
