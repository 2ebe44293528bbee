/*
 * Interface of five no-argument callbacks named for start, pause, resume, destroy and back.
 */
package unnamed;

public interface LifecycleListener {
    public abstract void onStart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void onBack();
}
