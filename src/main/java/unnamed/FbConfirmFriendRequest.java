/*
 * Sends a friend-confirm API call carrying uid and confirm, adding limited only when it equals "1"
 * ignoring case, and then checks the reply. errorCode starts as callMethod's result. It turns to 1
 * when the call succeeded and a friends_confirm_response node has non-empty text that does not
 * parse to 1. The listener's onAttach is called whenever a listener is set.
 */
package unnamed;

import java.util.Hashtable;

public final class FbConfirmFriendRequest extends ApiRequest
{

	private String uid = "";
	private String confirm = "";
	private String limited = "";

	public FbConfirmFriendRequest( CallbackListener listener, String uid, String confirm, String limited )
	{
		super.callback = listener;
		this.uid = uid;
		this.confirm = confirm;
		this.limited = limited;
	}

	public final void start()
	{
		XmlNode response = null;

		Hashtable hashtable = new Hashtable();
		hashtable.put( "method", "facebook.friends.confirm" );
		hashtable.put( "uid", uid );
		hashtable.put( "confirm", confirm );

		if ( limited.equalsIgnoreCase("1"))
		{
			hashtable.put( "limited", limited );
		}

		response = new XmlNode();

		super.errorCode = callMethod( hashtable, response );

		if( super.errorCode == 0 )
		{
			if( response.getName().equalsIgnoreCase( "friends_confirm_response" ) )
			{
				if( response.getText().length() > 0 )
				{
					// Once there is text, failure is assumed and only a parsed value of 1 clears
					// it, so "2" or unparsable text leaves errorCode at 1.
					super.errorCode = 1;

					try
					{
						int result = Integer.parseInt( response.getText() );
						if( result == 1 )
						{
							super.errorCode = 0;
						}
					}
							catch (NumberFormatException e)
							{
								Logger2.error( "FbRespondToFriendRequestRequest::runRequest(): " + e.toString() );
							}
						}
					}
				}

				// Runs on success and failure alike, so the listener has to check errorCode for
				// the outcome.
				if( super.callback != null )
				{
					super.callback.onAttach( this );
				}
			}
}
