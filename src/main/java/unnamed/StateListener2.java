package unnamed;

/**
 * Receives refresh state changes and requests to reload.
 */
public interface StateListener2 {
	void setRefreshing(boolean refreshing);
	void reload();
}
