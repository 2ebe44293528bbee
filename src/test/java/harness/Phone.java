/*
 * Test harness: runs the program from its MIDlet inside MicroEmulator, in-process and headless,
 * against the stand-in REST server, and lets a JUnit test drive it.
 *
 * A JUnit test method calls new Phone().property(...).run(this, "scenario"). Each run starts
 * from scratch: the stand-in server on ports 80 and 443 with stubs/standin-data.txt; a new
 * MicroEmulator (the program's device, src/main/resources/emulator/device.xml: 240x320 and the
 * phone's keys; record stores in memory, FileConnection
 * rooted in a new temp folder, the JAD's attributes, the system properties the test set); a new
 * MIDlet class loader that instruments the program's classes as in a real run (so
 * Class.getResourceAsStream finds the resources); and the MIDlet started through MicroEmulator's
 * lifecycle (startApp). Then the public method scenario(Phone) runs on a new instance of the
 * test class defined in that same loader (not instrumented), so it reaches the program's classes,
 * package-private members included; it uses the Phone to press keys, wait, type and grab the
 * screen. After it, or on any failure, everything is stopped and removed. The scenario's
 * failures come out of run() unchanged. The record stores are the phone's: a second run() of
 * the same Phone starts the program again on the record stores the first run left (a restart
 * of the program on the same phone; the server starts afresh). The test class's @Before/@After methods, if any, run on
 * JUnit's own instance, outside the phone.
 *
 * Shared between the test and the scenario (loaded once, by the test's class loader): this
 * class, the server (package standin), JUnit, Hamcrest, MicroEmulator and the phone APIs.
 *
 * The test JVM needs -Djava.awt.headless=true -Djdk.net.hosts.file=stubs/hosts
 * -Djavax.net.ssl.trustStore=stubs/standin-trust.p12, the right to listen on ports 80 and 443,
 * and one test at a time.
 */
package harness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.Injected;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import standin.RestServer;

public final class Phone {

    /**
     * Key codes of the device's buttons (digits are '0'..'9', '*' and '#'): emulator/device.xml.
     * SOFT_RIGHT is the program's Back/Cancel key, CLEAR its delete key, KEY_20 its second
     * confirm key (KeyState's mask 4194304).
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5,
            SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, KEY_20 = -20, STAR = '*', POUND = '#';

    /** A condition to wait for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private static final File BASE = new File(System.getProperty("basedir", System.getProperty("user.dir")));
    private static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    static {
        // a lookup that fails (e.g. interrupted when a test ends) must not stay cached into the next test
        java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
        // MicroEmulator reports failures (e.g. an exception out of startApp) through Message
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (level == MessageListener.ERROR) {
                    MESSAGES.add(title + ": " + text + (t == null ? "" : " (" + t + ")"));
                }
            }
        });
        // MicroEmulator's push registry keeps nothing; the phone's keeps its registrations
        org.microemu.microedition.ImplFactory.register(org.microemu.microedition.io.PushRegistryDelegate.class, new Push());
    }

    private static volatile Phone running;
    private final Map<String, String> pushConnections = new LinkedHashMap<String, String>();
    private final List<String> pushCalls = Collections.synchronizedList(new ArrayList<String>());
    private String pushedConnection;

    /** The push registry of the phone whose run is on: registrations are the phone's, kept for its next run. */
    private static final class Push implements org.microemu.microedition.io.PushRegistryDelegate,
            org.microemu.microedition.Implementation {
        public void registerConnection(String connection, String midlet, String filter) {
            running.pushCalls.add("register " + connection + " " + midlet + " " + filter);
            synchronized (running.pushConnections) {
                running.pushConnections.put(connection, midlet);
            }
        }

        public boolean unregisterConnection(String connection) {
            running.pushCalls.add("unregister " + connection);
            synchronized (running.pushConnections) {
                return running.pushConnections.remove(connection) != null;
            }
        }

        public String[] listConnections(boolean available) {
            synchronized (running.pushConnections) {
                if (available) {
                    String c = running.pushedConnection;
                    return c != null && running.pushConnections.containsKey(c) ? new String[] {c} : new String[0];
                }
                return running.pushConnections.keySet().toArray(new String[0]);
            }
        }

        public String getMIDlet(String connection) {
            synchronized (running.pushConnections) {
                return running.pushConnections.get(connection);
            }
        }

        public String getFilter(String connection) {
            return null;
        }

        public long registerAlarm(String midlet, long time) throws javax.microedition.io.ConnectionNotFoundException {
            throw new javax.microedition.io.ConnectionNotFoundException();
        }
    }

