package unnamed;

final class PersistentTask2 extends StoredBooleanSetting
{

    public final boolean getDefaultValue()
    {
        return true;
    }

    public PersistentTask2(AppSettings settings)
    {
        super(settings, 24);
    }
}
