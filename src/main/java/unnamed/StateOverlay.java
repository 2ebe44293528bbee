/*
 * An abstract selectable item whose state field, starting at 2, governs how handleInput treats
 * keys. Its content group holds an AlphaRect indicator that is recentred vertically on each resize
 * until detachIndicator removes it. Subclasses lay out their own content in layoutContent, which
 * setDimension calls with the new height.
 */
package unnamed;

public abstract class StateOverlay extends SelectableItem implements IndexHolder {
	private ContainerGroup container;
	private AlphaRect indicator;
	private boolean positionCentered = true;
	private int durationMs = 150;
	public int state = 2;

	public StateOverlay()
	{
		state = 2;
		container = new ContainerGroup();

		indicator = new AlphaRect(
				15461355,
				BaseSprite.originX,
				1
		);

		container.addChild(indicator);
	}

	public final void setDimension(int width, int height)
	{
		super.setDimension(width, height);

		if (positionCentered)
			indicator.setSize(0, ((height - indicator.getSpan()) / 2 + 1) << 8);

		layoutContent(height);
	}

	public final ContainerGroup getContent()
	{
		return container;
	}

	public final void detachIndicator()
	{
		positionCentered = false;

		if (indicator != null)
		{
			container.removeChild(indicator);
			indicator = null;
		}
	}

	/**
	 * Despite the parameter name, it receives the new height from setDimension.
	 */
	public abstract void layoutContent(int timeout);

	final void setIndex(int idx)
	{ 
		state = idx;
		setState(idx);
	} 

	/**
	 * In state 0, a held key 16 moves the item to state 1 and may start a ModeSwitchTask. States 1
	 * and 3 consume every key, and state 2 consumes none.
	 */
	public boolean handleInput(KeyState keys)
	{
		switch (state)
		{
			case 0:
			{
				if (keys.isHeld(16))
				{
					int modeValue;
					setIndex(1);

					// 50 means no index is set
					if ((modeValue = getIndex()) != 50) {
						AffectorManager.getInstance().addAffector(
								new ModeSwitchTask(this, modeValue, durationMs)
						);
					}
					 
					return true;
				}
				break;
			}
			case 1:
			case 3:
			{
				return true;
			}
			case 2:
			{
				return false;
			}
			default:
			{
				break;
			}
		}
		return false;
	}
}
