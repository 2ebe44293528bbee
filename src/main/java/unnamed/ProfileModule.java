/*
 * StoredString created with the given settings and the number 1, whose default value is the empty
 * string.
 */
package unnamed;

final class ProfileModule extends StoredString
{
  public ProfileModule(Settings settings)
  {
    super(settings, 1);
  }
  
  public final String defaultValue()
  {
    return "";
  }
}
