/*
 * Boolean setting whose default comes from the application property named by key. A value of
 * exactly "1" gives true and "0" gives false. A missing, empty or other value falls back to the
 * constructor's default.
 */
package unnamed;

public final class PropertyToggle extends StoredBooleanSetting {
   private String key = null;
   private boolean defaultValue = false;

   public PropertyToggle(BaseScreen2 screen, int id, String key, boolean defaultValue) {
      super(screen, id);
      this.key = key;
      this.defaultValue = defaultValue;
      // Called last, after key and defaultValue have their values.
      this.initialize();
   }

   public final boolean getDefaultValue() {
      String property;
      // A null key skips the property lookup entirely.
      if(this.key != null && (property = AppHost.midlet.getAppProperty(this.key)) != null && property.length() > 0) {
         if(property.equals("1")) {
            return true;
         }

         if(property.equals("0")) {
            return false;
         }
      }

      return this.defaultValue;
   }

   public final String toString() {
      // Rendered as the key, a colon and a space, then the current value. A null key shows as
      // "null".
      return (new StringBuffer()).append(this.key).append(": ").append(this.getValue()).toString();
   }
}
