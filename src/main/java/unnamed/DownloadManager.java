/*
 * Queues downloads by url and hands each result to the listeners registered for that url. Requests
 * move through pendingDownloads, activeDownloads and finishedDownloads as NamedFlag entries, while
 * callbacks maps each url to its Vector of listeners. The worker threads started in the
 * constructor take work from these queues. enqueue calls release to wake threads blocked in
 * acquire, and onDownloaded takes a url's listeners out of callbacks and calls each of them with
 * the data or error code.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DownloadManager
{
  private static DownloadManager instance;
  Vector pendingDownloads;
  Vector activeDownloads;
  Vector finishedDownloads;
  private Hashtable callbacks;
  private Vector workers;
  long delay;
  /**
   * Copied into each NamedFlag when it is queued, so changing it affects only requests queued
   * afterwards.
   */
  public boolean forceReload;
  /**
   * Set on the first startWorkers call, so the threads are started at most once per instance.
   */
  boolean started;
  private boolean busy;
  private String log = "";
  public String apiUrl = "";
  public String sessionKey = "";

  public DownloadManager()
  {
    this.pendingDownloads = new Vector(3);
    this.activeDownloads = new Vector(3);
    this.finishedDownloads = new Vector();
    this.callbacks = new Hashtable();
    this.workers = new Vector(3);
    this.forceReload = true;
    startWorkers(2);
  }

  public static DownloadManager getInstance()
  {
    if (instance == null)
      instance = new DownloadManager();
    return instance;
  }

  private void startWorkers(int count)
  {
    if (!this.started) {
      this.started = true;

      new LoadWorker(this).start();

      // The pre-decrement runs the body exactly count times: for 2 it runs with count 1 and then
      // 0, giving two network threads besides the single LoadWorker.
      while (--count >= 0) {
        Vector workerList = this.workers;
        NetworkThread networkFetchTask = new NetworkThread(this);
        new Thread(networkFetchTask).start();
        workerList.addElement(networkFetchTask);
      }
    }
  }

  public final void download(String url, ImageDataListener imageDataListener)
  {
    // Passes no data and flags 0; a null listener still queues the url but registers no callback.
    enqueue(url, null, 0, imageDataListener);
  }

  private synchronized void enqueue(String url, byte[] data, int flags, ImageDataListener listener)
  {
    // A url that is already pending is moved to the end of the queue.
    for (int i = 0; i < this.pendingDownloads.size(); i++) {
      if (url.equals(((NamedFlag) this.pendingDownloads.elementAt(i)).name)) {
        this.pendingDownloads.removeElementAt(i);
        insertRequest(new NamedFlag(url, this.forceReload), this.pendingDownloads);
      }
    }

    // Only the first call for a url creates its callbacks entry and queues a request; later calls
    // just add their listener, so one download serves every listener of that url.
    synchronized (this.callbacks) {
      if (!this.callbacks.containsKey(url)) {
        Vector listeners = new Vector(1);
        this.callbacks.put(url, listeners);
        insertRequest(new NamedFlag(url, this.forceReload), this.pendingDownloads);
      }
      synchronized (this.callbacks) {
        if ((listener != null) && (this.callbacks.containsKey(url)))
          ((Vector) this.callbacks.get(url)).addElement(listener);
      }
    }
    // Wakes any thread blocked in acquire so the new request can be picked up.
    release();
  }

  public final synchronized void cancel(String url, ImageDataListener imageDataListener)
  {
    synchronized (this.callbacks) {
      Vector listeners;
      if ((this.callbacks.containsKey(url)) && ((listeners = (Vector)this.callbacks.get(url)) != null))
      {
        // When the last listener goes, the url's callbacks entry is removed.
        listeners.removeElement(imageDataListener);

        if (listeners.size() == 0) {
          this.callbacks.remove(url);
        }
      }
    }

    // The url is then dropped from all three queues and its callbacks entry removed, whether or
    // not other listeners remain; scanning from the end keeps removeElementAt from skipping the
    // element that shifts into the freed slot.
    for (int i = this.finishedDownloads.size() - 1; i >= 0; i--) {
      if (url.equals(((NamedFlag) this.finishedDownloads.elementAt(i)).name)) {
        this.finishedDownloads.removeElementAt(i);
        this.callbacks.remove(url);
      }
    }

    for (int i = this.activeDownloads.size() - 1; i >= 0; i--) {
      if (url.equals(((NamedFlag) this.activeDownloads.elementAt(i)).name)) {
        this.activeDownloads.removeElementAt(i);
        this.callbacks.remove(url);
      }
    }

    for (int i = this.pendingDownloads.size() - 1; i >= 0; i--)
      if (url.equals(((NamedFlag) this.pendingDownloads.elementAt(i)).name)) {
        this.pendingDownloads.removeElementAt(i);
        this.callbacks.remove(url);
      }
  }

  /**
   * i is size minus one, so both an empty and a non-empty queue take the append branch and the
   * request always lands at the end; the elementAt read does not affect the result.
   */
  final synchronized void insertRequest(NamedFlag request, Vector queue)
  {
    int i = queue.size();

    if (--i >= 0) {
      queue.elementAt(i);
    }
    if ((queue.size() == 0) || (i == queue.size() - 1)) {
      queue.addElement(request);
    } else
      queue.insertElementAt(request, i + 1);
  }

  /**
   * Removes and returns the head of the queue, or null when it is empty; the manager's lock keeps
   * two concurrent poll calls from taking the same entry.
   */
  final synchronized Object poll(Vector queue)
  {
    Object first;
    if (!queue.isEmpty()) {
      first = queue.elementAt(0);
      queue.removeElementAt(0);
      return first;
    }
    return null;
  }

  /**
   * Threads woken by notifyAll resume only after this method leaves the monitor, and by then busy
   * is already false.
   */
  final synchronized void release() {
    notifyAll();
    this.busy = false;
  }

  /**
   * Blocks while busy is set, then claims it; an interrupt is printed and the caller goes on to
   * claim busy anyway.
   */
  final synchronized void acquire() {
    if (this.busy) {
      try {
        wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    this.busy = true;
  }

  /**
   * Joins messages with a semicolon and space, so adding "b" to "a" gives "a; b".
   */
  final synchronized void addLog(String message) {
    if (this.log.length() > 0) {
      this.log = new StringBuffer().append(this.log).append("; ").toString();
    }
    this.log = new StringBuffer().append(this.log).append(message).toString();
  }

  /**
   * Error code 0 is logged as success. The listener list is taken out of callbacks under the lock,
   * but the listeners are called after the lock is released, so a listener can enqueue or cancel
   * without blocking on callbacks, and a later enqueue of the same url starts a fresh download.
   */
  static void onDownloaded(DownloadManager manager, String url, byte[] data, int errorCode, String mimeType)
  {
    if (errorCode == 0)
      Logger.logLevel(new StringBuffer().append("Downloaded: ").append(url).append("  MIME: ").append(mimeType).toString(), Logger.RESOURCE);
    else {
      Logger.logLevel(new StringBuffer().append("Error downloading: ").append(url).append("  Error code: ").append(errorCode).toString(), Logger.RESOURCE);
    }

    Vector listeners = null;
    int i;

    synchronized (manager.callbacks) {
      if (manager.callbacks.containsKey(url)) {
        listeners = (Vector) manager.callbacks.get(url);
        manager.callbacks.remove(url);
      }

      i = 0;
    }

    while ((listeners != null) && (i < listeners.size()))
      ((ImageDataListener) listeners.elementAt(i++)).onData(url, data, errorCode);
  }
}
