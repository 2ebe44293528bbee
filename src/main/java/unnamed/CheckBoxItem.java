package unnamed;

import javax.microedition.lcdui.Image;

public final class CheckBoxItem
  extends SelectableItem
{
  private TextLabel label;
  private AnimatedImage checkIcon;
  private boolean checked;
  private boolean focused;
  private EventHandler listener3;
  private boolean iconShown;
  private static final Image uncheckedImage = TextUtil.loadImage("/unchecked.png");
  private static final Image checkedImage = TextUtil.loadImage("/checked.png");
  
  public final boolean isChecked()
  {
    return this.focused;
  }
  
  public CheckBoxItem(String paramString, boolean paramBoolean, EventHandler paramCheckBoxListener)
  {
    this.listener3 = paramCheckBoxListener;
    this.focused = false;
    this.checked = paramBoolean;
    this.label = new TextLabel(paramString, LauncherConfig.plainFont, 5329233);
    this.label.setSize(-(62 - this.label.getMinWidth() / 2) << 8, 0);
    addChild(this.label);
    this.iconShown = true;
    if (this.iconShown)
    {
      Image localImage = paramBoolean ? checkedImage : uncheckedImage;
      this.checkIcon = new AnimatedImage(localImage);
      this.checkIcon.setSize(-20992, -256);
      addChild(this.checkIcon);
    }
    setSize2(196, 20);
  }
  
  public final boolean handleKey(KeyState paramKeyState)
  {
    if ((!paramKeyState.isPressed(2097152)) && (!paramKeyState.isPressed(4194304)) && (!paramKeyState.isPressed(16))) {
      return false;
    }
    boolean i;
    if ((paramKeyState.isPressed(16)) || (paramKeyState.isPressed(4194304))) {
      i = true;
    } else {
      i = false;
    }
    paramKeyState.markConsumed(2097152);
    paramKeyState.markConsumed(4194304);
    paramKeyState.markConsumed(16);
    paramKeyState.update();
    if ((i) && (this.listener3 != null)) {
      this.listener3.onEvent(this);
    }
    return true;
  }
  
  public final void setChecked(boolean paramBoolean)
  {
    if (paramBoolean != this.checked)
    {
      if (this.iconShown)
      {
        Image localImage = uncheckedImage;
        if (paramBoolean) {
          localImage = checkedImage;
        }
        this.checkIcon.setImage(localImage);
      }
      this.checked = paramBoolean;
    }
  }
  
  public final boolean isSelectable()
  {
    return true;
  }
  
  public final void setFocused(boolean paramBoolean)
  {
    super.setFocused(paramBoolean);
    this.focused = paramBoolean;
    if (this.focused)
    {
      this.label.setColor(16777215);
      return;
    }
    this.label.setColor(5329233);
  }
  
  public final int getMinHeight()
  {
    return 20;
  }
}
