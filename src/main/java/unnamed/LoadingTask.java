package unnamed;

/** Base class for tasks that load data and can notify listeners. */
abstract class LoadingTask extends ApiRequest {
    protected final void notifyLoading() {
        if (listener != null && (listener instanceof ActionHandler)) {
            ((ActionHandler) listener).onAction();
        }
    }

    protected final void notifyEvent(KeyValueRecord event) {
        if (listener != null && (listener instanceof ActionHandler) && event != null) {
            ((ActionHandler) listener).onTaskEvent(this, event);
        }
    }
}
