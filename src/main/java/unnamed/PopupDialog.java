/*
 * Modal popup dialog made of a gray background, a stretched frame, a wrapped title text and a
 * group of selectable buttons below it. Subclasses add buttons with addMessage and may add a
 * layout with setState, then call buildContent, which sizes the frame from the title and content
 * spans. startForward shows it and makes the top screen non-focusable. startBackward, reached from
 * a button or the key check in handleEvent, restores that focus and the shared title screen. A
 * pressed button's number reaches the subclass through onResult.
 */
package unnamed;

public abstract class PopupDialog extends Overlay implements ItemCallback {
	
    private TitledScreen titledScreen;
    
    public SelectableItemGroup content;
    private String label, subtitle;
    private String text;
    private StretchBitmapSprite frame;
    private GrayBackground background;
    private int dialogWidth;
    private int dialogX;
    private int state;
    private RichTextLabel titleBar;
    
    // builds the dialog frame, title and content
	public final void buildContent() {
        this.setPriority(2000);
        this.titledScreen = null;
        
        this.titleBar = new RichTextLabel(this.text, UiConfig.bodyFont, UiConfig.smallFont, 0);
        this.titleBar.setWrapOptions(true, true);
        this.titleBar.setMaxWidth(this.dialogWidth - 20);
        this.frame = new StretchBitmapSprite(FrameCache.getFrame("DialogFrame"));
        this.background = new GrayBackground();
        
        this.addChild(this.background);
        this.addChild(this.frame);
        this.addChild(this.titleBar);
        this.addChild(this.content.rootContainer);
        // Frame height is title span plus content span plus 50, so every button must already be
        // added when this runs.
        this.frame.setSize3(this.dialogWidth, this.titleBar.getSpan() + this.content.rootContainer.getSpan() + 50);
        this.titleBar.anchor = 17;
        // Offsets are shifted left by 8 to match the fixed-point units that height is kept in.
        this.titleBar.setSize(0, ((LayoutItem)this.frame).height - ((frame.getSpan() / 2) << 8) + (20 << 8));
        this.content.rootContainer.setSize(0, (((LayoutItem)this.titleBar).height + ((this.titleBar.getSpan() + 10) << 8)));
	}
    
    /**
     * Case 0 reads the span of content item 0, so at least one button must exist first; any value
     * other than 0 or 1 adds no layout.
     */
    public final void setState(int addm) {
        this.state = addm;
        switch (this.state) {
        case 0: {
            this.content.addItem(new ColumnLayout(this.dialogX, this.content.getItem(0).getSpan() + 5));
            break;
        }
        case 1: {
            this.content.addItem(new ItemSpacingLayout(10));
        }
        }
    }
    
    public PopupDialog(String t, String l, String subt) {
    	super((byte) 0);
    	this.content = new SelectableItemGroup(this.getAnimator());
        this.label = l;
        this.subtitle = subt;
        this.text = t;
        this.dialogWidth = 220;
        this.dialogX = 80;
        this.state = 1;
        this.visible2 = true;
    }
    
    /**
     * n is stored on the button and handed to onResult by onItem when that button fires.
     */
    public final void addMessage(int n, String s) {
        ButtonItem btnm = new ButtonItem(s, 80, 80, this);
        btnm.selectedIndex = n;
        this.content.addItem(btnm);
    }
    
    public final void handleEvent(KeyState k) {
        if (this.content.handleInput(k)) {
            return;
        }
        if (k.isHeld(8388608)) {
            // The key is marked released and the state updated before closing, so the same press
            // is not handled again.
            k.markReleased(8388608);
            k.update();
            this.startBackward();
        }
    }
    
    public final void showTitle() {
        if (this.titledScreen == null) {
        	this.titledScreen = new TitledScreen();
        }
        this.titledScreen.setLabels("", this.label, this.subtitle);
        TitledScreen.getInstance().setEnabled(false);
        this.titledScreen.show2();
    }
    
    public final void startForward() {
        this.show();
        this.content.setItemEnabled(0, true);
        super.startForward();
        MainController.getInstance().getTopScreen().setFocusable(false);
    }
    
    public final void startBackward() {
        super.pendingRestart = true;
        super.startBackward();
        if (this.titledScreen != null) {
            this.titledScreen.dismiss();
            this.titledScreen = null;
        }
        TitledScreen.getInstance().show2();
        MainController.getInstance().getTopScreen().setFocusable(true);
    }
    
    public final void onExit() {
        this.content.clearItems();
        this.clearChildren();
    }
    
	/**
	 * Closing starts before onResult runs, so the subclass handles the result while the dialog is
	 * already leaving.
	 */
	public final void onItem(ButtonItem sender) {
        this.startBackward();
        this.onResult(sender.selectedIndex);
    }
    
    public abstract void onResult(int n);
    
}
