package unnamed;

import java.util.Vector;

/**
 * The lazy singleton is not synchronized, so the first getInstance() call should come from a
 * single thread.
 */
public final class TaskScheduler {
  public static TaskScheduler getInstance() {
    if (instance == null) {
      instance = new TaskScheduler();
    }
    return instance;
  }

  private static TaskScheduler instance;

  private Vector affectors = new Vector();

  private boolean autoRemove = true;

  /**
   * deadline is set before the first pass so processAffector has a time to work with.
   */
  public Job addTask(Job affector) {
    affector.deadline = GameEngine.getInstance().getStartTime();
    processAffector(affector);
    affectors.addElement(affector);

    return affector;
  }

  public void removeTask(Job affector) {
    affectors.removeElement(affector);
  }

  /**
   * Every pass leaves started set to true, so onTick() runs only on a pass where started is
   * still false.
   */
  private void processAffector(Job affector)
  {
    if (affector.finished) {
      removeTask(affector);
    } else {
      if (affector.started) {
        if (affector.scheduled) {
          if (!affector.repeating) {
            affector.finished = true;
            affector.repeating = true;
            affector.onIdle();
          }

          if (autoRemove) {
            removeTask(affector);
          }
        }
      } else {
        affector.onTick(affector.deadline);
      }

      if (!affector.repeating) {
        if (affector.deadline >= affector.startTime) {
          affector.onDelay(affector.deadline);

          if (affector.paused == false) {
            affector.paused = true;
          }

          affector.runOnce();
        }

        if (affector.cancelled) {
          affector.scheduled = true;
        }
      }
    }

    affector.started = true;
  }

  /**
   * This must be called regularly. It performs all updating of the affectors
   * known by this manager.
   *
   * @param time
   *          the current time value.
   */
  public final void tick(long time)
  {
    Job affector;

    // Because the affector can be removed when processed
    // the loop needs to be done bottom up to avoid
    // complicated iterator stuff
    for (int i = affectors.size() - 1; i >= 0; i--) {
      // Processing can shrink the vector, so the index is checked again before use.
      if (i < affectors.size()) {
        // One failing affector is logged and the rest are still processed.
        try {
          affector = (Job) affectors.elementAt(i);
          affector.deadline = time;
          processAffector(affector);
        } catch (Exception e) {
          System.out.println("Exception when processing affector: " + e.getMessage());
        }
      }
    }
  }

  /**
   * With a null target every element is removed. The i-- revisits the slot that the next element
   * shifted into.
   */
  public synchronized void removeMatching(Object target, boolean recurse)
  {
    for (int i = 0; i < affectors.size(); i++) {
      Object element = affectors.elementAt(i);
      if (target == null || target.equals(element)) {
        affectors.elementAt(i);
        affectors.removeElementAt(i--);
      }
    }
  }
}
