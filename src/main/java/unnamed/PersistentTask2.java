/*
 * Boolean setting stored through Settings, built with 24, defaulting to true.
 */
package unnamed;

final class PersistentTask2 extends StoredBooleanSetting
{

    public final boolean getDefaultValue()
    {
        return true;
    }

    public PersistentTask2(Settings settings)
    {
        super(settings, 24);
    }
}
