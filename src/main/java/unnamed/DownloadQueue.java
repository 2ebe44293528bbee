package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/*
 * A class for downloading data from the network.
 *
 * It keeps the queue of pending requests, starts the worker threads and
 * passes the downloaded data to the callbacks registered for each url.
 */
public final class DownloadQueue {	 
    private static DownloadQueue instance = null;
    
    // url -> Vector of callbacks, so more requests for the same url can wait
    private Hashtable callbacks = new Hashtable();
    long timestamp;
    
    Vector queue = new Vector(3);
    Vector waiting = new Vector(3);
    Vector listeners = new Vector();
    
    private Vector workers = new Vector(3);
    
    private boolean running = true;
    boolean started = false;
    
    private boolean busy = false;
    
    /**
     * Creates the queue on first call; construction starts the worker threads.
     */
    public static DownloadQueue getInstance() {
    	if (instance == null) {
    		instance = new DownloadQueue();
    	}
    	return instance;
    }
    
    /**
     * Starts one ResourceLoaderThread and two NetworkThreads; started prevents a second start.
     */
    public DownloadQueue() {
    	startWorkers(2);
    }
    
    // Start a specified number of worker threads.
    private void startWorkers(int numWorkers) {
    	if (!this.started) {
    		this.started = true;
    		new ResourceLoaderThread(this).start();
    		// Runs numWorkers times: for 2, with 1 and then 0.
    		while (--numWorkers >= 0) {
    			NetworkThread worker = new NetworkThread(this);
    			new Thread(worker).start();
    			workers.addElement(worker);
    		}
    	}
    }

    /**
     * A url already queued is moved to the end. A new url gets a callback list and a queue entry.
     * A url that has callbacks but is not queued only gains a callback, so one download serves
     * every caller.
     */
    public final synchronized void requestDownload(String uri, byte[] postBody, int dataType, DataCallback2 callback) {
        for (int i = 0; i < queue.size(); i++) {
            if (uri.equals(((PendingRequest)queue.elementAt(i)).url)) {
                queue.removeElementAt(i);
                insertSorted(new PendingRequest(uri, running), queue);
            } 
    	}
        if (!callbacks.containsKey(uri)){
            Vector addCallbacks = new Vector(1);
    		callbacks.put(uri, addCallbacks);
            insertSorted(new PendingRequest(uri, running), queue);
    	}
        final String key = uri;
        final DataCallback2 cb = callback;
        if (cb != null && callbacks.containsKey(key)) {
        	((Vector)callbacks.get(key)).addElement(cb);
        }

        signal();

    }

   /**
    * Removes pending queue entries; the callbacks of a url that was still queued go with them.
    */
   public final synchronized void cancel(String uri) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (uri.equals(((PendingRequest) queue.elementAt(i)).url)) {
                queue.removeElementAt(i);
                callbacks.remove(uri);
            }
        }
    }

    static void insertSorted(PendingRequest item, Vector queue) {
    	int last = queue.size();
    	if (--last >= 0) {
    		queue.elementAt(last);
    	}
    	// the position check never triggers, so new items always go to the end
		if (queue.size() != 0 && last != queue.size() - 1) {
    		queue.insertElementAt(item, last + 1);
    		return;
    	}
		queue.addElement(item);
	}
    

    /**
     * Removes and returns the head, or null when empty. It locks this object, not the vector
     * passed in.
     */
    synchronized Object poll(Vector queue) {
        if (queue.isEmpty()) {
            return null;
        } else {
            Object taskRequest = queue.elementAt(0);
            queue.removeElementAt(0);
            return taskRequest;
        }
    }
    

    synchronized void signal() {
    	notifyAll();
    	busy = false;
    }
    
    /**
     * Blocks only while busy is set, then claims busy. An interrupt is printed and the caller
     * continues anyway.
     */
    synchronized void await() {
		if (busy) {
			try {
				wait();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		busy = true;
	}
   

    /**
     * Type 0 means success; any other value is an error code. The callbacks are removed before
     * being called, so a callback that requests the same url again starts a fresh download.
     */
    static void deliverResult(DownloadQueue queue, 
    			String url, byte[] data, int type, String responseString) {    		
            if (type == 0) {
            	Logger.log("Downloaded: " + url + "  MIME: " + responseString, Logger.RESOURCE);
            } else {
            	Logger.log("Error downloading: " + url + "  Error code: " + type, Logger.RESOURCE);
            }
                Vector callbacksS;
                synchronized (queue) {
                    callbacksS = (Vector)queue.callbacks.remove(url);
                }
                if (callbacksS != null) {
                	for (int i = 0; i < callbacksS.size(); i++) {
                    	((DataCallback2)callbacksS.elementAt(i)).onData(url, data, type);
                    }
                }

        }
}
