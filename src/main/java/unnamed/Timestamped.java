package unnamed;

/**
 * A Component that carries an associated timestamp.
 */
public interface Timestamped extends Component {
	
	/** Fetches the timestamp associated with this entity. */
	public long getTimestamp();
}
