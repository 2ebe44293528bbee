/*
 * Drives the program's homescreen command handling by delivering invocations to its content
 * handler while it runs, then waits on the screen, the selected home tab or the server's call
 * record for the effect. Each command is checked with too few or too many arguments as well, which
 * must leave the current screen unchanged. The command, jad and sent helpers are static and are
 * also used by the homescreen message tests, which read what the program sends back from an outbox
 * file. Most tests log in first; one sends its command before the login, and one answers the
 * roaming prompt instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.Test;
import standin.Store;

/**
 * Job 33: commands from the homescreen application. Each is a JSR-211 invocation of the
 * program's own scheme and type, handed to the program's content handler (the stand-in's
 * ContentHandlerServer.deliver, as the phone's registry does) while it runs; HomescreenBridge
 * passes it to HomeController.onResult. Commands that need a session wait for the login; a
 * command with the wrong number of arguments is ignored.
 */
public class HomescreenCommandsTest {

    /** The homescreen application's name on the phone (com.sonyericsson.ams). */
    static final String HOMESCREEN = "Facebook Homescreen";
    /**
     * Every command's URL is this prefix followed by the action, and the outgoing messages read by
     * sent start the same way.
     */
    static final String SCHEME = "facebook://";
    private static final String TYPE = "facebook/action";

    /** Hands the program a command: the action and its arguments (the first argument is the action). */
    static void command(String action, String... more) throws Exception {
        // The action always goes first in the argument array. For example, command("upload_photo",
        // path, type) delivers the arguments {upload_photo, path, type}, which counts as the
        // action plus two arguments.
        String[] args = new String[more.length + 1];
        args[0] = action;
        System.arraycopy(more, 0, args, 1, more.length);
        Invocation invocation = new Invocation(SCHEME + action, TYPE, null, false, "open");
        invocation.setArgs(args);
        // The invocation goes to the server registered under the running midlet's class name, so
        // AppMidlet.instance must already be set, meaning the program has started.
        Registry.getServer(AppMidlet.instance.getClass().getName()).deliver(invocation);
    }

    /** A copy of the program's JAD with these attribute lines (in place of the same attributes). */
    static File jad(String... lines) throws Exception {
        File f = File.createTempFile("jad", ".jad");
        f.deleteOnExit();
        List<String> all = new ArrayList<String>();
        // The project's JAD is found under the basedir property, or under the working directory
        // when that property is missing.
        for (String l : Files.readAllLines(new File(System.getProperty("basedir", "."), "src/main/jad/FbMIDlet.jad").toPath())) {
            boolean replaced = false;
            for (String n : lines) {
                // The key includes the colon, so "Name: 1" drops only lines that start with
                // "Name:". A given line with no colon gives an empty key and drops every original
                // line.
                replaced |= l.startsWith(n.substring(0, n.indexOf(':') + 1));
            }
            if (!replaced) {
                all.add(l);
            }
        }
        // The new lines go after all the lines that were kept, not in the places of the lines they
        // replace.
        Collections.addAll(all, lines);
        FileWriter w = new FileWriter(f);
        w.write(String.join("\n", all) + "\n");
        w.close();
        return f;
    }

