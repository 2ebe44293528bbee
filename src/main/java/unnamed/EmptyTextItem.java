/*
 * Stored string setting created with the number 9, whose value falls back to an empty string.
 */
package unnamed;

final class EmptyTextItem extends StoredString {

   public EmptyTextItem(Settings settings) {
      super(settings, 9);
   }

   public final String defaultValue() {
      return "";
   }
}
