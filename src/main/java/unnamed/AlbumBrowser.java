/*
 * Shows a user's photo albums as a list screen. onLoad submits a PhotoAlbumsRequest, and its
 * completion comes back through onAttach, which keeps the album vector and reports the outcome
 * with onKey. hasMoreItems then fills the list from that vector. When showToggle is set, a
 * divider, a toggle button and a hint label sit above the list, and updateLayout and
 * handleKeyEvent move focus between that button and the list selector. The active flag is set by
 * onLoad and cleared by onUnload, and filling stops once it is cleared.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class AlbumBrowser extends LoadingScreen2 implements ItemCallback, CallbackListener
{
	/**
	 * Example: with originX 240 this is (120 - 78) << 8 = 10752, that is 42 scaled by 256, as is
	 * every coordinate passed to setSizeAndDepth in this file.
	 */
	private final int buttonX = ((LayoutItem.originX / 2) - 7 - 8 - 70 + 7) << 8;
	private final int buttonY = (LayoutItem.marginTop + 82) << 8;

	private PhotoAlbumsRequest loader = null;
	private Vector items = null;

	private boolean active;
	private ButtonItem toggleButton;
	private String userId;
	private boolean showToggle;

	public AlbumBrowser(String userId, boolean showToggle, int id, int register)
	{
		super(id, register, false);

		this.userId = userId;
		this.showToggle = showToggle;

		if (this.showToggle)
		{
			// The list starts one below the divider row at id + 45, leaving room for the button
			// row above it.
			this.setListTop(id + 45 + 1);

			LayoutItem divider = new PageDividerItem();
			this.addChild(divider);
			divider.setSizeAndDepth(LayoutItem.marginLeft << 8, (LayoutItem.marginTop + id + 45) << 8, 1);

			toggleButton = new ButtonItem(Localization.getString(2),
				140, 140, this);
			toggleButton.attachLabel(TitledScreen.getInstance(), Localization.getString(125));
			toggleButton.setSizeAndDepth(buttonX, buttonY, 2);
			toggleButton.visible = true;
			this.addChild(toggleButton);

			RichTextLabel hint = new RichTextLabel(Localization.getString(19),
				UiConfig.titleFont, UiConfig.boldFont, 0x515151);
			hint.anchor = 6;
			hint.setSizeAndDepth((7 - (LayoutItem.originX / 2)) << 8, buttonY, 2);
			hint.visible = true;
			this.addChild(hint);
		}
	}

	protected boolean hasMoreItems()
	{
		// Stays null until onAttach stores a successful result, so nothing is added and false is
		// returned before the albums arrive.
		if (this.items == null)
			return false;

		ItemList list = this.itemList;
		Enumeration e = this.items.elements();

		// Only element 0 is checked for albumType 1; the loop below adds only albumType 0, so this
		// album is never listed twice.
		PhotoAlbumItem metaAlbum = this.items.size() > 0 ? (PhotoAlbumItem)this.items.elementAt(0) : null;
		if (metaAlbum != null && metaAlbum.albumType == 1)
		{
			ThreadItem threadItem = new ThreadItem(metaAlbum, this.userId, -1, !isTransitioning());
			list.addItem(threadItem);
		}

		// Creating the list header.
		ListSection newListSection = new ListSection(Localization.getString(0));
		newListSection.onFocusLost();
		FontWrapper font = UiConfig.titleFont;
		FontWrapper redirectFont = UiConfig.boldFont;
		ListSection tmpSection = newListSection;
		newListSection.headerA.setFonts(font, redirectFont);
		tmpSection.headerB.setFonts(font, redirectFont);
		newListSection.onFocusGained();
		// Header rows start from the same left offset the hint label uses.
		newListSection.layoutRows((7 - (LayoutItem.originX / 2)) << 8);
		list.addItem(newListSection);

		// Stops early if onUnload clears active meanwhile; albums with no photos are left out.
		while (e.hasMoreElements() && this.active)
		{
			PhotoAlbumItem albumItem = (PhotoAlbumItem)e.nextElement();
			if (albumItem.getNumberOfPhotos() > 0 &&
				albumItem.albumType == 0)
			{
				ThreadItem threadItem2 = new ThreadItem(albumItem, this.userId, -1, !isTransitioning());
				list.addItem(threadItem2);
			}
		}

		// While the toggle button holds focus the list selector stays off, as in updateLayout.
		if (this.toggleButton != null && this.toggleButton.isFocused())
			this.itemList.setSelectorEnabled(false);

		return true;
	}

	protected void onLoad()
	{
		this.active = true;
		// PhotoAlbumsRequest.start ends by calling onAttach on this screen with the request
		// itself.
		this.loader = new PhotoAlbumsRequest(this, this.userId);
		SessionHandler.getInstance().submitRequest(this.loader);
	}

	protected void updateLayout()
	{
		// Three cases: toggle focused in the header, no toggle at all (default layout), and toggle
		// present but unfocused; both toggle cases keep the list selector disabled.
		if (this.toggleButton != null && this.headerFocused)
		{
			this.itemList.setSelectorEnabled(false);
			this.toggleButton.setHighlighted(true);
		}
		else if (this.toggleButton == null)
		{
			super.updateLayout();
		}
		else
		{
			this.toggleButton.setHighlighted(false);
			this.itemList.setSelectorEnabled(false);
		}
	}

	protected void onUnload()
	{
		// Clearing active halts a running fill loop, and dropping loader makes a late onAttach
		// from the old request return without effect.
		this.active = false;
		if (this.loader != null)
		{
			SessionHandler.getInstance().isRequestQueued(this.loader);
			this.loader = null;
		}
	}

	public boolean handleKeyEvent(KeyState key)
	{
		boolean handled = false;
		// Key 4 tries these in turn: the list unless the button is focused, popping a secondary
		// screen when there is no button, popping history when the button is focused, and finally
		// highlighting the button.
		if (key.isHeld(4))
		{
			if (this.toggleButton == null ||
				!this.toggleButton.isFocused())
				handled = super.handleKeyEvent(key);

			if (!handled && this.toggleButton == null)
				handled = MainController.getInstance().tryPopSecondary(true);

			if (!handled && this.toggleButton != null && this.toggleButton.isFocused())
				handled = MainController.getInstance().popHistory(true);

			if (!handled && this.toggleButton != null)
			{
				toggleButton.setHighlighted(true);
				this.itemList.setSelectorEnabled(false);
				handled = true;
			}
		}
		else if (key.isHeld(8) && this.toggleButton != null &&
			this.toggleButton.isFocused())
		{
			toggleButton.setHighlighted(false);
			this.itemList.setSelectorVisible(true);
			this.itemList.setSelectorEnabled(true);
			this.itemList.scrollToSelected();
			handled = true;
		}

		// Anything still unhandled goes to whichever of the button or list has focus.
		if (!handled)
		{
			if (this.toggleButton != null && this.toggleButton.isFocused())
				handled = this.toggleButton.handleInput(key);
			else
				handled = super.handleKeyEvent(key);
		}

		return handled;
	}

	public void onDetach(TimedController loader)
	{
		onKey(3);
	}

	public void onAttach(TimedController loader)
	{
		// No request outstanding, as after onUnload, so the callback is ignored.
		if (this.loader == null)
			return;

		if (loader.getPriority() == 0)
		{
			// Albums are read from the stored request; the parameter only supplies the priority
			// that picks the onKey code.
			this.items = this.loader.albums;
			onKey(0);
		}
		else if (MidpFont.isSpecialCode(loader.getPriority()))
		{
			onKey(3);
		}
		else
		{
			onKey(2);
		}

		this.loader = null;
	}


	public void onItem(ButtonItem item)
	{
		if (item == this.toggleButton)
			MainController.getInstance().showNotifications(true);
	}
}
