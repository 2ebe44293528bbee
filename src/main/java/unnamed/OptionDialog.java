/*
 * A modal dialog that shows a heading, a frame, a gray backdrop and a menu of MenuButtons added
 * through addOption. onShow builds and sizes the views, and setState picks a list or grid layout
 * for the menu. startTransitionIn shows the dialog and disables the current screen;
 * startTransitionOut re-enables that screen and restores the global softkeys. Picking a button
 * closes the dialog and passes the button's id to onOptionChosen.
 */
package unnamed;

public abstract class OptionDialog extends TransitionView implements ResultListener {
	private String dialogTitle;
	private String subtitle;
	private String heading;

	public SelectableItemGroup menu = new SelectableItemGroup(getClock());
	private int layoutMode;
	
	private int frameWidth;
	private int buttonSize;
	
	private SoftkeysBar progressDialog;
	
	// UI elements
	private GrayShaderEffect backdrop;
	private TileView frame;
	private TextLabel titleLabel;
	
	public OptionDialog(String heading, String title, String subtitle) {
		super((byte) 0);
		dialogTitle = title;
		this.subtitle = subtitle;
		this.heading = heading;
		
		this.frameWidth = 220;
		this.buttonSize = 80;
		
		this.layoutMode = 1;
		this.finished = true;
	}
	
	/**
	 * Mode 1 lays the menu out as a list with spacing 10. Mode 0 uses a grid whose cells are
	 * buttonSize wide and as tall as the first item's minimum height plus 5, so it needs at least
	 * one option. Other values keep the current layout.
	 */
	public final void setState(int state) {
		this.layoutMode = state;
		switch (this.layoutMode) {
		case 1:
			menu.setItemGroupListener(new ItemLayout(10));
			break;
		case 0:
			menu.setItemGroupListener(new GridPager(this.buttonSize, menu.getItem(0).getMinHeight() + 5));
		}
	}
	
	/* Screen implementation */
	public final void onShow() {
		setOrder(2000);
		
		progressDialog = null;
		
		titleLabel = new TextLabel(heading, LauncherConfig.bodyFont, LauncherConfig.plainFont, 0);
		titleLabel.setWidth(frameWidth - 20);
		titleLabel.setWrapOptions(true, true);
		
		// The dialog frame
		frame = new TileView(ResourceLookup.find("DialogFrame"));

		backdrop = new GrayShaderEffect();
		addChild(backdrop);
		
		addChild(frame);
		
		addChild(titleLabel);
		addChild(menu.rootContainer);
		
		// The frame height is the title height plus the menu height plus 50. The title sits
		// relative to the frame, and the menu starts 10 below the title's minimum height, in units
		// shifted by 8.
		frame.setScroll(frameWidth, titleLabel.getMinHeight() + menu.rootContainer.getMinHeight() + 50);
		titleLabel.anchor = 17;
		titleLabel.setSize(0, frame.height - ((frame.getMinHeight() / 2) << 8) + (20 << 8));
		menu.rootContainer.setSize(0, titleLabel.height + ((titleLabel.getMinHeight() + 10) << 8));
	}
	public final void addOption(int id, String title) {
		addOptionWithSize(id, title, 80);
	}
	/**
	 * The button's index carries the option id that onResult reports.
	 */
	public final void addOptionWithSize(int id, String title, int size) {
		MenuButton btn = new MenuButton(title, size, size, this);
		btn.index = id;
		menu.addItem(btn);
	}
	
	/**
	 * The menu gets the key first. Otherwise key 8388608 is consumed and closes the dialog.
	 */
	public final void setStyle(KeyState k) {
		if (menu.handleInput(k)) {
			return;
		}
		
		if (k.isPressed(8388608)) {
			k.markConsumed(8388608);
			k.update();
			startTransitionOut();
		}
	}
	
	/**
	 * A separate softkeys bar shows the dialog's title and subtitle while the global bar is
	 * hidden.
	 */
	public final void onBegin() {
		if (progressDialog == null) {
			progressDialog = new SoftkeysBar();
		}
		progressDialog.setSoftkeys("", dialogTitle, subtitle);
		
		SoftkeysBar.getInstance().setVisible(false);
		progressDialog.onShowing();
	}
	
	public final void startTransitionIn() {
		show();
		
		// The first option is enabled each time the dialog opens.
		menu.setItemEnabled(0, true);

		super.startTransitionIn();
		
		HomeController.getInstance().getCurrentScreen().setEnabled(false);
	}
	
	/**
	 * The dialog's own bar is dropped so onBegin creates a new one next time, and the global bar
	 * is shown again.
	 */
	public final void startTransitionOut() {
		this.autoRestart = true;
		super.startTransitionOut();
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog = null;
		}
		
		SoftkeysBar.getInstance().onShowing();
		
		HomeController.getInstance().getCurrentScreen().setEnabled(true);
	}

	public final void onHide() {
		// Clear the menu
		menu.reset();
		clear();
	}

	/**
	 * The dialog starts closing before the subclass handles the chosen id.
	 */
	public final void onResult(MenuButton result) {
		// Close the dialog and report the chosen option
		startTransitionOut();
		onOptionChosen(result.index);
	}
	
	public abstract void onOptionChosen(int index);
}
