package unnamed;

import java.util.Vector;

/**
 * A list of Components with a cursor. rootContainer layers icons, then the focus highlight, then
 * content, in that child order.
 */
public final class SelectableItemGroup implements ItemContainer
{ 

	public ContainerGroup rootContainer;

	private Vector listeners;

	public Vector items;

    ContainerGroup focusHolder;
    StretchBitmapSprite scrollTarget;

	public ContainerGroup iconLayer;
	public ContainerGroup contentLayer;

	public int cursorIndex;
	/**
	 * -1 means that no focusable item has been added yet. The field starts at 0 and becomes -1
	 * only in clearItems, and addItem updates it only from -1.
	 */
	public int firstSelectableIndex;
	public Component selectedItem;
	public boolean wrapAround;

	public ItemGroupListener itemGroupListener;

    AffectorManager pointerScroller = null;
    private SmoothedIntArray scrollAnimation = null;
	private boolean keyHeld = false;

    public SelectableItemGroup( AffectorManager pointerScroller )
    {
       this( new ItemSpacingLayout(), pointerScroller );
    }

	public SelectableItemGroup( ItemGroupListener group, AffectorManager pointerScroller )
	{
       this.pointerScroller = pointerScroller;
		items = new Vector();

		rootContainer = new ContainerGroup();
        focusHolder = new ContainerGroup();
        focusHolder.setEnabled( false );
		iconLayer = new ContainerGroup();
		contentLayer = new ContainerGroup();
		listeners = new Vector();
		itemGroupListener = group;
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
	 * SelectionSyncer is created once and registered with pointerScroller when there is one.
	 */
	public final void setStyle( StretchBitmapSprite style )
	{
        scrollTarget = style;
        focusHolder.clearChildren();
		if( style == null )
		{
			if( scrollAnimation != null )
			{
                scrollAnimation.setVisible( true );
                scrollAnimation.setActive( true );
                scrollAnimation = null;
			}
			return;
		}
		focusHolder.addChild( style );
		if( cursorIndex >= 0 && selectedItem != null )
		{
			setItemEnabled( cursorIndex, true );
		}
        if( scrollTarget != null && scrollAnimation == null )
        {
            scrollAnimation = new SelectionSyncer( this );
            if( selectedItem != null )
            {
            	scrollAnimation.setValue( selectedItem.getRoot().height );
            }

            ( ( SmoothedIntArray )(scrollAnimation)).rate = 10;
            if ( pointerScroller != null ) pointerScroller.addAffector( scrollAnimation );
        }
        
	}

	public final Component getItem( int i )
	{
		return( ( Component )items.elementAt( i ) );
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
			if( ( ( Component )items.elementAt( i ) ).isFocusable() )
			{
				return( true );
			}
		}
		return( false );
	}

