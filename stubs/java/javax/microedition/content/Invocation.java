/*
 * Stand-in for the phone API javax.microedition.content (JSR-211, content handlers):
 * the request one application hands to another.
 */
package javax.microedition.content;

/**
 * Unlike the JSR-211 class, it keeps no status: there is no getStatus(), and OK and CANCELLED are
 * only constants here.
 */
public class Invocation {
    public static final int OK = 5;
    public static final int CANCELLED = 6;

    private String url;
    private String type;
    private String id;
    private String action;
    private String[] args = new String[0];
    private byte[] data;
    private boolean responseRequired = true;
    private String invokingAppName;

    public Invocation() {
    }

    public Invocation(String url, String type, String id, boolean responseRequired, String action) {
        this.url = url;
        this.type = type;
        this.id = id;
        this.responseRequired = responseRequired;
        this.action = action;
    }

    public String getURL() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean getResponseRequired() {
        return responseRequired;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }

    public String getInvokingAppName() {
        return invokingAppName;
    }

    void setInvokingAppName(String name) {
        invokingAppName = name;
    }

    /** One line: url, type, action and the arguments, separated by tabs. */
    public String toString() {
        StringBuffer line = new StringBuffer();
        line.append(url).append('\t').append(type).append('\t').append(action);
        for (int i = 0; i < args.length; i++) {
            line.append('\t').append(args[i]);
        }
        if (data != null) {
            line.append('\t').append(new String(data));
        }
        return line.toString();
    }
}
