/*
 * Base for a content-handler server. invocationRequestNotify starts a BackgroundRunner with this
 * handler, and processRequests drains pending invocations without waiting. Each invocation goes to
 * the subclass's handleRequest and is finished with OK or CANCELLED. ResultCallback listeners
 * receive events through notifyListeners, and dispatchInvocation sends an outgoing invocation
 * through the registry named by targetName, returning success as a boolean.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;

public abstract class InvocationHandlerBase
  implements RequestListener
{
  String targetName = "";
  ContentHandlerServer contentServer = null;
  public Vector listeners = new Vector();
  
  InvocationHandlerBase() {}
  
  protected final void notifyListeners(int event, String[] args)
  {
    for (int i = 0; i < this.listeners.size(); i++) {
      ((ResultCallback)this.listeners.elementAt(i)).onResult(event, args);
    }
  }
  
  public final synchronized boolean processRequests()
  {
    // With no server registered nothing is processed and false is returned.
    if (this.contentServer == null) {
      return false;
    }
    boolean handled = false;
    // getRequest(false) does not block, so the loop ends as soon as the queue is empty.
    for (Invocation invocation = this.contentServer.getRequest(false); invocation != null; invocation = this.contentServer.getRequest(false))
    {
      String url = invocation.getURL();
      invocation.getAction();
      String type = invocation.getType();
      String[] args = invocation.getArgs();
      invocation.getInvokingAppName();
      int status = Invocation.OK;
      try
      {
        String[] resultArgs = handleRequest(url, type, args);
        invocation.getResponseRequired();
        // Result arguments are attached only when the invoker asked for a response.
        if (invocation.getResponseRequired()) {
          invocation.setArgs(resultArgs);
        }
      }
      catch (Throwable e)
      {
        // Any throwable from handleRequest, errors included, finishes the invocation as CANCELLED
        // instead of leaving it unanswered.
        status = Invocation.CANCELLED;
      }
      this.contentServer.finish(invocation, status);
      // handled becomes true once at least one invocation has been finished.
      handled = true;
    }
    return handled;
  }
  
  public void invocationRequestNotify(ContentHandlerServer server)
  {
    new BackgroundRunner(this).start();
  }
  
  protected abstract String[] handleRequest(String url, String type, String[] args);
  
  protected final boolean dispatchInvocation(Invocation request)
  {
    Invocation invocation = request;
    try
    {
      // Every exception from lookup or invoke collapses to false, so callers cannot tell failure
      // causes apart.
      Registry.getRegistry(this.targetName).invoke(invocation);
      return true;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
    catch (NullPointerException e)
    {
      return false;
    }
    catch (ContentHandlerException e)
    {
      return false;
    }
    catch (SecurityException e)
    {
      return false;
    }
    catch (IOException e)
    {
      return false;
    }
    catch (Throwable e) {}
    return false;
  }
}
