/*
 * Stored string whose default is read from an application property when a name is set and the host
 * supplies it, else the constructor's fallback.
 */
package unnamed;

public final class AppPropertyValue extends StoredString {

	private String propertyName = null;
	private String defaultValue = "";

	public AppPropertyValue(BaseScreen2 list, int id, String property, String defaultValue) {
		super(list, id);
		propertyName = property;
		this.defaultValue = defaultValue;
		initialize();
	}

	public final String defaultValue() {
		if (propertyName != null) {
			String value = AppHost.midlet.getAppProperty(propertyName);
			if (value != null) {
				return value;
			}
		}
		return defaultValue;	
	}

	/**
	 * A null property name prints literally as null.
	 */
	public final String toString() {
		return propertyName + ": " + getValue();
	}

}
