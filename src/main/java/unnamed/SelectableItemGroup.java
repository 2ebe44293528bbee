/*
 * Keeps a list of ListRows with one focused row, placing each row's subtitle view in contentLayer
 * and its title view in iconLayer. isScrollable and isFocused move the cursor to the next or
 * previous selectable row, wrapping when wrapAround is set. Both hand the actual move to
 * setItemEnabled, which refocuses rows, resizes the highlight style and drives the scroll
 * animation before notifying StatusListeners. Keys go to the focused row first and then to
 * itemGroupListener. clearItems empties every layer and nulls items, listeners and the group
 * listener.
 */
package unnamed;

import java.util.Vector;

/**
 * A list of ListRows with a cursor. rootContainer layers icons, then the focus highlight, then
 * content, in that child order.
 */
public final class SelectableItemGroup implements ItemContainer
{ 

	public ItemGroup rootContainer;

	private Vector listeners;

	public Vector items;

    ItemGroup focusHolder;
    TileView scrollTarget;

	public ItemGroup iconLayer;
	public ItemGroup contentLayer;

	/**
	 * Index into items of selectedItem; only setItemEnabled, reset and clearItems change it.
	 */
	public int cursorIndex;
	/**
	 * A new group starts at 0; addItem updates it only while it is -1, which clearItems sets.
	 */
	public int firstSelectableIndex;
	public ListRow selectedItem;
	public boolean wrapAround;

	public ItemGroupListener itemGroupListener;

    TaskScheduler pointerScroller = null;
    private SmoothedIntArray scrollAnimation = null;
	private boolean keyHeld = false;

    public SelectableItemGroup( TaskScheduler pointerScroller )
    {
       // Uses a new ItemLayout as the group listener.
       this( new ItemLayout(), pointerScroller );
    }

	public SelectableItemGroup( ItemGroupListener group, TaskScheduler pointerScroller )
	{
       this.pointerScroller = pointerScroller;
		items = new Vector();

		rootContainer = new ItemGroup();
        focusHolder = new ItemGroup();
        focusHolder.setVisible( false );
		iconLayer = new ItemGroup();
		contentLayer = new ItemGroup();
		listeners = new Vector();
		itemGroupListener = group;
		// Child order decides the layering: icons under the focus highlight, content on top.
		rootContainer.addChild(iconLayer);
        rootContainer.addChild( focusHolder );
		rootContainer.addChild(contentLayer);
		
		wrapAround = true;
	}

	public final void setItemGroupListener( ItemGroupListener itemGroupListener )
	{
		this.itemGroupListener = itemGroupListener;
		notifyListenerChanged();
	}

	/**
	 * A null style removes the highlight and drops the scroll animation. Otherwise a
	 * ValueSyncTask is created once and registered with pointerScroller when there is one.
	 */
	public final void setStyle( TileView style )
	{
        scrollTarget = style;
        focusHolder.clear();
		if( style == null )
		{
			if( scrollAnimation != null )
			{
                scrollAnimation.cancelled = true;
                scrollAnimation.finished = true;
                scrollAnimation = null;
			}
			return;
		}
		focusHolder.addChild( style );
		// Refocusing the current row with flag true sizes the new style to that row's subtitle
		// height.
		if( cursorIndex >= 0 && selectedItem != null )
		{
			setItemEnabled( cursorIndex, true );
		}
        if( scrollTarget != null && scrollAnimation == null )
        {
            // Created only once per style and cancelled when the style is removed; it starts at
            // the selected row's height when one exists.
            scrollAnimation = new ValueSyncTask( this );
            if( selectedItem != null )
            {
            	scrollAnimation.setAll( selectedItem.getSubtitleView().height );
            }

            ( ( SmoothedIntArray )(scrollAnimation)).outputBlend = 10;
            if ( pointerScroller != null ) pointerScroller.addTask( scrollAnimation );
        }
        
	}

	public final ListRow getItem( int i )
	{
		return( ( ListRow )items.elementAt( i ) );
	}

