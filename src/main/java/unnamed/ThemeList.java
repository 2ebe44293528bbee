/*
 * Choice list of Localizer's languages, with the detected language checked at construction or the
 * first entry when none matches. Choosing another entry passes Localizer.getLanguageName's result
 * to HomeController.applySearch; choosing the current language does nothing. release closes the
 * form with false.
 */
package unnamed;

public final class ThemeList extends ChoiceForm implements Releasable
{
	private String[] names = null;

	public ThemeList()
	{
		super();

		final String name = Localizer.detectLanguage();
		
		int index = 0;
		
		names = Localizer.getLanguageNames();

		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equals(name))
			{
				index = i;
			}

			addItem(names[i], i, false);
		}
		
		if (index >= 0 && index < items.size())
		{
			AppUtil item = (AppUtil) items.elementAt(index);

			menu.setItemEnabled(index, true);

			if (selected != null)
			{
				selected.owner.setChecked(false);
			}

			item.owner.setChecked(true);

			selected = item;
		}
	}

	public final void onItemChanged(int index)
	{
		if (index < 0 || index > names.length)
		{
			return;
		}
		
		String name = names[index];
		
		String previous = Localizer.detectLanguage();
		
		if (name.equals(previous))
		{
			return;
		}
		
		String s = Localizer.getLanguageName(name);
		
		if (s != null)
		{
			HomeController.getInstance().applySearch(s);
		}
	}

	public final void release()
	{
		close(false);
	}
}
