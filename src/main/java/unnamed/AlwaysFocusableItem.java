/*
 * Boolean setting that passes 7 to its stored base and defaults to true.
 */
package unnamed;

final class AlwaysFocusableItem extends StoredBooleanSetting
{
  public AlwaysFocusableItem(Settings settings)
  {
    super(settings, 7);
  }

  public final boolean getDefaultValue()
  {
    return true;
  }
}
