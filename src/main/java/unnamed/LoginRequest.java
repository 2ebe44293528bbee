/*
 * Logs in with an email and password through facebook.auth.login over HTTPS and keeps the returned
 * user id, session key, secret and expiry. start signs and posts the form, then passes the
 * reply to XmlParser with this object as its listener. onResponse picks the field the next value
 * belongs to, onError stores that value and onText clears the choice. The outcome ends up in
 * progress, and the listener is always told when start ends.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LoginRequest extends ApiRequest implements StatusListener2
{
  private String email = "";
  private String password = "";
  private boolean inResponse = false;
  private String currentKey = "";
  public String userId = "";
  public String sessionKey = "";
  public String secret = "";
  public int expires = 0;
  
  public LoginRequest(String email, String password, TaskListener aListener)
  {
    this.email = email;
    this.password = password;
    listener = aListener;
    // 2003 remains the result when a reply parses without an auth_login_response element or an
    // error code.
    progress = 2003;
  }
  
  public final void start()
  {
    Hashtable params = new Hashtable();
    params.put("method", "facebook.auth.login");
    params.put("api_key", "YOUR_API_KEY");
    params.put("email", TextCodec.utf8Encode(email));
    params.put("password", TextCodec.utf8Encode(password));
    params.put("v", "1.0");
    // The signature covers every parameter added so far, so sig is put in only after it is
    // computed.
    String sig = Api.getInstance().generateSignature(params, "YOUR_API_SECRET");
    params.put("sig", sig);
    HttpConnection httpConn = null;
    ByteArrayInputStream bais = null;
    byte[] response = null;
    try
    {
      httpConn = (HttpConnection)Connector.open("https://api.facebook.com/restserver.php", 3, true);
      
      this.response = new HttpMultipartRequest(httpConn);
      this.response.preparePostData(params, true);
      // This local response array shadows the HttpMultipartRequest field of the same name, and it stays
      // null when any exception is thrown.
      response = this.response.send2();
    }
    catch (IllegalArgumentException ex) {}catch (ConnectionNotFoundException ex) {}catch (IOException ex) {}catch (SecurityException ex) {}catch (Exception ex) {}finally
    {
      if (httpConn != null) {
        try
        {
          ((Connection)httpConn).close();
        }
        catch (IOException ex2) {}
      }
    }
    // No reply gives 2004 when the request was cancelled and 2002 otherwise; a reply that fails to
    // parse gives 2001.
    if (response == null)
    {
      if (cancelled) {
        progress = 2004;
      } else {
        progress = 2002;
      }
    }
    else
    {
      bais = new ByteArrayInputStream(response);
      try
      {
        XmlParser.getInstance().parse(bais, this);
        if (inResponse) {
          progress = 0;
        }
      }
      catch (Exception ex) {
        progress = 2001;
      }
    }
    if (listener != null) {
      listener.onComplete(this);
    }
  }
  
  public final void onConnected() {}
  
  public final void onClose() {}
  
  public final void onResponse(String aName, Hashtable aAttributes)
  {
    if (aName.equalsIgnoreCase("auth_login_response")) {
      // Fields are captured only after the auth_login_response element has been seen, except
      // error_code, which is recognised anywhere.
      inResponse = true;
    } else if ((inResponse) && (aName.equalsIgnoreCase("session_key"))) {
      currentKey = "session_key";
    } else if ((inResponse) && (aName.equalsIgnoreCase("uid"))) {
      currentKey = "uid";
    } else if ((inResponse) && (aName.equalsIgnoreCase("secret"))) {
      currentKey = "secret";
    } else if ((inResponse) && (aName.equalsIgnoreCase("expires"))) {
      currentKey = "expires";
    } else if (aName.equalsIgnoreCase("error_code")) {
      currentKey = "error_code";
    }
  }
  
  public final void onError(String err)
  {
    if ((inResponse) && (currentKey.equals("session_key")))
    {
      sessionKey = err;
    }
    else if ((inResponse) && (currentKey.equalsIgnoreCase("uid")))
    {
      userId = err;
    }
    else if ((inResponse) && (currentKey.equalsIgnoreCase("secret")))
    {
      secret = err;
    }
    else if ((inResponse) && (currentKey.equalsIgnoreCase("expires")))
    {
      try
      {
        expires = Integer.parseInt(err);
      }
      catch (NumberFormatException e) {}
    }
    else if (currentKey.equals("error_code"))
    {
      try
      {
        // A numeric error code replaces progress; text that is not a number leaves progress
        // unchanged.
        progress = Integer.parseInt(err);
      }
      catch (NumberFormatException e) {}
    }
  }
  
  public final void onText(String text)
  {
    // Only a name equal to the current key, ignoring case, clears it.
    if (currentKey.equalsIgnoreCase(text)) {
      currentKey = "";
    }
  }
}
