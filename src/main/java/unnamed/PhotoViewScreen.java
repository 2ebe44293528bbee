/*
 * Full-screen photo viewer fed either by an album fetched from the server or by fixed arrays of
 * thumbnail and full-size URLs. In album mode, setActive(true) requests the album when photos are
 * missing or incomplete, onAttach merges the result and shows selectedIndex, and comments are then
 * fetched per photo, with counts cached in commentCounts. Arrow keys move selectedIndex with
 * wrap-around, and a ReloadTask is scheduled on the animator after release. The select key
 * switches to a comment view holding photo info, the comments and an input box whose text is
 * posted as a new comment. Deactivation cancels the album and comment loaders.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoViewScreen extends OverlayScreen implements CallbackListener, Resettable
{

	private static final int ALBUM_VIEW = 0;
	private static final int COMMENT_VIEW = 1;

	private static final int PHOTO_SOURCE = 0;
	private static final int FULLSCREEN_PHOTO_SOURCE = 1;

	private static final Image titleBarImage = TextFormatter.loadImage(
		"/fullscreen-titlebar.png" );

	/**
	 * Height left for the photo once the titled screen's span and the title bar image are taken
	 * off the screen height.
	 */
	private static final int listHeight = SCREEN_HEIGHT
		- TitledScreen.getInstance().getSpan() - titleBarImage.getHeight();
	private static final int listWidth = ORIGIN_X;

	private ScrollableListView commentsPanel;
	/**
	 * Request data
	 */
	private GetPhotoAlbumRequest photoLoader;
	/**
	 * Request data
	 */
	private GetPhotoCommentsRequest commentsLoader;

	/**
	 * Request data
	 */
	private AddCommentRequest2 commentPoster;
	/**
	 * Request data
	 */
	private String photoId;
	/**
	 * Selected photo data
	 */
	private int selectedIndex;
	/**
	 * Selected album data
	 */
	private PhotoAlbumItem album;
	/**
	 * Selected album data
	 */
	private Vector photos;

	/**
	 * One Integer per album photo, -1 meaning its comments have not been counted yet; only the
	 * album constructor fills it.
	 */
	private Vector commentCounts;
	/**
	 * Comment data
	 */
	private Vector comments;
	/**
	 * Album data
	 */
	private int photoCount;

	/**
	 * Control data
	 */
	private int viewMode = ALBUM_VIEW;
	/**
	 * Decides whether photos, album and commentCounts or the URL arrays drive the view; fixed by
	 * the constructor.
	 */
	private int sourceType = PHOTO_SOURCE;

	private static final Image commentIcon = TextFormatter.loadImage(
		"/albumview_comment.png" );

	private PhotoView photoView;

	private AlbumNavigator navBar;

	/**
	 * Cached data
	 */
	private String[] thumbUrls;
	private String[] fullUrls;

	/**
	 * Set to 0 by either arrow key; while it is 0, the first event with key 1 not pressed sets it
	 * back to 1 and schedules the reload.
	 */
	private int pendingDirection = 1;
	private int backPressedFlag = 1;
	/**
	 * The ReloadTask registered with the animator, kept so a further arrow press or leaving the
	 * screen can remove it.
	 */
	private UpdatableEntity pendingAction;
	private TextInputPanel commentInput;

	public PhotoViewScreen( int photoIndex, PhotoAlbumItem albumItem, Vector photos )
	{
		super( true );
		sourceType = PHOTO_SOURCE;
		album = albumItem;
		this.photos = photos;
		photoCount = albumItem.getNumberOfPhotos();
		commentCounts = new Vector();
		// Every slot starts at -1, so each photo's comments are fetched the first time it is
		// shown.
		for( int i = 0; i < photoCount; i++ )
			commentCounts.addElement( new Integer( -1 ) );
		// The screen stays disabled until photos arrive and are shown through setActive or
		// onAttach.
		setEnabled( false );
		navBar = new AlbumNavigator( photoCount > 1 );
	}

	public PhotoViewScreen( String[] thumbUrls, String[] fullUrls )
	{
		super( true );
		sourceType = FULLSCREEN_PHOTO_SOURCE;
		setEnabled( false );
		this.fullUrls = fullUrls;
		this.thumbUrls = thumbUrls;
		photoCount = thumbUrls.length;
		navBar = new AlbumNavigator( photoCount > 1 );
	}

	// Setup
	public final void setPriority( int priority )
	{
		super.setPriority( priority );
		if( navBar != null )
		{
			// Keeps the nav bar three priority steps above the screen.
			navBar.setPriority( priority + 3 );
		}
	}

	/**
	 * Rebuilds the view for selectedIndex. In album mode nothing happens while photos is null or
	 * does not yet hold selectedIndex.
	 */
	public final void showSelectedPhoto()
	{
		if( sourceType == PHOTO_SOURCE )
		{
			// No photos downloaded yet
			if( photos == null || selectedIndex >= photos.size() )
			{
				return;
			}
			PhotoItem pItem = ( PhotoItem )photos.elementAt( selectedIndex );
			String title = Localization.getString( 4 )
				+ " " + ( selectedIndex + 1 )
				+ " " + Localization.getString( 3 )
				+ " " + album.getNumberOfPhotos();

			navBar.open( title );
			// The comment panel is rebuilt on every call, so any old one is disposed and detached
			// first.
			if( commentsPanel != null )
			{
				commentsPanel.dispose();
				removeChild( commentsPanel.itemList.rootContainer );
				commentsPanel = null;
			}

			if( viewMode == ALBUM_VIEW )
			{
				if( photoView != null )
				{
					photoView.setEnabled( true );
				}

				if( photoView == null )
				{
					photoView = new PhotoView( pItem,
						2, this, active, listWidth, listHeight );
					photoView.setAlignment( Graphics.VCENTER | Graphics.HCENTER );
					// Takes half of the span-minus-title-bar difference off the height, shifted
					// left 8 bits like the x and y values used in tick.
					photoView.setSize( photoView.width, photoView.height - (
						(TitledScreen.getInstance().getSpan()
						- titleBarImage.getHeight() ) << 8 ) / 2 );
					photoView.setVisible( true );
					addChild( photoView );
				}
				else
				{
					photoView.setPhotoItem( pItem );
					photoView.onValueChanged( 0 );
				}
				photoId = pItem.getPid();

				int commentCount = ( ( Integer )commentCounts.elementAt( selectedIndex ) ).intValue();
				// A cached count avoids a new request; only -1 triggers a fetch.
				if( commentCount == -1 )
				{
					loadComments();
				}
				else
				{
					navBar.setCount( commentCount );
				}
			}

			if( viewMode == COMMENT_VIEW )
			{
				if( photoView != null )
				{
					photoView.setEnabled( false );
				}

				// In comment view the panel is built afresh: photo info first, then comments if
				// already loaded, then the input box added by addCommentItems.
				commentsPanel = new ScrollableListView(
					layoutManager, getAnimator(), titleBarImage.getHeight() );
				commentsPanel.itemList.rootContainer.setSize( 0, 0 );
				addChild( commentsPanel.itemList.rootContainer );
				InfoForm photoInfo = new InfoForm( this, pItem, album.getAlbumTitle(),
					selectedIndex + 1, album.getNumberOfPhotos() );
				photoInfo.onValueChanged( active
					? 0 : 1 );
				photoId = pItem.getPid();

				commentsPanel.addItem( photoInfo );
				commentsPanel.scrollToSelected();

				if( comments != null )
				{
					addCommentItems();
				}

				int commentCount = ( ( Integer )commentCounts.elementAt( selectedIndex ) ).intValue();
				if( commentCount != -1 )
				{
					navBar.setCount( commentCount );
				}

				// When comments are missing the fetch is issued last, and onAttach adds the items
				// once they arrive.
				if( comments == null )
				{
					loadComments();
				}
			}

		}
		else if( sourceType == FULLSCREEN_PHOTO_SOURCE )
		{
			String title = Localization.getString( 4 )
				+ " " + ( selectedIndex + 1 )
				+ " " + Localization.getString( 3 )
				+ " " + thumbUrls.length;

			navBar.open( title );

			// URL mode has no comments or counts, so only the photo view is created or pointed at
			// the new URLs.
			if( photoView == null )
			{
				photoView = new PhotoView( thumbUrls[ selectedIndex ],
					fullUrls[ selectedIndex ],
					2, this, active, listWidth, listHeight );
				photoView.setAlignment( Graphics.VCENTER | Graphics.HCENTER );
				photoView.setSize( photoView.width, photoView.height - (
					(TitledScreen.getInstance().getSpan()
					- titleBarImage.getHeight() ) << 8 ) / 2 );
				photoView.setVisible( true );
				addChild( photoView );
			}
			else
			{
				photoView.setUrls( thumbUrls[ selectedIndex ], fullUrls[ selectedIndex ] );
				photoView.onValueChanged( 0 );
			}
		}
	}

	private void loadComments()
	{
		// URL mode has no photo IDs, so comments are never requested there.
		if( sourceType == PHOTO_SOURCE )
		{
			commentsLoader = new GetPhotoCommentsRequest( this, photoId );
			SessionHandler.getInstance().submitRequest( commentsLoader );
		}
	}

	// Implementation
	private void setViewMode( int mode )
	{
		// Mode changes are ignored until the album has loaded, since showSelectedPhoto needs
		// photos.
		if( photos != null )
		{
			viewMode = mode;
			showSelectedPhoto();
		}
	}

	// The nav bar stays hidden until the transition has finished.
	public final void startForward()
	{
		if( navBar != null )
		{
			navBar.hide();
		}
		super.startForward();
	}

	protected final void finishTransition()
	{
		super.finishTransition();
		if( navBar != null )
		{
			navBar.show();
		}
	}

	public final void tick()
	{
		super.tick();
		if( navBar != null )
		{
			// Keeps the nav bar centred on the screen's position; ORIGIN_X / 2 is shifted as a
			// whole because / binds tighter than <<.
			navBar.setPosition( x - ( ORIGIN_X / 2 << 8 ),
				y - ( SCREEN_HEIGHT / 2 << 8 ) );
		}
	}

	// Hook functions
	public final void updateSoftkeys()
	{
		if( sourceType == PHOTO_SOURCE )
		{
			// Only album mode shows the extra left label and highlights the nav bar.
			navBar.setHighlighted( true );
			TitledScreen.getInstance().setLabels(
				"",
				Localization.getString( 110 ),
				Localization.getString( 106 ) );
		}
		else if( sourceType == FULLSCREEN_PHOTO_SOURCE )
		{
			navBar.setHighlighted( false );
			TitledScreen.getInstance().setLabels(
				"",
				"",
				Localization.getString( 106 ) );
		}
	}

	public final void onIdle() {}

	public final void handleEvent( KeyState keyState )
	{
		// The nav bar sees every event before the screen's own branches run.
		navBar.handleEvent( keyState );
		if( keyState.isHeld( 8388608 ) )
		{
			// In album view this key closes the screen through notifyListener(false); in comment
			// view it only returns to album view.
			if( viewMode == ALBUM_VIEW )
			{
				keyState.markReleased( 8388608 );
				keyState.update();
				notifyListener( false );
			}
			else if( viewMode == COMMENT_VIEW )
			{
				setViewMode( ALBUM_VIEW );
			}
		}
		else if( keyState.isHeld( 2 ) && photoCount > 1 )
		{
			cancelPending();
			pendingDirection = 0;
			resetComments();
			// Wraps forward, so with 5 photos index 4 becomes 0. Only the title, view state and
			// comments change here, and the full refresh waits for the pending action.
			if( ( selectedIndex + 1 ) >= photoCount )
			{
				selectedIndex = 0;
			}
			else
			{
				selectedIndex += 1;
			}
			if( photos != null )
			{
				String title = Localization.getString( 4 )
					+ " " + ( selectedIndex + 1 )
					+ " " + Localization.getString( 3 )
					+ " " + album.getNumberOfPhotos();
				navBar.open( title );
			}

			if ( photoView != null)
				photoView.onValueChanged( 1 );



			updateSoftkeys();

		}
		else if( !keyState.isPressed( 2 )
			&& backPressedFlag == 0 )
		{
			backPressedFlag = 1;
			startPendingAction();
		}
		else if( keyState.isHeld( 1 ) && photoCount > 1 )
		{
			cancelPending();
			pendingDirection = 0;
			resetComments();
			// Wraps backward, so with 5 photos index 0 becomes 4.
			if( ( selectedIndex - 1 ) < 0 )
			{
				selectedIndex = photoCount - 1;
			}
			else
			{
				selectedIndex -= 1;
			}
			if( photos != null )
			{
				String title = Localization.getString( 4 )
					+ " " + ( selectedIndex + 1 )
					+ " " + Localization.getString( 3 )
					+ " " + album.getNumberOfPhotos();
				navBar.open( title );
			}
			if ( photoView != null)
			photoView.onValueChanged( 1 );



			updateSoftkeys();

		}
		else if( !keyState.isPressed( 1 )
			&& pendingDirection == 0 )
		{
			pendingDirection = 1;
			startPendingAction();
		}
		else if( keyState.isHeld( 16 )
			&& viewMode == ALBUM_VIEW )
		{
			setViewMode( COMMENT_VIEW );
		}
		else if( commentsPanel != null && viewMode == COMMENT_VIEW )
		{
			if( commentsPanel.handleKey( keyState ) )
			{
				return;
			}
			// Reached only when the panel did not consume the key; a comment is posted only from a
			// highlighted input box.
			if( keyState.isHeld( 16 )
				&& commentInput != null && commentInput.isHighlighted() )
			{
				// A post waits until every outstanding album, comment or post request has
				// finished, and the typed text is discarded anyway.
				boolean busy = !( photoLoader == null && commentsLoader == null && commentPoster == null );

				if( !busy )
				{
					String comment = commentInput.getText();
					commentInput.setText( "" );
					if( comment != null && !comment.equals( "" ) )
					{
						// Clearing comments makes the refresh after the post, triggered from
						// onAttach, fetch the list again.
						comments = null;
						commentPoster = new AddCommentRequest2( this, photoId, comment );
						SessionHandler.getInstance().submitRequest( commentPoster );
					}
				}
			}
		}
	}

	public final void onDetach( TimedController request )
	{
		// Clearing the matching field ends the busy state checked before posting.
		if( request == photoLoader )
		{
			photoLoader = null;
		}
		else if( request == commentsLoader )
		{
			commentsLoader = null;
		}
		else if( request == commentPoster )
		{
			commentPoster = null;
		}
	}

	public final void onAttach( TimedController request )
	{
		if( request == photoLoader )
		{
			photoLoader = null;
		}
		else if( request == commentsLoader )
		{
			commentsLoader = null;
		}
		else if( request == commentPoster )
		{
			commentPoster = null;
		}
		// Results are used only when the request reports priority 0; the field has already been
		// cleared either way.
		if( request.getPriority() == 0 )
		{
			if( request instanceof GetPhotoAlbumRequest )
			{
				// Photos are merged by pid, so a repeated response adds no duplicates and photos
				// grows toward the album's total across requests.
				Vector latestPhotos = ( ( GetPhotoAlbumRequest )request ).photos;
				if( photos == null )
				{
					photos = new Vector();
				}
				// Add new elements without duplicates
				for( Enumeration e = latestPhotos.elements(); e.hasMoreElements(); )
				{
					PhotoItem item = ( PhotoItem )e.nextElement();
					boolean add = true;
					for( Enumeration e2 = photos.elements(); e2.hasMoreElements()
						&& add == true; )
					{
						if( ( ( PhotoItem )e2.nextElement() ).getPid().equals( item.getPid() ) )
						{
							add = false;
						}
					}
					if( add == true )
					{
						photos.addElement( item );
					}
				}
				// The title total here is the size of this response, not the album count used
				// elsewhere.
				String title = Localization.getString( 4 )
					+ " " + ( selectedIndex + 1 )
					+ " " + Localization.getString( 3 )
					+ " " + latestPhotos.size();
				navBar.open( title );
				showSelectedPhoto();
			}
			else if( request instanceof GetPhotoCommentsRequest )
			{
				comments = ( ( GetPhotoCommentsRequest )request ).comments;
				navBar.setCount( comments.size() );
				// Stored at the current selectedIndex; navigation cancels commentsLoader through
				// resetComments, so a response arriving later normally belongs to that photo.
				commentCounts.setElementAt( new Integer( comments.size() ), selectedIndex );
				if( viewMode == COMMENT_VIEW )
				{
					addCommentItems();
				}
			}
			else if( request instanceof AddCommentRequest2 )
			{
				showSelectedPhoto();
			}
		}
	}

	private void addCommentItems()
	{
		if( viewMode == COMMENT_VIEW && commentsPanel != null
			&& comments != null && photos != null )
		{
			for( Enumeration e = comments.elements(); e.hasMoreElements(); )
			{
				PhotoComment pc = ( PhotoComment )e.nextElement();
				// Comments by the photo's owner become CommentItems and all others CommentBubbles.
				if( ( ( PhotoItem )photos.elementAt( selectedIndex ) ).getOwner().equals( pc.getFrom() ) )
				{
					commentsPanel.addItem( new CommentItem( pc,
						SessionHandler.getInstance().getServerTime(), active ) );
				}
				else
				{
					commentsPanel.addItem( new CommentBubble( pc,
						active, SessionHandler.getInstance().getServerTime() ) );
				}
			}
			commentInput = new TextInputPanel( listWidth,
				Localization.getString( 23 ),
				Localization.getString( 20 ),
				1024,
				UiConfig.bodyFont,
				UiConfig.smallFont,
				3 );

			int listSize = commentsPanel.getContentHeight();
			int inputSize = commentInput.getSpan();
			// With content height 300 and input span 60, a 240-high EmptyComponent goes in before
			// the input; when the input is at least as tall, no spacer is added.
			int spare = listSize - inputSize;
			if( commentsPanel.getContentHeight() > 0 && spare > 0 )
			{
				commentsPanel.addItem( new EmptyComponent( spare ) );
			}
			commentInput.setStatusBar( TitledScreen.getInstance(),
				Localization.getString( 110 ) );
			commentsPanel.addItem( commentInput );
			commentsPanel.scrollToEnd();
		}
	}

	public final void reset2()
	{ }

	public final void setHighlighted( boolean highlighted ) {}

	public final void setActive( boolean nowActive )
	{
		super.setActive( nowActive );
		if( nowActive )
		{
			if( photoView != null )
			{
				photoView.onValueChanged( 0 );
			}
			else if( commentsPanel != null )
			{
				for( int i = 0; i < commentsPanel.getItemCount(); i++ )
				{
					Component child = commentsPanel.getItem( i );
					if( child instanceof ValueListener )
					{
						( ( ValueListener )child ).onValueChanged( 0 );
					}
				}
			}

			// Refetches when photos is null or its size differs from the album's count, for
			// example 8 of 10 loaded; otherwise the held data is simply shown.
			if( sourceType == PHOTO_SOURCE
				&& ( photos == null
				|| ( album != null
				&& photos.size()
				!= album.getNumberOfPhotos() ) ) ) // we don't have photos yet
			{
				photoLoader = new GetPhotoAlbumRequest( this, album );
				SessionHandler.getInstance().submitRequest( photoLoader );
			}
			else if( thumbUrls != null && sourceType == FULLSCREEN_PHOTO_SOURCE
				|| photos != null && sourceType == PHOTO_SOURCE ) // we have photos already
			{
				showSelectedPhoto();
			}
		}
		else
		{
			// Only the loaders are cancelled here; a comment post in flight is left running.
			if( photoLoader != null )
			{
				SessionHandler.getInstance().cancelRequest( photoLoader );
				photoLoader = null;
			}
			if( commentsLoader != null )
			{
				SessionHandler.getInstance().cancelRequest( commentsLoader );
				commentsLoader = null;
			}
		}
	}

	private void startPendingAction()
	{
		cancelPending();
		// Any earlier reload is removed first, so at most one ReloadTask is queued.
		pendingAction = getAnimator().addAffector( new ReloadTask( this ) );
	}

	private void cancelPending()
	{
		if( pendingAction != null )
		{
			// The task is made visible before the animator drops it.
			pendingAction.setVisible( true );
			getAnimator().removeAffector( pendingAction );
			pendingAction = null;
		}

		if ( photoView != null)
			photoView.onValueChanged( 1 );
	}

	private void resetComments()
	{
		comments = null;
		if( commentsLoader != null )
		{
			SessionHandler.getInstance().cancelRequest( commentsLoader );
			commentsLoader = null;
		}
	}

	public final void startBackward()
	{
		// Removes a queued reload before the backward transition begins.
		cancelPending();
		super.startBackward();
	}
}
