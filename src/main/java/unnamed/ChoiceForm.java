package unnamed;

import java.util.Vector;

/**
 *	Shows a menu of check box items within a centered dialog with
 *	soft keys for accepting or cancelling the choice.
 */
public abstract class ChoiceForm extends ScreenItem implements EventHandler {

	private SoftkeysBar dialogManager;
	private ActiveListener callback;
	private TileView dialogFrame;
	public ItemContainer menu;
	public AppUtil selected;
	public Vector items;

	// shared setup, the menu must already be created
	private void init(String label) {

		// init
		items = new Vector();
		callback = null;
		selected = null;
		dialogManager = null;

		// create mask
		GrayShaderEffect mask = new GrayShaderEffect();
		this.addChild(mask);

		// create dialog frame
		dialogFrame = new TileView(ResourceLookup.find("DialogFrame"));
		this.addChild(dialogFrame);

		// set selector
		TileView marker = new TileView(ResourceLookup.find("OptionsMenuSelector"));
		marker.setScroll(194, 20);
		menu.setStyle(marker);

		// create menu
		this.addChild(menu.getLayer());

		// set ordering
		setOrder(2000);
	}

	public ChoiceForm(byte flags) {
		this('\0');
	}

	public final void onHide() {
		clear();
	}

	// uses a plain list menu
	public ChoiceForm(char c) {
		menu = new SelectableItemGroup(this.getClock());
		init((String) null);
	}

	// instantiate a ChoiceForm dialog
	// Before calling open(), you may add items to the form
	public ChoiceForm() {
		menu = new CarouselPanel(this.getClock());
		init((String) null);
	}

	/**
	 *	Adds the item to the dialog.
	 */
	public final boolean addItem(String name, int id, boolean selected) {

        ChoiceForm self = this;
        {
            int i = 0;
            AppUtil its = null;
            for(; i < self.items.size(); i++) {
                AppUtil m = (AppUtil)self.items.elementAt(i);
                if(m.kind == id) {
                    its = m; break;
                }
            }
            if(its != null)
                return false;
        }

		CheckBoxItem item = new CheckBoxItem(name, selected,self);
		menu.addItem(item);

        if(selected)
            menu.setItemEnabled(menu.getItemCount()-1, true);

		AppUtil m = new AppUtil(id, item);
		if(selected)
			self.selected = m;
		items.addElement(m);

		return true;
	}

    public final void onShow() {
        
    }

	/**
	 *	Opens the dialog for user selection, listens for user interaction
	 *	on the ActiveListener.
	 */
	public final void open(ActiveListener listener) {
		// set visible
		setEnabled(true);

		// save callback
		callback = listener;

		SoftkeysBar display = SoftkeysBar.getInstance();
		// hide parent screen
		display.setVisible(false);

		// grab input
		dialogManager = new SoftkeysBar();
		dialogManager.onShowing();

		// update soft keys
		dialogManager.setSoftkeys("", Localizer.getString(132), Localizer.getString(113));

		// calc dimensions
		int itemCount = items.size();
                if(menu instanceof SelectableItemGroup) {
                    dialogFrame.setScroll(206, (itemCount*20)+30);
                    menu.getLayer().setPosition(0, -(itemCount*20)/2<<8);
                } else if(menu instanceof CarouselPanel) {
                    int h = ((CarouselPanel)menu).spacing;
                    dialogFrame.setScroll(206, h+30);

                    CarouselPanel cc = ((CarouselPanel)menu);
                    cc.chain.rootContainer.setPosition(0, 0);
                    int cposx = -(cc.anchor/2) + ((cc.chain.rootContainer.x)>>8) + (LayoutItem.ALIGN_LEFT/2);
                    int cposy = -(cc.spacing/2) + ((cc.chain.rootContainer.y)>>8) + (LayoutItem.ALIGN_RIGHT/2);
                    cc.chain.rootContainer.setClip(cposx, cposy, cc.anchor, cc.spacing);
                }

		// show
		show();

	}

	/**
	 *	Closes the dialog.
	 */
	public final void close(boolean cancel) {

		// close dialog manager
		if(dialogManager != null) {
			dialogManager.hide();
			dialogManager = null;
		}

		// show parent
		SoftkeysBar.getInstance().onShowing();

		// dispatch event
		if(callback != null) {
			callback.onActiveChanged(cancel);
			callback = null;
		}

		// clean up
		menu.clearItems();
		menu = null;
		hide();
		clear();
	}

	/**
	 *	Handle key input for client.
	 */
	public final void setStyle(KeyState keys) {

		// cancel or select
		if(keys.isPressed(8388608)) {
			// cancel
			keys.markConsumed(8388608);
                        keys.update();
			close(false);
			return;
		} else {
			menu.handleInput(keys);
		}
	}

	/**
	 *	Internal method to update the selected item.
	 */
	public final void onEvent(CheckBoxItem mv) {
		// toggle item, or check selected
		// check new selection and uncheck old
		if(selected == null || mv != selected.owner) {
			if(selected != null)
				selected.owner.setChecked(false);
			mv.setChecked(true);
			// save selection
			AppUtil m = null;
			int i = 0;
			for(; i < items.size(); i++) {
				AppUtil it = (AppUtil)items.elementAt(i);
				if(it.owner == mv) {
					m = it; break;
				}
			}
			selected = m;
		}

		if(selected != null) {
			// hide and wait for tick to signal the user selection
			this.setEnabled(false);
			this.getClock().addTask(new ReloadTask(this));
		}
	}

	/**
	 *	Called when an item has been chosen.
	 */
	public abstract void onItemChanged(int index);
}
