/*
 * Shows five choices for the update schedule, marks the one stored in SessionStore, and stores the
 * new index when a row is chosen. If the store cannot be read, the first row is marked. After a
 * successful save, every row of the message menu screen is refreshed and, in standby ticker mode,
 * the homescreen is sent event 3.
 */
package unnamed;

public final class OptionListMenu extends DialogScreen2 implements Disposable
{
	public OptionListMenu()
	{
		super( '\0' );
		// Stays 0 when the store throws, so the first row is then the marked one.
		int scheduleIndex = 0;
		SessionStore store = new SessionStore();
		try
		{
			store.initialize();
			scheduleIndex = store.getUpdateScheduleIndex();
		}
		catch( Exception ex )
		{
		}
		finally
		{
			try
			{
				// Runs after both success and failure, and errors from closing are ignored.
				store.closeStore();
			}
			catch( Exception e ) {}
		}
		addItem( Localization.getString( 88 ), 0, ( scheduleIndex == 0 ) );
		addItem( Localization.getString( 89 ), 1, ( scheduleIndex == 1 ) );
		addItem( Localization.getString( 90 ), 2, ( scheduleIndex == 2 ) );
		addItem( Localization.getString( 99 ), 3, ( scheduleIndex == 3 ) );
		addItem( Localization.getString( 96 ), 4, ( scheduleIndex == 4 ) );
	}

	public final void onKey(int index)
	{
		// A failed save returns before the menu items are refreshed.
		SessionStore sessionStore = new SessionStore();
		try
		{
			sessionStore.initialize();
			sessionStore.setUpdateScheduleIndex( index );
		}
		catch( Exception ex )
		{
			return;
		}
		finally
		{
			try
			{
				sessionStore.closeStore();
			}
			catch( Exception e ) {}
		}
		MessageMenuScreen messageMenuScreen = MessageMenuScreen.getInstance();
		// Locks the shared item vector so rows cannot be added or removed while each is refreshed;
		// every element must implement Refreshable4.
		synchronized ( messageMenuScreen.items )
		{
			for( int i = 0; i < messageMenuScreen.items.size(); i++ )
			{
				( ( Refreshable4 ) messageMenuScreen.items.elementAt(i)).refresh();
			}
		}

		if( SessionStore.isStandbyTickerMode() )
		{
			HomescreenInvoker eduTicker = HomescreenInvoker.getInstance();
			eduTicker.sendEvent( 3 );
		}
	}

	public final void dispose()
	{
		setHighlighted( false );
	}
}
