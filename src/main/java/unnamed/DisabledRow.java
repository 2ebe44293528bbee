package unnamed;

final class DisabledRow extends StoredBooleanSetting {
    public DisabledRow(SocialAppSettings settings) {
        super(settings, 12);
    }

    public final boolean getDefaultValue() {
        return false;
    }
}
