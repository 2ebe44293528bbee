package unnamed;

/**
 * A named value with an enabled flag.
 */
final class NamedValue
{
  /** Field name */
  public String name;
  /** Field value */
  public String value;
  /** Indicates whether this field is enabled */
  public boolean enabled;

}
