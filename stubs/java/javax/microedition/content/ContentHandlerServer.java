/*
 * Stand-in for the phone API javax.microedition.content (JSR-211, content handlers):
 * the program's own content handler. On a phone the gallery, the camera or the homescreen
 * application hand it invocations; here an outside caller does, by dropping a text file into
 * the folder named by the system property "content.inbox". Each file is one invocation:
 * line 1 the URL, line 2 the MIME type, each further line one argument. The file is read and
 * deleted, and the listener is told, as the phone's registry would.
 */
package javax.microedition.content;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

public class ContentHandlerServer {
    private final Vector pending = new Vector();
    private RequestListener listener;

    ContentHandlerServer(String className) {
        final String inbox = System.getProperty("content.inbox");
        if (inbox != null) {
            Thread watcher = new Thread("content.inbox") {
                public void run() {
                    watch(new File(inbox));
                }
            };
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    public synchronized Invocation getRequest(boolean wait) {
        while (wait && pending.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (pending.isEmpty()) {
            return null;
        }
        Invocation invocation = (Invocation) pending.elementAt(0);
        pending.removeElementAt(0);
        return invocation;
    }

    public boolean finish(Invocation invocation, int status) {
        return false;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /** Hands an invocation to the program, as the phone's registry does. */
    public void deliver(Invocation invocation) {
        invocation.setInvokingAppName("outside caller");
        synchronized (this) {
            pending.addElement(invocation);
            notifyAll();
        }
        RequestListener current = listener;
        if (current != null) {
            current.invocationRequestNotify(this);
        }
    }

    private void watch(File folder) {
        while (true) {
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile() && !files[i].getName().startsWith(".")) {
                        try {
                            Invocation invocation = read(files[i]);
                            files[i].delete();
                            deliver(invocation);
                        } catch (IOException e) {
                            System.out.println("content: can't read " + files[i] + ": " + e);
                            files[i].delete();
                        }
                    }
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Invocation read(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String url = in.readLine();
            String type = in.readLine();
            Vector args = new Vector();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                args.addElement(line);
            }
            Invocation invocation = new Invocation(url, type, null, false, "open");
            String[] array = new String[args.size()];
            args.copyInto(array);
            invocation.setArgs(array);
            return invocation;
        } finally {
            in.close();
        }
    }
}
