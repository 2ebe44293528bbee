/*
 * Runs Response tasks one at a time on its own thread. enqueue adds to a pending list and notifies
 * the handler. setToggled(true) moves pending tasks to the run queue and starts a worker if none
 * exists, while setToggled(false) stops and discards only the pending ones. The worker reports
 * active true and runs queued tasks first-in first-out, passing each elapsed time to Api. When the
 * queue empties it reports active false, then calls onFinished on every listener if any task's
 * count was 102.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue
  implements Toggleable, Runnable
{
  private Response currTask = null;
  private Vector pending = new Vector();
  private Vector queued = new Vector();
  public Vector listeners = new Vector();
  private Thread worker = null;
  private ResultHandler callback = null;
  public boolean active = false;

  public TaskQueue(ResultHandler handler)
  {
    this.callback = handler;
  }
  
  /**
   * Enqueues a new task.
   */
  public final void enqueue(Response task)
  {
    synchronized (this)
    {
      this.pending.addElement(task); /* 新加的在后面 */
    }
    // The handler is called outside the lock, after the task is stored.
    this.callback.onResult(this);
  }  
  public final void setToggled(boolean on) {
    if (on) {
      synchronized (this) {
        /* 将pending中的任务添加到queued队列中 */
        for (int i = 0; i < this.pending.size(); i++) {
          Response task = (Response)this.pending.elementAt(i);
          this.queued.addElement(task);
        }
        this.pending.removeAllElements();
      }
      // An existing worker picks up the new tasks itself, since it rechecks the queue after each
      // task.
      if (this.worker != null) { return; }
      this.worker = new Thread(this);
      this.worker.start();
    } else {
      synchronized (this) {
        for (int i = 0; i < this.pending.size(); i++)
        {
          ((Response)this.pending.elementAt(i)).stop();
        }
        this.pending.removeAllElements();
      }
    }
  }
  
  public final boolean cancel(Response task)
  {
    if (task == null) return false;
    int index = 0;
    synchronized (this) {
      // A found task is reset but not removed, so a queued one still runs later.
      if ((index = this.queued.indexOf(task)) >= 0) {
    	  ((Response)this.queued.elementAt(index)).reset();
      } else {
        if (this.currTask == task) {
        	this.currTask.reset();
        } else {
          return false;
        }
      }
      return true;
    }
  }
  
  /* 工作线程：依次执行队列中的任务 */
  public final void run()
  {
    int notifyFinished = 0;
    /* 通知所有侦听器状态激活了 */
    fireStateChanged(true);
    for (;;)
    {
      synchronized (this)
      {
        if (this.queued.size() > 0)
        {
          this.currTask = ((Response)this.queued.firstElement());
          this.queued.removeElementAt(0);
        }
        else
        {
          this.currTask = null; /* 当前是空闲状态 */
          // Cleared under the same lock setToggled uses, so a later call starts a fresh worker
          // instead of relying on this exiting one.
          this.worker = null;
        }
      }
      /* 队列中的任务从头开始，逐条执行 */
      if (this.currTask == null) {
        break;
      }
      try
      {
        /* 执行任务 */
        this.currTask.start();
        // -1 means the task has no elapsed time to report.
        if (this.currTask.getElapsed() != -1L) {
          /* 记录任务时间 */
          Api.getInstance().setServerTime(this.currTask.getElapsed());
        }
        /* 状态码为102时，结束后通知侦听器 */
        if (this.currTask.getCount() == 102) {
          notifyFinished = 1;
        }
      }
      catch (Exception e)
      {

    	// Any failure, Errors included, resets the task and the loop moves on to the next one.
    	if (this.currTask != null) {
          this.currTask.reset();
        }
      }
      catch (Throwable t) {
        if (this.currTask != null) {
          this.currTask.reset();
        }
      }
    }
    fireStateChanged(false);
    if (notifyFinished != 0)
    {
      TaskQueue queue = this;
      for (int j = 0; j < queue.listeners.size(); j++)
        ((ScreenCallback)queue.listeners.elementAt(j)).onFinished();
    }
  }
  
  private void fireStateChanged(boolean nowActive)
  {
    this.active = nowActive;
    /* 通知所有侦听器状态 */
    for (int i = 0; i < this.listeners.size(); i++) {
      ((ScreenCallback)this.listeners.elementAt(i)).onActiveChanged(nowActive);
    }
  }
}
