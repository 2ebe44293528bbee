package unnamed;

/**
 * Choice form for the cache lifetime setting.
 */
public final class ChoiceSettingsForm extends ChoiceForm implements Releasable {
  /**
   * Creates a new instance of this form.
   */
  public ChoiceSettingsForm() {
    super('\0');
    int selection = 0;
    try {
      selection = Settings.getInstance().getCacheTtlIndex();
    } catch (Exception e) {
    }
    addItem(Localizer.getString(94), 0, (selection == 0));
    addItem(Localizer.getString(95), 1, (selection == 1));
    addItem(Localizer.getString(96), 2, (selection == 2));
    addItem(Localizer.getString(106), 3, (selection == 3));
    addItem(Localizer.getString(102), 4, (selection == 4));
  }

  /**
   * Callback fired when an item was changed.
   *
   * @param index Item index.
   */
  public final void onItemChanged(int index) {
    try {
      Settings.getInstance().setCacheTtlIndex(index);
    } catch (Exception e) {
      return;
    }
    MainMenu ch = MainMenu.getInstance();
    synchronized (ch.items) {
      for (int i = 0; i < ch.items.size(); i++) {
        ((Refreshable) ch.items.elementAt(i)).refresh();
      }
    }
    if (Settings.getInstance().isNotificationsEnabled()) {
      HomescreenBridge.getInstance().sendInvocation(3);
    }
  }

  /**
   * Callback fired when the user left this form.
   */
  public final void release() {
    close(false);
  }
}
