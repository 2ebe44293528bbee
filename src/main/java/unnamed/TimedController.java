package unnamed;

/**
 * Controls timed work: start, pause, stop, priority and time.
 */
public interface TimedController {
  public void start();

  public void pause();

  public void stop();

  public int getPriority();

  public long getTime();
}
