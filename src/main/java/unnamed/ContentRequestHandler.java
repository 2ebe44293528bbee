/*
 * Serves incoming content-handler invocations and sends outgoing ones. When the server signals
 * pending requests, each one is pulled without blocking, passed to the subclass's handleRequest,
 * and finished as OK or CANCELLED. dispatchInvocation sends outgoing invocations through the
 * registry named by registryId, and notifyListeners passes results to every entry in listeners.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;

public abstract class ContentRequestHandler implements RequestListener {
    String registryId = "";
    ContentHandlerServer server = null;
    /**
     * Every element must be a ResultListener2, because notifyListeners casts each one.
     */
    public Vector listeners = new Vector();

    ContentRequestHandler() {}

    public void invocationRequestNotify(ContentHandlerServer cs) {
        this.processRequests();
    }

    protected abstract String[] handleRequest(String url, String type, String[] args);

    protected final void notifyListeners(int resultCode, String[] result) {
        for(int i = 0; i < this.listeners.size(); ++i) {
            ((ResultListener2)this.listeners.elementAt(i)).onResult(resultCode, result);
        }

    }

    /**
     * Returns false when no server is set, and true when at least one request was taken and
     * finished during this call.
     */
    public final boolean processRequests() {
        if (this.server == null) {
            return false;
        }
        boolean hasActiveRequests = false;

        // getRequest(false) returns null once the queue is empty, which ends the drain instead of
        // waiting for more requests.
        for(Invocation request = this.server.getRequest(false); request != null; request = this.server.getRequest(false)) {
            String url = request.getURL();
            request.getAction();
            String type = request.getType();
            String[] args = request.getArgs();
            request.getInvokingAppName();

            // Exceptions from handleRequest are caught; the request still reaches finish,
            // with status Invocation.CANCELLED instead of Invocation.OK.
            int status = Invocation.OK;
            try {
                String[] result = this.handleRequest(url, type, args);
                request.getResponseRequired();
                if (request.getResponseRequired()) {
                    // When a response is required, the strings returned by handleRequest
                    // become its arguments.
                    request.setArgs(result);
                }
            } catch (Exception e) {
                status = Invocation.CANCELLED;
            }

            // Every request taken is finished, whether handleRequest returned or threw, so none is
            // left pending.
            this.server.finish(request, status);
            hasActiveRequests = true;
        }

        return hasActiveRequests;
    }
    /**
     * Returns true only when invoke returns normally. The five listed exception types are
     * swallowed and yield false; any other exception propagates to the caller.
     */
    protected final boolean dispatchInvocation(Invocation invocation) {
        boolean success = false;

        try {
            Registry.getRegistry(this.registryId).invoke(invocation);
            success = true;
        } catch (IllegalArgumentException e) {
            ;
        } catch (NullPointerException e) {
            ;
        } catch (ContentHandlerException e) {
            ;
        } catch (SecurityException e) {
            ;
        } catch (IOException e) {
            ;
        }

        return success;
    }
}
