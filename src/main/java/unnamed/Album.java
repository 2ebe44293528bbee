/*
 * Holds one album or subject record as string fields: defaults are seeded, the given fields are
 * copied over them, then the numeric type and the record id are parsed. Type 0 exposes the album
 * id and name, type 1 the subject id, and any other type makes those accessors return empty
 * strings.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Album extends KeyValueRecord {
    public int type = 0;

    public Album(Hashtable dataFields) {
        new Hashtable();
        // Seeded keys survive the copy below, so modified is never null when read.
        fields.put("aid", "");
        fields.put("name", "");
        fields.put("subj_id", "");
        fields.put("cover_pid", "");
        fields.put("size", "");
        fields.put("modified", "");

        for (Enumeration e = dataFields.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = dataFields.get(key);
            fields.put(key, value);
        }

        try {
            // A missing or non-numeric type leaves type at 0.
            type = Integer.parseInt((String)fields.get("type"));
        } catch (NumberFormatException e) {
        }

        String last = (String)fields.get("modified");
        if (last.length() > 0) {
            try {
                // recordId changes only when modified parses as a long.
                recordId = Long.parseLong(last);
            } catch (NumberFormatException e) {
            }
        }
    }

    public final String getAlbumId() {
        if (type == 0) {
            return (String)fields.get("aid");
        }
        return "";
    }

    public final String getAlbumName() {
        if (type == 0) {
            return (String)fields.get("name");
        }
        return "";
    }

    public final String getSubjectId() {
        if (type == 1) {
            return (String)fields.get("subj_id");
        }
        return "";
    }

    public final void setSubjectId(String uid) {
        if (type == 1) {
            fields.put("subj_id", uid);
        }
    }

    public final int getSize() {
        // The empty default size also yields 0.
        try {
            return Integer.parseInt((String)fields.get("size"));
        } catch (Exception e) {
        }
        return 0;
    }
}
