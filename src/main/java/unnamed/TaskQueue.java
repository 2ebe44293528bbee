package unnamed;

import java.util.Vector;

public final class TaskQueue
  implements Toggleable, Runnable
{
  private Task currTask = null;
  private Vector pending = new Vector();
  private Vector queued = new Vector();
  public Vector listeners = new Vector();
  private Thread worker = null;
  private ResultHandler callback = null;
  public boolean active = false;

  public TaskQueue(ResultHandler paramm)
  {
    this.callback = paramm;
  }
  
  /**
   * Enqueues a new task.
   */
  public final void enqueue(Task paramd)
  {
    synchronized (this)
    {
      this.pending.addElement(paramd); /* 新加的在后面 */
    }
    this.callback.onResult(this);
  }  
  public final void setToggled(boolean paramBoolean) {
    if (paramBoolean) {
      synchronized (this) {
        /* 将pending中的任务添加到queued队列中 */
        for (int i = 0; i < this.pending.size(); i++) {
          Task task = (Task)this.pending.elementAt(i);
          this.queued.addElement(task);
        }
        this.pending.removeAllElements();
      }
      if (this.worker != null) { return; }
      this.worker = new Thread(this);
      this.worker.start();
    } else {
      synchronized (this) {
        for (int i = 0; i < this.pending.size(); i++)
        {
          ((Task)this.pending.elementAt(i)).abort();
        }
        this.pending.removeAllElements();
      }
    }
  }
  
  public final boolean cancel(Task task)
  {
    if (task == null) return false;
    int i = 0;
    synchronized (this) {
      if ((i = this.queued.indexOf(task)) >= 0) {
    	  ((Task)this.queued.elementAt(i)).cancel();
      } else {
        if (this.currTask == task) {
        	this.currTask.cancel();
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
    int i = 0;
    /* 通知所有侦听器状态激活了 */
    fireStateChanged(true);
    for (;;)
    {
      synchronized (this)
      {
        if (this.queued.size() > 0)
        {
          this.currTask = ((Task)this.queued.firstElement());
          this.queued.removeElementAt(0);
        }
        else
        {
          this.currTask = null; /* 当前是空闲状态 */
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
        this.currTask.execute();
        if (this.currTask.getTime() != -1L) {
          /* 记录任务时间 */
          Api.getInstance().recordTime(this.currTask.getTime());
        }
        /* 状态码为102时，结束后通知侦听器 */
        if (this.currTask.getStatusCode() == 102) {
          i = 1;
        }
      }
      catch (Exception localException1)
      {

    	if (this.currTask != null) {
          this.currTask.cancel();
        }
      }
      catch (Throwable localThrowable) {
        if (this.currTask != null) {
          this.currTask.cancel();
        }
      }
    }
    fireStateChanged(false);
    if (i != 0)
    {
      TaskQueue queue = this;
      for (int j = 0; j < queue.listeners.size(); j++)
        ((ScreenCallback)queue.listeners.elementAt(j)).onFinished();
    }
  }
  
  private void fireStateChanged(boolean paramBoolean)
  {
    this.active = paramBoolean;
    /* 通知所有侦听器状态 */
    for (int i = 0; i < this.listeners.size(); i++) {
      ((ScreenCallback)this.listeners.elementAt(i)).onActiveChanged(paramBoolean);
    }
  }
}
