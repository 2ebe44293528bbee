package unnamed;

public final class ResourceLookup {

    public static TemplateLoader registry;

    public static ImageSource find(final String s) {
        final TemplateLoader reg = registry;
        if (reg == null) {
            return null;
        }

        return (ImageSource) reg.entries.get(s);
    }
}
