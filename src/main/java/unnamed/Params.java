/*
 * Key-value record whose string parameters live in the parent's fields table, with token, user id
 * and session key strings that start empty.
 */
package unnamed;

public final class Params extends KeyValueRecord {
    public String token = "";
    public String userId = "";
    public String sessionKey = "";

    public final void setParam(String key, String value) {
        super.fields.put(key, value);
    }

    public final String getParam(String key) {
        return (String) super.fields.get(key);
    }

    /**
     * Text that is not a valid long leaves the record id unchanged.
     */
    public final void setLongValue(String value) {
        try {
            super.recordId = Long.parseLong(value);
        } catch(NumberFormatException ignored) {

        }
    }
}
