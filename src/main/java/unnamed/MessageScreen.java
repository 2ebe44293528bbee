/*
 * Modal overlay that shows a text message in an item group and reports the user's choice to a
 * DialogListener. buildContent() wraps the text, picks a frame size from the line count and
 * centres the group vertically. onActivated() shows a progress TitledScreen with two localized
 * labels, and startBackward() dismisses it again. handleEvent() first lets the menu consume keys;
 * otherwise one set of keys closes with true and another closes with false.
 */
package unnamed;

public class MessageScreen extends Overlay {
  private DialogListener listener = null;
  private UrlLink messageBox;
  private SelectableItemGroup menu;
  private TitledScreen progressBox = null;
  private String message;

  public MessageScreen(String message, DialogListener listener) {
    super((byte) 0);
    this.message = message;
    this.listener = listener;
    this.modal = true;

    forwardType = 4;
    backType = 5;
  }

  public void buildContent() {
    int boxHeight;

    // prepare the message box
    messageBox = new UrlLink(message, UiConfig.smallFont, UiConfig.smallFont,
        45, LayoutItem.originX - 70, true);

    messageBox.setLineWidth(0);
    ((LayoutItem) this).visible = true;

    // prepare menu
    progressBox = null;
    // Four or fewer wrapped lines use the short box of height 105 with the compact frame; five or
    // more lines use height 211.
    boolean compact = messageBox.content.getCount() <= 4;

    if (compact) {
      boxHeight = 105;
      this.addChild(new FrameWithIcon((byte) 0));
    } else {
      boxHeight = 211;
      this.addChild(new FrameWithIcon());
    }

    menu = new SelectableItemGroup(getAnimator());

    this.addChild(menu.rootContainer);

    // add items to menu
    menu.addItem(messageBox);
    messageBox.setHeightMode(20);
    messageBox.setSize(0, 15 << 8);

    // Moves the group up by half the box height in 8.8 fixed point; for the compact box, 105>>1 =
    // 52, so the y offset is -52<<8 = -13312.
    menu.rootContainer.setPosition(0, (-(boxHeight >> 1)) << 8);
  }

  public final void startBackward() {
    // Should rebuild list when returning to it.
    pendingRestart = true;

    super.startBackward();

    // progressBox is only created in onActivated(), so it is dismissed and cleared here if it
    // exists.
    if (progressBox != null) {
      progressBox.dismiss();
      progressBox = null;
    }

    TitledScreen.getInstance().show();
  }

  public final void onExit() {
    release();
  }

  public final void onActivated() {
    if (progressBox == null)
    {
      progressBox = new TitledScreen();
    }

    progressBox.setLabels("", Localization.getString(135), Localization.getString(119));

    TitledScreen.getInstance().setShown(false);
    progressBox.show();
  }

  public void handleEvent(final KeyState state) {
    if (!menu.handleInput(state)) {
      if (state.isHeld(4194304) || state.isHeld(16)) {
        // mark keys released
        state.markReleased(4194304);
        state.markReleased(16);
        state.update();

        startBackward();
        if (listener != null) {
          listener.onComplete(true, this);
        }
      } else if (state.isHeld(8388608)) {
        // mark key released
        state.markReleased(8388608);
        state.update(); // tell everyone about this

        startBackward();
        if (listener != null) {
          listener.onComplete(false, this);
        }
      }
    }
  }
}