    private String midletClass = "com.sonyericsson.fb.FbMIDlet";
    private File jad = new File(BASE, "src/main/jad/FbMIDlet.jad");
    private File serverData = new File(BASE, "stubs/standin-data.txt");
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private int holdMillis = 120;

    private File tmp;
    private File fsRoot;
    private RestServer server;
    private MIDlet midlet;
    private MIDletContext context;
    private MIDletClassLoader loader;
    private NoUiDisplayComponent displayComponent;
    private org.microemu.RecordStoreManager recordStores;
    private final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    private String testName = "phone";

    // ---- set up (before run) ----

    /** The MIDlet class to start (default com.sonyericsson.fb.FbMIDlet). */
    public Phone midlet(String className) {
        midletClass = className;
        return this;
    }

    /** The JAD whose attributes getAppProperty returns (default src/main/jad/FbMIDlet.jad). */
    public Phone jad(File file) {
        jad = file;
        return this;
    }

    /** The stand-in server's data file (default stubs/standin-data.txt); null: no server. */
    public Phone serverData(File file) {
        serverData = file;
        return this;
    }

    /** A system property the program reads (microedition.locale, com.sonyericsson.net.mcc...). */
    public Phone property(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /**
     * The next run starts as the push registry starts the MIDlet for this registered connection
     * (e.g. "autostart://:" at the phone's boot): listConnections(true) lists it.
     */
    public Phone startedByPush(String connection) {
        pushedConnection = connection;
        return this;
    }

    /** How long key() holds a key down, in ms (default 120). */
    public Phone holdMillis(int millis) {
        holdMillis = millis;
        return this;
    }

    /**
     * Starts the server, the emulator and the MIDlet, calls test's public method
     * scenario(Phone) on an instance of test's class loaded by the MIDlet class loader,
     * and stops everything, whatever happened. The scenario's exceptions and assertion
     * errors come out of here unchanged.
     */
    public void run(Object test, String scenario) throws Throwable {
        testName = test.getClass().getSimpleName() + "." + scenario;
        if (serverData != null && System.getProperty("jdk.net.hosts.file") == null) {
            throw new AssertionError("run the tests with -Djdk.net.hosts.file=stubs/hosts"
                    + " -Djavax.net.ssl.trustStore=stubs/standin-trust.p12 (surefire's argLine)");
        }
        MESSAGES.clear();
        running = this;
        Map<String, String> saved = new HashMap<String, String>();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            tmp = java.nio.file.Files.createTempDirectory("phone").toFile();
            fsRoot = new File(tmp, "fs");
            new File(fsRoot, "c:/other").mkdirs();
            if (serverData != null) {
                server = RestServer.start(80, 443, serverData);
            }
            start(saved, test.getClass());
            Class<?> c = Class.forName(test.getClass().getName(), true, loader);
            Method m = c.getMethod(scenario, Phone.class);
            Object inside = c.getConstructor().newInstance();
            MIDletBridge.setThreadMIDletContext(context);
            m.invoke(inside, this);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
            stop(before);
            for (Map.Entry<String, String> p : saved.entrySet()) {
                if (p.getValue() == null) {
                    MIDletSystemProperties.clearProperty(p.getKey());
                } else {
                    MIDletSystemProperties.setProperty(p.getKey(), p.getValue());
                }
            }
            delete(tmp);
        }
    }

