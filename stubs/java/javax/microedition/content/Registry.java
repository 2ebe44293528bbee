/*
 * Stand-in for the phone API javax.microedition.content (JSR-211, content handlers).
 * No other application is installed in the emulator: an invocation this program sends is
 * recorded, appended as one line to the file named by the system property "content.outbox"
 * (or printed when it is unset), and nothing runs it. The program's own handler is a
 * ContentHandlerServer that takes invocations from outside (see that class).
 */
package javax.microedition.content;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

public class Registry {
    private static final Hashtable registries = new Hashtable();
    private static final Hashtable servers = new Hashtable();

    private final String id;

    private Registry(String id) {
        this.id = id;
    }

    public static Registry getRegistry(String id) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        synchronized (registries) {
            Registry registry = (Registry) registries.get(id);
            if (registry == null) {
                registry = new Registry(id);
                registries.put(id, registry);
            }
            return registry;
        }
    }

    public static ContentHandlerServer getServer(String className) throws ContentHandlerException {
        synchronized (servers) {
            ContentHandlerServer server = (ContentHandlerServer) servers.get(className);
            if (server == null) {
                server = new ContentHandlerServer(className);
                servers.put(className, server);
            }
            return server;
        }
    }

    public boolean invoke(Invocation invocation) throws IllegalArgumentException, IOException, ContentHandlerException {
        if (invocation.getURL() == null && invocation.getID() == null) {
            throw new IllegalArgumentException("no URL and no ID");
        }
        String line = id + '\t' + invocation;
        String outbox = System.getProperty("content.outbox");
        if (outbox == null) {
            System.out.println("content: invoke " + line);
        } else {
            synchronized (Registry.class) {
                FileWriter out = new FileWriter(outbox, true);
                try {
                    out.write(line + "\n");
                } finally {
                    out.close();
                }
            }
        }
        return false;
    }
}
