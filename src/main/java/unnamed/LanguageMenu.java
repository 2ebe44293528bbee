package unnamed;

/**
 * Menu for choosing the language
 */
 
public final class LanguageMenu extends DialogScreen2 implements Disposable
{
    private String[] languages = null;    

    public LanguageMenu()
    {
        // Localization
        String locale = Localization.loadStoredLocale();

        // Populate languages
        int selection = 0;
        // Item ids equal list indexes, so onKey can index languages with the key directly.
        this.languages = Localization.getLanguageNames();

        // selection stays 0, the first language, when the stored locale matches no name.
        for (int i = 0; i < this.languages.length; ++i)
        {
            // Test if language should be checked
            if (locale != null && locale.equals(Localization.getLocalizedName(this.languages[i])))
            {
                selection = i;
            }

            // Add item to dialog screen
            this.addItem(this.languages[i], i, false);
        }
        
        // Pre-select value
        if (selection >= 0 && selection < this.items.size())
        {
            // Unchecks the previous item before checking this one, so exactly one checkbox is
            // checked.
            TextFormatter item = (TextFormatter) this.items.elementAt(selection);
            this.listView.setSelected(selection, true);
            if (this.selectedItem != null)
                this.selectedItem.checkBox.setChecked(false);
            item.checkBox.setChecked(true);
            this.selectedItem = item;
        }
    }

    //
    // METHOD - Handle last keypress
    //

    public void onKey(final int key)
    {
        // Selected language, re-login?
        if (key >= 0 && key < this.languages.length)
        {
            // Switch language
            String locale = Localization.getLocalizedName(this.languages[key]);

            // Keys outside the list, and names without a locale, are ignored.
            if (locale != null)
            {
                MainController.getInstance().requestLogin(locale);
            }
        }
    }

    //
    // METHOD - Destructor
    //

    public void dispose()
    {
        // Remove highlight before removal
        setHighlighted(false);
    }
}