    private void start(Map<String, String> saved, Class<?> test) throws Exception {
        displayComponent = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        EmulatorContext ec = new EmulatorContext() { // as org.microemu.app.Headless has it
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        Common emulator = new Common(ec);
        List<String> args = new ArrayList<String>();
        Collections.addAll(args, "--device", "emulator/device.xml", "--rms", "memory");
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (recordStores == null) { // the phone's record stores, kept for its next run
            recordStores = emulator.getRecordStoreManager();
        } else {
            emulator.setRecordStoreManager(recordStores);
        }
        Map<String, String> fs = new HashMap<String, String>();
        fs.put("fsRoot", fsRoot.getAbsolutePath());
        emulator.registerImplementation("org.microemu.cldc.file.FileSystem", fs, false);
        for (Map.Entry<String, String> p : properties.entrySet()) { // after the device's own
            saved.put(p.getKey(), MIDletSystemProperties.setProperty(p.getKey(), p.getValue()));
        }
        // Common.initMIDlet(true) for a MIDlet class name, with the loader made here
        loader = midletLoader(emulator, test);
        loader.addClassURL(midletClass);
        Class<?> c = loader.loadClass(midletClass);
        Field jadField = Common.class.getDeclaredField("jad");
        jadField.setAccessible(true);
        jadField.set(emulator, call(Common.class, null, "loadJadProperties", jad.toURI().toString()));
        context = (MIDletContext) call(Common.class, emulator, "startMidlet", c, MIDletBridge.getMIDletAccess());
        midlet = context == null ? null : context.getMIDlet();
        if (midlet == null) {
            throw new AssertionError("the MIDlet did not start: " + MESSAGES);
        }
    }

    private static Object call(Class<?> c, Object target, String method, Object... args) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * A MIDlet class loader as Common.createMIDletClassLoader makes it, but the classes of the
     * test's classes folder are defined in it as they are: in the program's packages and loader,
     * and not instrumented (MicroEmulator's instrumentation can't read lambdas). This class, the
     * server, JUnit and MicroEmulator come from the test's class loader.
     */
    private static MIDletClassLoader midletLoader(Common emulator, Class<?> test) throws Exception {
        java.net.URL where = test.getProtectionDomain().getCodeSource().getLocation();
        final File testDir = "file".equals(where.getProtocol()) ? new File(where.toURI()) : new File("-");
        MIDletClassLoader l = new MIDletClassLoader((ClassLoader) call(Common.class, null, "getExtensionsClassLoader")) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                File f = new File(testDir, name.replace('.', '/') + ".class");
                if (!f.isFile() || classLoadByParent(name)) {
                    return super.findClass(name);
                }
                try {
                    byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
                    return defineClass(name, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public boolean classLoadByParent(String name) {
                return super.classLoadByParent(name) || name.equals(Phone.class.getName())
                        || name.startsWith(Phone.class.getName() + "$") || name.startsWith("standin.")
                        || name.startsWith("org.junit.") || name.startsWith("junit.")
                        || name.startsWith("org.hamcrest.") || name.startsWith("org.microemu.");
            }
        };
        Field config = Common.class.getDeclaredField("mIDletClassLoaderConfig");
        config.setAccessible(true);
        l.configure((MIDletClassLoaderConfig) config.get(emulator), false);
        for (Class<?> c : new Class<?>[] {Injected.class, MIDletThread.class, MIDletTimer.class, MIDletTimerTask.class}) {
            l.disableClassPreporcessing(c);
        }
        MIDletResourceLoader.classLoader = l;
        return l;
    }

    private void stop(Set<Thread> before) {
        try {
            if (context != null && !exited()) {
                MIDletAccess access = context.getMIDletAccess();
                try {
                    access.destroyApp(true);
                } catch (Throwable t) {
                    System.err.println("[phone] destroyApp: " + t);
                }
                MIDletBridge.destroyMIDletContext(context);
            }
            if (DeviceFactory.getDevice() != null) {
                InputMethod im = DeviceFactory.getDevice().getInputMethod();
                im.dispose();
                Field f = J2SEInputMethod.class.getDeclaredField("keyReleasedDelayTimer");
                f.setAccessible(true);
                ((java.util.Timer) f.get(im)).cancel();
            }
        } catch (Throwable t) {
            System.err.println("[phone] stopping the MIDlet: " + t);
        }
        // the program's threads must not live into the next test (they would call its server)
        long end = System.currentTimeMillis() + 3000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (before.contains(t) || !fromProgram(t)) {
                continue;
            }
            try {
                t.join(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (t.isAlive()) {
                System.err.println("[phone] stopping the program's thread " + t.getName());
                try {
                    t.stop();
                } catch (Throwable e) {
                    System.err.println("[phone] can't stop " + t.getName() + ": " + e);
                }
            }
        }
        if (server != null) {
            server.stop();
        }
        server = null;
        midlet = null;
        context = null;
    }

    private static boolean fromProgram(Thread t) {
        // MicroEmulator's instrumentation turns the program's threads (and timers' threads) into these
        return t instanceof MIDletThread;
    }

    private static void delete(File f) {
        if (f == null) {
            return;
        }
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) {
            delete(in[i]);
        }
        f.delete();
    }

    // ---- for the scenario ----

    /** The running MIDlet (cast it to the program's MIDlet class in the scenario). */
    public MIDlet midlet() { return midlet; }

    /** The stand-in server of this run (state(), calls(), call(...)), or null. */
    public RestServer server() { return server; }

    /** The JSR-75 file system root: file:///c:/other/x is fsRoot()/c:/other/x. */
    public File fsRoot() { return fsRoot; }

    /** The push registry calls of this phone's runs, in order: "register CONNECTION MIDLET FILTER", "unregister CONNECTION". */
    public List<String> pushCalls() {
        synchronized (pushCalls) {
            return new ArrayList<String>(pushCalls);
        }
    }

    /** The connections registered in this phone's push registry now. */
    public List<String> pushConnections() {
        synchronized (pushConnections) {
            return new ArrayList<String>(pushConnections.keySet());
        }
    }

    /** The URLs the program passed to platformRequest, in order. */
    public List<String> platformRequests() {
        synchronized (platformRequests) {
            return new ArrayList<String>(platformRequests);
        }
    }

    /** The errors MicroEmulator reported so far (e.g. exceptions out of startApp). */
    public List<String> emulatorErrors() {
        synchronized (MESSAGES) {
            return new ArrayList<String>(MESSAGES);
        }
    }

    /** Whether the MIDlet has ended (it called notifyDestroyed). */
    public boolean exited() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** The Displayable the MIDlet shows now (null once it has ended). */
    public Displayable current() {
        DisplayAccess d = displayAccess();
        return d == null ? null : d.getCurrent();
    }

    private DisplayAccess displayAccess() {
        MIDletAccess a = context == null ? null : context.getMIDletAccess();
        return a == null ? null : a.getDisplayAccess();
    }

    private J2SEButton button(int keyCode) {
        Vector<?> buttons = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            Object b = buttons.elementAt(i);
            if (b instanceof J2SEButton && ((J2SEButton) b).getKeyCode() == keyCode) {
                return (J2SEButton) b;
            }
        }
        return null;
    }

    /**
     * Presses a key as the phone's keypad does: through MicroEmulator's input method when the
     * device has that button (soft keys then pick commands on screens that show them), else
     * straight into the display's event queue (for codes like -8 that the device lacks).
     */
    public void press(int keyCode) {
        J2SEButton b = button(keyCode);
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        if (b != null) {
            im.buttonPressed(b, '\0');
        } else {
            displayAccess().keyPressed(keyCode);
        }
    }

    public void release(int keyCode) {
        J2SEButton b = button(keyCode);
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        if (b != null) {
            im.buttonReleased(b, '\0');
        } else {
            displayAccess().keyReleased(keyCode);
        }
    }

    /** Presses a key, holds it holdMillis, releases it and waits holdMillis. */
    public void key(int keyCode) {
        press(keyCode);
        sleep(holdMillis);
        release(keyCode);
        sleep(holdMillis);
    }

    /** key() for each key in turn. */
    public void keys(int... keyCodes) {
        for (int k : keyCodes) {
            key(k);
        }
    }

    /** Types text into the native text box or text field that has the input focus. */
    public void type(String text) {
        InputMethod im = DeviceFactory.getDevice().getInputMethod();
        try {
            Field f = InputMethod.class.getDeclaredField("inputMethodListener");
            f.setAccessible(true);
            if (f.get(im) == null) {
                throw new AssertionError("no text input is open; the screen is " + current());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ((J2SEInputMethod) im).clipboardPaste(text);
    }

    /** Invokes the command with this label on the current screen, as picking it from its menu. */
    public void command(String label) {
        Displayable d = current();
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            Vector<?> commands = (Vector<?>) m.invoke(d);
            for (int i = 0; commands != null && i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                    displayAccess().commandAction(c, d);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no command \"" + label + "\" on " + d);
    }

    /** Waits until the condition holds; false if it still doesn't after timeoutMillis. */
    public boolean waitUntil(long timeoutMillis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (c.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(50);
        }
    }

    /** Waits until the condition holds, else fails with "timed out waiting for " + what. */
    public void await(String what, long timeoutMillis, Condition c) throws Exception {
        if (!waitUntil(timeoutMillis, c)) {
            saveScreen("timeout");
            throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what
                    + "; screen: " + current() + "; emulator errors: " + emulatorErrors());
        }
    }

    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A copy of what the 240x320 screen shows now (for a human: see saveScreen). */
    public BufferedImage screen() {
        J2SEMutableImage img = (J2SEMutableImage) displayComponent.getDisplayImage();
        if (img == null) {
            return new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        }
        java.awt.Image src = img.getImage();
        BufferedImage copy = new BufferedImage(src.getWidth(null), src.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        return copy;
    }

    /** Saves the screen as target/screens/TestClass.scenario-name.png; returns the file. */
    public File saveScreen(String name) {
        sleep(100); // let a pending repaint land
        File f = new File(BASE, "target/screens/" + testName + "-" + name + ".png");
        f.getParentFile().mkdirs();
        try {
            ImageIO.write(screen(), "png", f);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }
}
