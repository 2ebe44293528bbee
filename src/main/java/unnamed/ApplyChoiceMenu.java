/*
 * A two-item menu for turning notifications on (item 0) or off (item 1). The initial selection
 * comes from the stored setting. When the user picks an item, the choice is saved. Only a real
 * change triggers further work: turning notifications on calls the homescreen toggler, and turning
 * them off stops a separately named application.
 */
package unnamed;

public final class ApplyChoiceMenu
        extends ChoiceForm
        implements Releasable
{
    public ApplyChoiceMenu()
    {
        // The char argument is zero; its meaning is defined by ChoiceForm.
        super((char)0);
        final Settings settings = Settings.getInstance();
        final boolean enabled = settings.isNotificationsEnabled();
        // The third argument marks the selected item, so exactly one of the two items starts
        // selected, matching the current setting.
        this.addItem(Localizer.getString(105), 0, enabled);
        this.addItem(Localizer.getString(104), 1, !enabled);
    }
    
    public final void onItemChanged(final int index)
    {
        final boolean enable = index == 0;
        final Settings settings = Settings.getInstance();
        final boolean notificationsEnabled = settings.isNotificationsEnabled();
        // The old value is compared before saving, so picking the item that is already active
        // changes nothing beyond rewriting the same value.
        final boolean enabling = enable && !notificationsEnabled;
        final boolean disabling = !enable && notificationsEnabled;
        settings.setNotificationsEnabled(enable);
        if (enabling)
        {
            HomescreenToggler.getInstance().toggle(false);
        }
        else if (disabling && HomescreenToggler.getInstance().isShortcutAdded())
        {
            AppUtil.stopApplication("Facebook Homescreen", PlatformInfo.appVendor);
        }
    }
    
    public final void release()
    {
        this.close(false);
    }
}
