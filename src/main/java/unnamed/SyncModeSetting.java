/*
 * Stored integer item for key 18 that accepts only 0 or 1 and takes its default from the static
 * token in Settings.
 */
package unnamed;

final class SyncModeSetting extends StoredIntValue
{
    public SyncModeSetting(Settings settings)
    {
        super(settings, 18);
    }

    @Override
    public final int getDefaultValue()
    {
        // The comparison ignores case: a token of Basic gives 1, advanced gives 0, and a null,
        // empty or any other token also gives 0.
        if (Settings.getToken() != null && Settings.getToken().length() > 0)
        {
            String token = Settings.getToken().toLowerCase();

            if      (token.equals("basic"))    return 1;
            else if (token.equals("advanced")) return 0;
        }

        return 0;
    }

    @Override
    public final boolean isValidValue(final int value)
    {
        switch (value)
        {
            case 0:
            case 1:
                return true;

            default:
                return false;
        }
    }
}
