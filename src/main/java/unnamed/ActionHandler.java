/*
 * Task listener that also takes a plain action and task events paired with a record.
 */
package unnamed;

public interface ActionHandler extends TaskListener {
    void onAction();
    void onTaskEvent(Response task, KeyValueRecord action);
}
