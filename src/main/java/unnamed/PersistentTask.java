package unnamed;

/**
 * Boolean setting with id 23.
 */
final class PersistentTask extends StoredBooleanSetting
{

	public PersistentTask( Settings settings )
	{
		super( settings, 23 );
	}

	/**
	 * @return true
	 */
	public final boolean getDefaultValue()
	{
		return true;
	}
}
