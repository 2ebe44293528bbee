/*
 * Pairs a name with an on or off flag, both set by the constructor.
 */
package unnamed;

final class NamedFlag {
   String name;
   boolean enabled;

   NamedFlag(String name, boolean enabled) {
      this.name = name;
      this.enabled = enabled;
   }
}
