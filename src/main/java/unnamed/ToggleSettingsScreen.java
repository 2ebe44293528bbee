/*
 * A two-option dialog for the auto-publish setting, with option 0 (string 98) meaning on and
 * option 1 (string 97) meaning off, preselected from the stored value. Choosing the other option
 * writes it to the store, notifies ListenerRegistry and updates the local flag.
 */
package unnamed;

public final class ToggleSettingsScreen extends DialogScreen2 implements Disposable
{
	private boolean enabled = SessionStore.isAutoPublishEnabled();

	public ToggleSettingsScreen()
	{
		super((byte) 0);
		addItem(Localization.getString(98),
				0, enabled);
		addItem(Localization.getString(97),
				1, !enabled);
	}
	
	public void onKey(int key)
	{
		boolean newState = (key == 0);

		if (newState != enabled) {
			SessionStore store = new SessionStore();

			try {
				store.initialize();
				// Store errors are ignored, so listeners are notified and the flag changes even if
				// the write failed.
				store.setRetryCountValue(
						(newState ? 1 : 0)
				);
			}
			catch (Exception ex)
			{
				// non-handled
			}
			finally {
				try {
					store.closeStore();
				}
				catch (Exception exc)
				{
					// non-handled
				}
			}

			  ListenerRegistry.getInstance().dispatchState(newState);
			  enabled = newState;
		}
	}

	public void dispose()
	{
		setHighlighted(false);
	}
}