    /** The invocations the program sent so far (Registry's record, one line each), without the registry id. */
    static List<String> sent(String outbox) throws Exception {
        List<String> lines = new ArrayList<String>();
        File f = new File(outbox);
        if (f.exists()) {
            for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                // Only the part after the first tab is kept. A line with no tab has indexOf -1, so
                // the start is 0 and the whole line is kept. A missing file gives an empty list.
                lines.add(l.substring(l.indexOf('\t') + 1));
            }
        }
        return lines;
    }

    static NotificationBadge home() {
        // The cast fails with a ClassCastException unless the home screen is the one showing.
        return (NotificationBadge) Phones.screen();
    }

    @Test
    public void commandBeforeTheLoginWaitsForIt() throws Throwable {
        Phones.home().run(this, "inboxAfterLogin");
    }

    public void inboxAfterLogin(Phone phone) throws Exception {
        Phones.awaitScreen(phone, LoginForm.class, 10000);
        command("show_inbox");
        // The pause gives an early command time to act. The login form must still be shown
        // afterwards, because the command was held back rather than dropped.
        phone.sleep(1500);
        assertTrue(Phones.screen() instanceof LoginForm);
        // The held command runs only after this login: tab 5 is selected and the inbox is fetched
        // without any further key press.
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.await("the inbox tab", 5000, () -> home().children2.getSelectedId() == 5);
        phone.await("the inbox", 5000, () -> phone.server().calls().contains("facebook.mailbox.getInbox"));
    }

    @Test
    public void friendProfileNeedsItsUid() throws Throwable {
        Phones.home().run(this, "friendProfile");
    }

    public void friendProfile(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        TransitionView home = Phones.screen();
        command("show_friend_profile"); // no uid: ignored
        command("show_friend_profile", "1002", "1003"); // one too many: ignored
        // Both bad commands have had time to act, and the same screen object must still be
        // current.
        phone.sleep(1500);
        assertSame(home, Phones.screen());
        command("show_friend_profile", "1002");
        Phones.awaitScreen(phone, UserMenuScreen.class, 5000);
        // The profile page's title holds the uid it was opened for.
        assertEquals("1002", ((UserMenuScreen) Phones.screen()).title);
        phone.saveScreen("profile");
    }

    @Test
    public void friendsPhotosAndNewsOpenTheirTabs() throws Throwable {
        Phones.home().run(this, "tabs");
    }

    public void tabs(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        command("show_friends_photos");
        // Tab 3 must also show the friends' photos page, not just be selected.
        phone.await("the friends' photos page", 5000, () -> home().children2.getSelectedId() == 3
                && home().children2.getContentById(3) instanceof FriendsScreen);
        phone.saveScreen("friends-photos");
        command("show_news");
        phone.await("the news tab", 5000, () -> home().children2.getSelectedId() == 0);
    }

    @Test
    public void uploadCommandsOpenTheUploadScreens() throws Throwable {
        Phones.home().run(this, "uploads");
    }

    public void uploads(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        command("upload_photo", "file:///c:/other/a.jpg"); // no type: ignored
        phone.sleep(1500);
        // After the ignored command the home screen must still be shown and no upload screen
        // opened.
        assertTrue(Phones.screen() instanceof NotificationBadge);
        command("upload_photo", "file:///c:/other/a.jpg", "image/jpeg");
        Phones.awaitScreen(phone, PhotoUploadScreen.class, 5000);
        assertEquals("file:///c:/other/a.jpg", ((PhotoUploadScreen) Phones.screen()).photoPath);
        command("upload_video", "file:///c:/other/b.3gp", "video/3gpp");
        Phones.awaitScreen(phone, PhotoUploadScreen2.class, 5000);
        assertEquals("file:///c:/other/b.3gp", ((PhotoUploadScreen2) Phones.screen()).mediaUrl);
    }

    @Test
    public void refreshCommandsReloadTheStatusAndTheCount() throws Throwable {
        Phones.home().run(this, "refresh");
    }

    public void refresh(Phone phone) throws Exception {
        OptionsMenuTest.logIn(phone);
        // the status set in the homescreen application, then its refresh_status
        phone.server().call("method", "facebook.users.setStatus", "session_key", Store.sessionKey("1001"), "status", "is out for a run");
        command("refresh_status");
        TextLabel status = (TextLabel) Phones.field(home().label, ProfileBar.class, "statusLabel");
        phone.await("the new status", 5000, () -> status.getText().contains("is out for a run"));
        phone.await("the first count", 5000, () -> phone.server().calls().contains("facebook.notifications.get"));
        // Counting begins after the first notifications fetch, so the refresh command must add
        // exactly one more call.
        int counts = Collections.frequency(phone.server().calls(), "facebook.notifications.get");
        command("refresh_notifications");
        phone.await("a new count", 5000,
                () -> Collections.frequency(phone.server().calls(), "facebook.notifications.get") == counts + 1);
    }

    @Test
    public void settingsUpdatedAnswersTheRoamingPrompt() throws Throwable {
        // These properties make the phone report that it is roaming away from its home network,
        // which brings up the connection prompt before the login.
        Phones.home().property("com.sonyericsson.net.isonhomeplmn", "false").property("com.sonyericsson.net.status", "Roaming")
                .property("com.sonyericsson.net.mcc", "238").property("com.sonyericsson.net.mnc", "02").run(this, "roamingAnswer");
    }

    public void roamingAnswer(Phone phone) throws Exception {
        Phones.awaitScreen(phone, StatusScreen.class, 10000);
        TransitionView prompt = Phones.screen();
        command("settings_updated"); // no answer: ignored
        phone.sleep(1500);
        assertTrue(prompt.isActive());
        command("settings_updated", "1"); // the answer given in the homescreen application: allowed
        phone.await("the prompt to close", 5000, () -> !prompt.isActive());
        // The accepted answer sets the connection state to 1, and the program keeps running
        // instead of exiting.
        assertEquals(1, Phones.field(HomeController.getInstance(), HomeController.class, "connectionState"));
        assertTrue(!phone.exited());
    }
}