	/**
	 * Moves the cursor to the next focusable item and returns true. It returns false when the list
	 * is empty, when no other focusable item exists, or when the end is reached without
	 * wrapAround. flag is true only after wrapping, which makes the highlight jump. For example, 4
	 * items with the cursor at 3 and wrapAround on go to 0 with flag true.
	 */
	public final boolean isScrollable()
	{
		if( isEmpty() )
		{
			return( false );
		}
		boolean wrapAround = this.wrapAround;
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
			// Stops after one full loop, so a list with a single focusable item cannot spin
			// forever.
			if( count == cursorIndex )
			{
				return( false ); 
			}
		}
		while( !( ( Component )items.elementAt( count ) ).isFocusable() );
		setItemEnabled( count, flag );//selectItem
		return( true );
	}

	/**
	 * Works like isScrollable but moves backward, wrapping from 0 to the last item.
	 */
	public final boolean isFocused()
	{
		if( isEmpty() )
		{
			return( false );
		}
		boolean wrapAround = this.wrapAround;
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
		while( !( ( Component )items.elementAt( count ) ).isFocusable() );
		setItemEnabled( count, flag );//selectItem
		return( true );
	}

	public final void reset()
	{
        setStyle( ( StretchBitmapSprite )null );
		cursorIndex = 0;
		if( selectedItem != null )
		{
			selectedItem.setHighlighted( false );
		}
		selectedItem = null;
		notifySelectionChanged( true );
	}

	public final void selectIfPresent( Component component )
	{
		if( items.contains( component ) )
		{
			int selectedIndex = items.indexOf( component );
			setItemEnabled( selectedIndex, true );
		}
	}

	/**
	 * Out-of-range indices are ignored, and reselecting the current item only re-highlights it. A
	 * true flag uses a fast rate of 64 and resizes the highlight at once, while false uses a slow
	 * rate of 10.
	 */
	public final void setItemEnabled( int selectedIndex, boolean flag )
	{
		if( selectedIndex < 0 || selectedIndex >= items.size() )
		{
			return;
		}
		Component component = ( Component )items.elementAt( selectedIndex );
		if( component == selectedItem )
		{
			selectedItem.setHighlighted( true );
			return;
		}
		if( selectedItem != null )
		{
			selectedItem.setHighlighted( false );
		}
        if( scrollAnimation != null )
        {
            if( flag )
            {
                ( ( SmoothedIntArray )(scrollAnimation) ).rate = 64;
            	scrollAnimation.setValue ( component.getRoot().height );
                if( scrollTarget != null )
                {
                    scrollTarget.setSize( scrollTarget.width, component.getRoot().height );
                }
            }
            else
            {
                ( ( SmoothedIntArray )(scrollAnimation) ).rate = 10;
            }
        }

		cursorIndex = selectedIndex;
		selectedItem = component;
		selectedItem.setHighlighted( true );

        int iScrollAnimationValue = 0;
        if( scrollAnimation != null )
        {
            iScrollAnimationValue = selectedItem.getRoot().height;
            scrollAnimation.currentValues[0] = iScrollAnimationValue;
        }
        // Listeners may change the item's height, so the animation target is updated afterward if
        // the height differs.
        notifySelectionChanged( flag );
		int iScrollAnimationNewValue;
        if ( scrollAnimation != null && ( iScrollAnimationNewValue = selectedItem.getRoot().height ) != iScrollAnimationValue )
		{
			scrollAnimation.setValue ( iScrollAnimationNewValue );
		}
	}

	/**
	 * itemGroupListener must be set. After clearItems the group cannot be reused, because items,
	 * listeners and the listener are all null.
	 */
	public final void addItem( Component component )
	{
		items.addElement( component );
		contentLayer.addChild( component.getRoot() );
		if( component.getContent() != null )
		{
		iconLayer.addChild( component.getContent() );
		}
        if( !isEmpty() )
        {
        	focusHolder.setEnabled( true );
        }

		itemGroupListener.onGroupDisposed(this);
		
		if ( firstSelectableIndex == -1 && component.isFocusable() )
			firstSelectableIndex = items.size() - 1;
		
		notifyItemsChanged();
	}

	public final void notifyListenerChanged()
	{
		itemGroupListener.onGroupUpdated( this );
	}

	public final void clearItems()
	{
        if( scrollAnimation != null )
        {
            scrollAnimation.setVisible( true );
            scrollAnimation.setActive( true );
            scrollAnimation = null;
        }
        contentLayer.clearChildren();
		focusHolder.clearChildren();
		iconLayer.clearChildren();
        scrollTarget = null;
		firstSelectableIndex = -1;
        selectedItem = null;
		cursorIndex = 0;
        firstSelectableIndex = -1;
		rootContainer.clearChildren();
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
		// Key 16 acts once per hold: later held events are swallowed until the key is no longer
		// pressed.
		if( keyState.isHeld( 16 ) )
		{
			if ( keyHeld ) return true;
			keyHeld = true;
		}
		else if ( keyState.isPressed( 16 ) == false ) keyHeld = false;
		
		// cursorIndex must be a valid index whenever items is non-empty.
		if( items.size() > 0 )
		{
			itemProcessed = ( ( Component )items.elementAt( cursorIndex ) ).handleInput( keyState );
		}

		if( itemProcessed == true )
		{
			return( true );
		}

		// Currently selected component didn't handle keyset, send it to group's interface controller
		return itemGroupListener.onGroupKey( keyState, this );
	}

	/**
	 * Returns the number of items.
	 */
	public final int getFocusIndex()
	{
		return items.size();
	}

	public final ContainerGroup getLayer()
	{
		return( rootContainer );
	}

	/**
	 * Returns the cursor index, not the number of items.
	 */
	public final int getItemCount()
	{
		return( cursorIndex );
	}

	public final void addListener( Resettable screen )
	{
		if( !listeners.contains( screen ) )
		{
			listeners.addElement( screen );
		}
	}

	/**
	 * Every listener must implement Resettable.
	 */
	private void notifySelectionChanged( boolean animated )
	{
		for( int i = 0; i < listeners.size(); i++ )
		{
			( ( Resettable )listeners.elementAt( i ) ).setHighlighted( animated );
		}
	}

	public final void notifyItemsChanged()
	{
		for( int i = 0; i < listeners.size(); i++ )
		{
			( ( Resettable )listeners.elementAt( i ) ).reset2();
		}
	}
}
