/*
 * On show, builds a header image, a shader effect and a loading indicator over a background
 * screen. When its first incoming transition ends, it starts a cache flush thread. onShow must run
 * before startTransitionIn and onHide, which use the background it creates.
 */
package unnamed;

public final class LoginScreen2 extends TransitionView {

	private int loadStep;
	private BlueBackgroundScreen content;
	private AnimatedImage header;
	private GrayShaderEffect spinner;
	private LoadingIndicator form;

	public LoginScreen2() {
        super((byte) 0);
    }

	public void onShow() {
		focusable = true;
		nextTransitionType = 1;
        
        autoRestart = true;
	    content = new BlueBackgroundScreen();
	    
	    header = new AnimatedImage(TextUtil.loadImage("/login_header.png"));
	    header.anchor = 17;
	    header.setPosition(0, LayoutItem.ALIGN_CENTER << 8);
	    
	    addChild(header);
	    
	    spinner = new GrayShaderEffect();
	    spinner.setVisible(true);
	    addChild(spinner);
	    form = new LoadingIndicator(getClock(), false);
	    form.setVisible(true);
	    addChild(form);
	    
	    loadStep = 1;
	}
	
	public void startTransitionIn() {
		
        content.show();
        
		super.startTransitionIn();
		SoftkeysBar.getInstance().setRightText(Localizer.getString(114));
	}
	
	public void endTransition() {
		super.endTransition();

		// loadStep moves from 1 to 2 here, so later transitions never start a second flush thread.
		switch (loadStep) {
			case 1:
				loadStep = 2;
				(new CacheFlushThread()).start();
			break;
		}
    	
	}
	
	public void startTransitionOut() {
		clear();
		header = null;
		spinner = null;
		form = null;
		super.startTransitionOut();
	}
	
	public void onHide() {
		content.hide();
		content = null;
	}

    public void setStyle(KeyState mouseState) {
    	if (mouseState.isPressed(8388608))
    		AppMidlet.instance.quit();
	}

}