	public final boolean isEmpty()
	{
		if( items.size() == 0 ) return( true );
		else return( false );
	}

	public final boolean hasSelectable()
	{
		int count = items.size();
		for( int i = 0; i < count; i++ )
		{
			if( ( ( ListRow )items.elementAt( i ) ).isSelectable() )
			{
				return( true );
			}
		}
		return( false );
	}

	public final boolean isScrollable()
	{
		if( isEmpty() )
		{
			return( false );
		}
		boolean wrapAround = this.wrapAround;
		// Steps forward from cursorIndex to the next selectable row. With 4 rows, cursor 3,
		// wrapAround set and row 0 selectable, count goes 4, then 0 with flag true, and row 0 is
		// focused. Coming back round to cursorIndex returns false.
		int count = cursorIndex;
		boolean flag = false;
		do
		{
			count++;
			if(  count >= items.size() )
			{
				if( !wrapAround )
				{
					return( false );
				}
				count = 0;
				flag = true;
			}
			if( count == cursorIndex )
			{
				return( false ); 
			}
		}
		while( !( ( ListRow )items.elementAt( count ) ).isSelectable() );
		// flag is true only when the search wrapped, which switches setItemEnabled to its
		// immediate resize path.
		setItemEnabled( count, flag );//selectItem
		return( true );
	}

	public final boolean isFocused()
	{
		if( isEmpty() )
		{
			return( false );
		}
		boolean wrapAround = this.wrapAround;
		// Mirror of isScrollable, stepping backward and wrapping from 0 to the last row.
		int count = cursorIndex;
		boolean flag = false;
		do
		{                                                                                                                                           
			count--;
			if(  count < 0 )
			{
				if( !wrapAround )
				{
					return( false );
				}
				count = items.size() - 1;
				flag = true;
			}
			if( count == cursorIndex )
			{
				return( false ); 
			}
		}
		while( !( ( ListRow )items.elementAt( count ) ).isSelectable() );
		setItemEnabled( count, flag );//selectItem
		return( true );
	}

	public final void reset()
	{
        // Clearing the style also cancels the scroll animation.
        setStyle( ( TileView )null );
		cursorIndex = 0;
		if( selectedItem != null )
		{
			selectedItem.setFocused( false );
		}
		selectedItem = null;
		notifySelectionChanged( true );
	}

	public final void selectIfPresent( ListRow component )
	{
		if( items.contains( component ) )
		{
			int selectedIndex = items.indexOf( component );
			setItemEnabled( selectedIndex, true );
		}
	}

	public final void setItemEnabled( int selectedIndex, boolean flag )
	{
		// Out-of-range indexes are ignored without any notification.
		if( selectedIndex < 0 || selectedIndex >= items.size() )
		{
			return;
		}
		ListRow component = ( ListRow )items.elementAt( selectedIndex );
		// Choosing the row that is already focused only refocuses it; listeners are not told.
		if( component == selectedItem )
		{
			selectedItem.setFocused( true );
			return;
		}
		if( selectedItem != null )
		{
			selectedItem.setFocused( false );
		}
        if( scrollAnimation != null )
        {
            // With flag set, the animation and highlight snap to the new row's height with blend
            // 64; otherwise blend 10 is used and the height is set afterwards.
            if( flag )
            {
                ( ( SmoothedIntArray )(scrollAnimation) ).outputBlend = 64;
            	scrollAnimation.setAll ( component.getSubtitleView().height );
                if( scrollTarget != null )
                {
                    scrollTarget.setSize( scrollTarget.width, component.getSubtitleView().height );
                }
            }
            else
            {
                ( ( SmoothedIntArray )(scrollAnimation) ).outputBlend = 10;
            }
        }

		cursorIndex = selectedIndex;
		selectedItem = component;
		selectedItem.setFocused( true );

        // The height recorded before notifying is compared afterwards, and the animation is reset
        // if a listener changed the row's height.
        int iScrollAnimationValue = 0;
        if( scrollAnimation != null )
        {
            iScrollAnimationValue = selectedItem.getSubtitleView().height;
            scrollAnimation.values[0] = iScrollAnimationValue;
        }
        notifySelectionChanged( flag );
		int iScrollAnimationNewValue;
        if ( scrollAnimation != null && ( iScrollAnimationNewValue = selectedItem.getSubtitleView().height ) != iScrollAnimationValue )
		{
			scrollAnimation.setAll ( iScrollAnimationNewValue );
		}
	}

