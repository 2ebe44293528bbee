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
  
  protected final void notifyListeners(int paramInt, String[] paramArrayOfString)
  {
    for (int i = 0; i < this.listeners.size(); i++) {
      ((ResultCallback)this.listeners.elementAt(i)).onResult(paramInt, paramArrayOfString);
    }
  }
  
  public final synchronized boolean processRequests()
  {
    if (this.contentServer == null) {
      return false;
    }
    boolean bool = false;
    for (Invocation localInvocation = this.contentServer.getRequest(false); localInvocation != null; localInvocation = this.contentServer.getRequest(false))
    {
      String str1 = localInvocation.getURL();
      localInvocation.getAction();
      String str2 = localInvocation.getType();
      String[] arrayOfString = localInvocation.getArgs();
      localInvocation.getInvokingAppName();
      int status = Invocation.OK;
      try
      {
        String[] resultArgs = handleRequest(str1, str2, arrayOfString);
        localInvocation.getResponseRequired();
        if (localInvocation.getResponseRequired()) {
          localInvocation.setArgs(resultArgs);
        }
      }
      catch (Throwable localThrowable)
      {
        status = Invocation.CANCELLED;
      }
      this.contentServer.finish(localInvocation, status);
      bool = true;
    }
    return bool;
  }
  
  public void invocationRequestNotify(ContentHandlerServer paramContentHandlerServer)
  {
    new BackgroundRunner(this).start();
  }
  
  protected abstract String[] handleRequest(String paramString1, String paramString2, String[] paramArrayOfString);
  
  protected final boolean dispatchInvocation(Invocation paramInvocation)
  {
    Invocation localInvocation = paramInvocation;
    try
    {
      Registry.getRegistry(this.targetName).invoke(localInvocation);
      return true;
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      return false;
    }
    catch (NullPointerException localNullPointerException)
    {
      return false;
    }
    catch (ContentHandlerException localContentHandlerException)
    {
      return false;
    }
    catch (SecurityException localSecurityException)
    {
      return false;
    }
    catch (IOException localIOException)
    {
      return false;
    }
    catch (Throwable localThrowable) {}
    return false;
  }
}
