package unnamed;

/**
 * A ListRow that carries an associated timestamp.
 */
public interface Timestamped extends ListRow {
	
	/** Fetches the timestamp associated with this entity. */
	public long getTimestamp();
}