	public final void addItem( ListRow component )
	{
		items.addElement( component );
		contentLayer.addChild( component.getSubtitleView() );
		if( component.getTitleView() != null )
		{
		iconLayer.addChild( component.getTitleView() );
		}
        // Always true right after an addition, so the highlight becomes visible once the first row
        // is added.
        if( !isEmpty() )
        {
        	focusHolder.setVisible( true );
        }

		// Called on every addition, so itemGroupListener must be non-null here.
		itemGroupListener.onGroupDisposed(this);
		
		if ( firstSelectableIndex == -1 && component.isSelectable() )
			firstSelectableIndex = items.size() - 1;
		
		notifyItemsChanged();
	}

	public final void notifyListenerChanged()
	{
		itemGroupListener.onGroupUpdated( this );
	}

	/**
	 * Everything is released, including the items and listeners vectors, so the group has no rows,
	 * listeners or group listener afterwards.
	 */
	public final void clearItems()
	{
        if( scrollAnimation != null )
        {
            scrollAnimation.cancelled = true;
            scrollAnimation.finished = true;
            scrollAnimation = null;
        }
        contentLayer.clear();
		focusHolder.clear();
		iconLayer.clear();
        scrollTarget = null;
		firstSelectableIndex = -1;
        selectedItem = null;
		cursorIndex = 0;
        firstSelectableIndex = -1;
		rootContainer.clear();
        itemGroupListener = null;
        if( listeners != null && listeners.size() > 0)
        {
            listeners.removeAllElements();
        }
        listeners = null;
		if( items != null && items.size() > 0 )
        {
            items.removeAllElements();
        }
        items = null;
	}

	public final boolean handleInput( KeyState keyState )
	{
		boolean itemProcessed = false;
		// A held key 16 is passed on only once: later pressed events return true unprocessed until
		// an event where the key is neither pressed nor just pressed clears keyHeld.
		if( keyState.isPressed( 16 ) )
		{
			if ( keyHeld ) return true;
			keyHeld = true;
		}
		else if ( keyState.isJustPressed( 16 ) == false ) keyHeld = false;
		
		// Only the row at cursorIndex sees the key, so cursorIndex must be within items whenever
		// items is non-empty.
		if( items.size() > 0 )
		{
			itemProcessed = ( ( ListRow )items.elementAt( cursorIndex ) ).handleKey( keyState );
		}

		if( itemProcessed == true )
		{
			return( true );
		}

		// Currently selected component didn't handle keyset, send it to group's interface controller
		return itemGroupListener.onGroupKey( keyState, this );
	}

	public final int getItemCount()
	{
		return items.size();
	}

	public final ItemGroup getLayer()
	{
		return( rootContainer );
	}

	public final int getCurrentIndex()
	{
		return( cursorIndex );
	}

	/**
	 * The same listener is never registered twice.
	 */
	public final void addListener( StatusListener screen )
	{
		if( !listeners.contains( screen ) )
		{
			listeners.addElement( screen );
		}
	}

	/**
	 * Every listener must implement StatusListener.
	 */
	private void notifySelectionChanged( boolean animated )
	{
		for( int i = 0; i < listeners.size(); i++ )
		{
			( ( StatusListener )listeners.elementAt( i ) ).onStatusChanged( animated );
		}
	}

	public final void notifyItemsChanged()
	{
		for( int i = 0; i < listeners.size(); i++ )
		{
			( ( StatusListener )listeners.elementAt( i ) ).onStatusCleared();
		}
	}
}
