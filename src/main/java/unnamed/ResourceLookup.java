/*
 * Returns the ImageSource stored under a key in the shared TemplateLoader, or null while templates
 * is unset.
 */
package unnamed;

public final class ResourceLookup {

    public static TemplateLoader templates;

    public static ImageSource find(final String s) {
        final TemplateLoader reg = templates;
        if (reg == null) {
            return null;
        }

        return (ImageSource) reg.entries.get(s);
    }
}
