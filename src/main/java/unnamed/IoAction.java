/*
 * Single-method action whose execute may throw XmlParseException.
 */
package unnamed;

public abstract interface IoAction
{
  public abstract void execute()
    throws XmlParseException;
}
