/*
 * Sends one hide-poke API call for a single user id, then turns the XML reply into errorCode and
 * reports back. start builds the argument table, calls callMethod, and accepts only a reply named
 * pokes_hide_response; the callback's onAttach runs whatever the outcome.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Hides the poke from the given user.
 */
public final class RemovePokeRequest
    extends ApiRequest
{
  /**
   * The user id whose poke is hidden.
   */
  private String userId = "";


  public RemovePokeRequest(CallbackListener callback, String userId)
  {
    this.callback = callback;
    this.userId = userId;
  }

  public final void start()
  {
    Hashtable args = new Hashtable();
    args.put("method", "facebook.pokes.hide");
    args.put("uid", this.userId);

    XmlNode response = new XmlNode();

    this.errorCode = callMethod(args, response);
    if ((this.errorCode == 0) &&
        response.getName().equalsIgnoreCase("pokes_hide_response"))
    {
      // An empty reply text with the right name leaves errorCode at 0.
      if (response.getText().length() != 0)
      {
        // Assume failure until the text parses to exactly 1, so "0" or non-numeric text leaves
        // errorCode at 1.
        this.errorCode = 1;
        
        try
        {
          // -Did the poke get hidden?
          if (Integer.parseInt(response.getText()) == 1)
          {
            // -Good. Execution was successful
            this.errorCode = 0;
          }
        }
        catch (NumberFormatException nfe)
        {
          Logger2.error("FbRemovePokeRequest::runRequest(): " + 
              nfe.toString());
        }
      }
    }
    else
    {
      Logger2.error("FbRemovePokeRequest::runRequest(): CallMethod failed?" +
                        " Status code: " + this.errorCode);
    }
    if (this.callback != null)
    {
      this.callback.onAttach(this);
    }
  }

}
