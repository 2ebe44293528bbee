package unnamed;

public final class ApplyChoiceMenu
        extends ChoiceForm
        implements ChoiceListener
{
    public ApplyChoiceMenu()
    {
        super((char)0);
        final AppSettings settings = AppSettings.getInstance();
        final boolean enabled = settings.isNotificationsEnabled();
        this.addItem(StringResources.getString(105), 0, enabled);
        this.addItem(StringResources.getString(104), 1, !enabled);
    }
    
    public final void onItemChanged(final int index)
    {
        final boolean enable = index == 0;
        final AppSettings settings = AppSettings.getInstance();
        final boolean notificationsEnabled = settings.isNotificationsEnabled();
        final boolean enabling = enable && !notificationsEnabled;
        final boolean disabling = !enable && notificationsEnabled;
        settings.setNotificationsEnabled(enable);
        if (enabling)
        {
            DeviceState.getInstance().toggle(false);
        }
        else if (disabling && DeviceState.getInstance().isShortcutAdded())
        {
            Analytics.trackEvent("Facebook Homescreen", BuildInfo.appVendor);
        }
    }
    
    public final void applyDefault()
    {
        this.setActive(false);
    }
}
