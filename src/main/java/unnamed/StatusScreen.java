package unnamed;

public final class StatusScreen extends ConfirmScreen {
	/**
	 * Creates the screen with the given title and handler.
	 * @param title
	 * @param handler
	 */
	public StatusScreen(String title, ResponseHandler handler)
	{
		super(title, handler);
		transitionType = 0;
		nextTransitionType = 0;
	}
	
	/**
	 * Callback when shown, sets order and priority to 10000.
	 */
	public final void onShow() {
		super.onShow();
		setOrder( 10000 );
		setPriority(	10000 );
	}

	/**
	 * Applies the style, then resets the game engine.
	 * @param style
	 */
	public final void setStyle(KeyState style) {
		super.setStyle(style);
		GameEngine.getInstance();
		GameEngine.resetAll();
	}

}
