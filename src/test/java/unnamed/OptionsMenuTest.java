/*
 * Drives the options menu behind the left soft key through the Phone harness and checks each
 * setting it offers. Each test logs in, opens an option by its id, picks an item in the setting
 * list that opens, and then checks the program's Settings, the fake server's recorded calls or the
 * outbox file of messages sent to other applications. Tests that call run twice use one Phone
 * object, so the second run starts the program again on the same phone and checks that the choice
 * was kept. openOption moves the menu focus until the wanted entry reports checked and returns the
 * pending ChoiceForm. choose moves the list cursor to the item of a given kind and waits until the
 * list and menu have closed, and the other helpers read private fields by reflection through
 * Phones.field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import harness.Phone;
import java.util.Arrays;
import java.util.Collections;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

/**
 * Jobs 36-42: the options menu (left soft key on the home screen, MainMenu) and its settings,
 * each kept across a restart of the program on the same phone.
 */
public class OptionsMenuTest {

    // ---- job 36: refresh the current screen

    @Test
    public void refreshReloadsTheCurrentScreen() throws Throwable {
        Phones.home().run(this, "refresh");
    }

    /**
     * Option 0 opens no setting list, so openOption returns null for it; its effect shows only as
     * one more stream.get call on the fake server than before the key press.
     */
    public void refresh(Phone phone) throws Exception {
        logIn(phone);
        // Phones.home sets no ams.applications property, and without a homescreen application the
        // menu has no entry with id 4.
        assertNull(MainMenu.getInstance().findOption(4)); // no homescreen application: no standby option
        int feeds = count(phone, "facebook.stream.get");
        assertNull(openOption(phone, 0));
        // The wait succeeds only when the count is exactly one above the baseline, so two reloads
        // would also end in a timeout.
        phone.await("the news feed loaded again", 5000, () -> count(phone, "facebook.stream.get") == feeds + 1);
        phone.await("the menu to close", 3000, () -> !MainMenu.getInstance().isActive());
    }

    // ---- job 37: the update interval

    @Test
    public void updateIntervalIsKeptAndOldPagesReload() throws Throwable {
        // Both runs share this phone, so updateIntervalKept starts a new program run that finds
        // what updateInterval stored.
        Phone phone = Phones.home();
        phone.run(this, "updateInterval");
        phone.run(this, "updateIntervalKept");
    }

    public void updateInterval(Phone phone) throws Exception {
        logIn(phone);
        ChoiceForm form = openOption(phone, 1);
        // checked returns the kinds of the checked rows, so a list holding only 0 means item 0
        // alone is ticked.
        assertEquals(Arrays.asList(0), checked(form)); // the JAD's default: 15 minutes
        choose(phone, form, 1);
        // Item 1 is a cache time of 3600 seconds, one hour; getCacheTtl reports seconds.
        assertEquals(3600L, Settings.getInstance().getCacheTtl());
        BaseScreen3 feed = feed();
        // The new interval also reaches the page already on screen, read here from its private
        // idleTimeout field.
        assertEquals(3600L, Phones.field(feed, BaseScreen3.class, "idleTimeout")); // the shown page took it
        int feeds = count(phone, "facebook.stream.get");
        // age sets lastActiveTime to now minus 3,000,000 ms, ten minutes short of the hour, so the
        // 1.5 s sleep must pass without a reload.
        age(feed, 50 * 60);
        phone.sleep(1500);
        assertEquals(feeds, count(phone, "facebook.stream.get")); // younger than an hour: kept
        // At 61 minutes (3660 s) the page is past the 3600 s interval, and exactly one reload is
        // expected.
        age(feed, 61 * 60);
        phone.await("the old page to reload", 5000, () -> count(phone, "facebook.stream.get") == feeds + 1);
        // With item 4 selected, even a page aged 259,200 s (three days) causes no reload, so the
        // count stays at feeds + 1.
        choose(phone, openOption(phone, 1), 4); // never
        age(feed, 3 * 24 * 3600);
        phone.sleep(1500);
        assertEquals(feeds + 1, count(phone, "facebook.stream.get"));
    }

    /**
     * The first run logged in with remember set, so after the restart the home screen comes up
     * without the login form.
     */
    public void updateIntervalKept(Phone phone) throws Exception {
        Phones.awaitScreen(phone, NotificationBadge.class, 15000);
        ChoiceForm form = openOption(phone, 1);
        assertEquals(Arrays.asList(4), checked(form));
        phone.key(Phone.SOFT_RIGHT); // Back: the list closes, nothing changes
        phone.await("the list to close", 3000, () -> form.menu == null);
        // getCacheTtlIndex is the stored list position, still 4 because Back applied nothing.
        assertEquals(4, Settings.getInstance().getCacheTtlIndex());
    }

    // ---- job 38: the language

    @Test
    public void languageChangesTheStringsAndIsKept() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "language");
        phone.run(this, "languageKept");
    }

    /**
     * References to the friends tab and to the menu entry of option 1 are taken before any change,
     * so later identity checks show whether the program rebuilt them.
     */
    public void language(Phone phone) throws Exception {
        logIn(phone);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        ListScreen friends = home.streamTab;
        MenuItemWidget interval = option(1);
        ChoiceForm form = openOption(phone, 2);
        assertEquals(Arrays.asList(0), checked(form));
        assertEquals(2, form.items.size());
        choose(phone, form, 0); // the current language: nothing changes
        // Choosing the language already in use keeps the same menu widget and the same tab object,
        // so nothing was rebuilt.
        assertSame(interval, option(1));
        assertSame(friends, home.streamTab);
        assertEquals("en", Localizer.getCurrentLanguage());
        // Item 1 switches to German; getTheme then returns the language code that the second run
        // reads back after the restart.
        choose(phone, openOption(phone, 2), 1);
        assertEquals("de", Localizer.getCurrentLanguage());
        assertEquals("de", Settings.getInstance().getTheme());
        // The menu labels are re-read from the new strings, so option 1's private text field holds
        // the German label.
        assertEquals("Aktualisierungsintervall", Phones.field(option(1), MenuItemWidget.class, "text"));
        assertTrue(friends != home.streamTab); // the tabs were built again
        assertEquals("Freunde suchen", home.streamTab.defaultValue);
    }

    /**
     * After the restart the German strings are in force from the start, before any option is
     * changed.
     */
    public void languageKept(Phone phone) throws Exception {
        Phones.awaitScreen(phone, NotificationBadge.class, 15000);
        assertEquals("de", Localizer.getCurrentLanguage());
        assertEquals("Sprache", Phones.field(option(2), MenuItemWidget.class, "text"));
        assertEquals(Arrays.asList(1), checked(openOption(phone, 2)));
        phone.saveScreen("german-list");
    }

    // ---- job 39: T9 / the phone's own text editor

    @Test
    public void phoneTextEditorSettingIsKept() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "phoneTextEditor");
        phone.run(this, "phoneTextEditorKept");
    }

    /**
     * Key 2 on the search field shows which editor is active: with the setting off the canvas
     * stays current and the program's own editor writes "a"; with it on, the phone's TextBox takes
     * over.
     */
    public void phoneTextEditor(Phone phone) throws Exception {
        logIn(phone);
        InputArea field = searchField(phone);
        phone.key('2'); // off (the default): the program's own editor takes the key
        phone.sleep(500);
        assertSame(GameEngine.getInstance().getCanvas(), phone.current());
        assertEquals("a", field.getText());
        // Item 0 of option 3 turns the phone's editor on; Settings reports this through
        // isContactSyncEnabled.
        choose(phone, openOption(phone, 3), 0);
        assertTrue(Settings.getInstance().isContactSyncEnabled());
        field = searchField(phone);
        phone.key('2');
        phone.await("the phone's text box", 3000, () -> phone.current() instanceof TextBox);
        phone.saveScreen("text-box");
        ((TextBox) phone.current()).setString("");
        phone.type("bob");
        phone.command("OK");
        Phones.awaitScreen(phone, NotificationBadge.class, 3000);
        assertEquals("bob", field.getText());
        // Key 3 opens the box again, and Cancel must leave "bob" in the field.
        phone.key('3');
        phone.await("the phone's text box", 3000, () -> phone.current() instanceof TextBox);
        phone.command("Cancel"); // the text stays as it was
        Phones.awaitScreen(phone, NotificationBadge.class, 3000);
        assertEquals("bob", field.getText());
        phone.sleep(1500); // the canvas' return (showNotify) must be over before the phone stops
    }

    public void phoneTextEditorKept(Phone phone) throws Exception {
        Phones.awaitScreen(phone, NotificationBadge.class, 15000);
        assertEquals(Arrays.asList(0), checked(openOption(phone, 3)));
    }

    // ---- job 40: show in standby

    @Test
    public void showInStandbyStartsAndStopsTheHomescreen() throws Throwable {
        // withHomescreen registers the homescreen application and points the outbox at a new
        // temporary file.
        Phone phone = withHomescreen("Facebook Homescreen");
        phone.run(this, "showInStandby");
        // The second run thus starts with the homescreen already running, which showInStandbyKept
        // then turns off with item 1.
        phone.property("ams.applications", "Facebook Homescreen*"); // the phone started it
        phone.run(this, "showInStandbyKept");
    }

    public void showInStandby(Phone phone) throws Exception {
        logIn(phone);
        // Item 0 of option 4 turns standby on; Settings reports this through
        // isNotificationsEnabled.
        choose(phone, openOption(phone, 4), 0);
        assertTrue(Settings.getInstance().isNotificationsEnabled());
        // The outbox is plain text of every message sent so far, so each check is a substring
        // test: the logged-in action with uid 1001 and the show_standby flag.
        String sent = outbox(phone);
        assertTrue(sent, sent.contains("facebook://logged_in\tfacebook/action\tsend\tlogged_in\tuid=1001"));
        assertTrue(sent, sent.contains("show_standby=true"));
    }

    public void showInStandbyKept(Phone phone) throws Exception {
        Phones.awaitScreen(phone, NotificationBadge.class, 15000);
        // The application handle is taken before the change, so isStarted afterwards shows that
        // choosing item 1 stopped it.
        Application homescreen = ApplicationManager.getApplicationManager().getApplication("Facebook Homescreen", "");
        ChoiceForm form = openOption(phone, 4);
        assertEquals(Arrays.asList(0), checked(form));
        choose(phone, form, 1);
        assertFalse(Settings.getInstance().isNotificationsEnabled());
        assertFalse(homescreen.isStarted());
    }

    // ---- job 41: basic or advanced mode

    @Test
    public void basicModeIsKeptAndOpensProfilesInTheBrowser() throws Throwable {
        Phone phone = Phones.home();
        phone.run(this, "basicMode");
        phone.run(this, "basicModeKept");
    }

    /**
     * Advanced mode shows six home tabs; basic mode keeps only the news feed, drops option 5 and
     * opens a profile in the phone's browser as a platform request instead of on a program screen.
     */
    public void basicMode(Phone phone) throws Exception {
        logIn(phone);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        assertEquals(6, home.children2.getItemCount());
        ChoiceForm form = openOption(phone, 8);
        assertEquals("Mode", Phones.field(option(8), MenuItemWidget.class, "text"));
        assertEquals(Arrays.asList(1), checked(form)); // the JAD's default: advanced
        choose(phone, form, 0);
        // isOnline reports true in basic mode and false in advanced mode, as the second run
        // checks.
        assertTrue(HomeController.getInstance().isOnline());
        assertEquals(1, home.children2.getItemCount()); // the news feed alone
        assertNull(MainMenu.getInstance().findOption(5)); // no vibrate option in basic mode
        phone.saveScreen("basic");
        openCommenter(phone);
        phone.await("the browser", 3000, () -> !phone.platformRequests().isEmpty());
        // The profile URL is passed encoded, so the request holds profile.php%3fid%3d1002 rather
        // than the plain query.
        assertTrue(phone.platformRequests().get(0), phone.platformRequests().get(0).contains("profile.php%3fid%3d1002"));
    }

    public void basicModeKept(Phone phone) throws Exception {
        Phones.awaitScreen(phone, NotificationBadge.class, 15000);
        NotificationBadge home = (NotificationBadge) Phones.screen();
        assertEquals(1, home.children2.getItemCount());
        choose(phone, openOption(phone, 8), 1); // back to advanced
        assertFalse(HomeController.getInstance().isOnline());
        assertEquals(6, home.children2.getItemCount());
        assertTrue(MainMenu.getInstance().findOption(5) != null);
        // The list of platform requests still holds the first run's entries, so the check is that
        // its size does not grow.
        int requests = phone.platformRequests().size(); // the first run's
        openCommenter(phone); // advanced: the profile opens in the program
        Phones.awaitScreen(phone, UserMenuScreen.class, 5000);
        assertEquals(requests, phone.platformRequests().size());
    }

    /** Select on Ann's status in the news feed, Down to Bob's comment on it, Select. */
    static void openCommenter(Phone phone) throws Exception {
        // isClosed on the feed is taken as the sign that the feed has loaded, as in logIn.
        phone.await("the news feed", 10000, () -> feed().isClosed());
        // Presses Down at most 20 times, 200 ms apart, until the selected row is a FeedEntry whose
        // private linkUrl ends in "77".
        for (int i = 0; i < 20 && !(selected(feed()) instanceof FeedEntry
                && ((String) Phones.field(selected(feed()), FeedEntry.class, "linkUrl")).endsWith("77")); i++) {
            phone.key(Phone.DOWN);
            phone.sleep(200);
        }
        phone.key(Phone.SELECT);
        Phones.awaitScreen(phone, CommentScreen.class, 5000);
        CommentScreen story = (CommentScreen) Phones.screen();
        // Waits until the thread view holds more than one row before it is scanned.
        phone.await("the comments", 5000, () -> ((ScrollableListView) Phones.field(story, CommentScreen.class, "threadView")).itemList.items.size() > 1);
        ScrollableListView comments = (ScrollableListView) Phones.field(story, CommentScreen.class, "threadView");
        // If no row has profileId 1002, bob stays -1 and the loop below moves Up for all ten
        // tries.
        int bob = -1;
        // Scans every row, so the last row with profileId 1002 wins.
        for (int i = 0; i < comments.itemList.items.size(); i++) {
            if ("1002".equals(((CommentView) comments.itemList.items.elementAt(i)).profileId)) {
                bob = i;
            }
        }
        // Moves the cursor one row at a time toward bob's row, Up when it is below it and Down
        // when above, for at most 10 presses.
        for (int i = 0; i < 10 && comments.itemList.cursorIndex != bob; i++) {
            phone.key(comments.itemList.cursorIndex > bob ? Phone.UP : Phone.DOWN);
            phone.sleep(200);
        }
        phone.key(Phone.SELECT);
    }

    /**
     * Reads the private container field declared on BaseScreen3 and returns its list's selected
     * row.
     */
    static ListRow selected(BaseScreen3 page) throws Exception {
        return ((ScrollableListView) Phones.field(page, BaseScreen3.class, "container")).itemList.selectedItem;
    }

    // ---- job 42: vibrate on notification (string 110; 103 labels the mode)

    @Test
    public void vibrateOnNotificationIsSentToTheHomescreenAndKept() throws Throwable {
        // With the asterisk, as in the second run of the standby test, the homescreen counts as
        // started from the first run on.
        Phone phone = withHomescreen("Facebook Homescreen*");
        phone.run(this, "vibrate");
        phone.run(this, "vibrateKept");
    }

    public void vibrate(Phone phone) throws Exception {
        logIn(phone);
        choose(phone, openOption(phone, 4), 0); // show in standby: the homescreen hears of settings
        // Option 5 exists in advanced mode, the default; its list opens with item 1, off, checked.
        ChoiceForm form = openOption(phone, 5);
        assertEquals("Vibrate on notification", Phones.field(option(5), MenuItemWidget.class, "text"));
        assertEquals(Arrays.asList(1), checked(form));
        choose(phone, form, 0);
        // Item 0 turns vibration on; Settings reports this through isBackgroundSyncEnabled.
        assertTrue(Settings.getInstance().isBackgroundSyncEnabled());
        String sent = outbox(phone);
        assertTrue(sent, sent.contains("facebook://settings_updated"));
        assertTrue(sent, sent.contains("vibrate_on_notif=true"));
        choose(phone, openOption(phone, 5), 0); // on again: nothing changes, nothing is sent
        // Comparing the whole outbox text shows that no message was appended by the repeated
        // choice.
        assertEquals(sent, outbox(phone));
    }

    public void vibrateKept(Phone phone) throws Exception {
        Phones.awaitScreen(phone, NotificationBadge.class, 15000);
        assertEquals(Arrays.asList(0), checked(openOption(phone, 5)));
    }

    // ---- helpers

    /** The phone, its applications (com.sonyericsson.ams), what it sends them recorded in a new file. */
    static Phone withHomescreen(String applications) throws Exception {
        // A fresh temporary file per phone, deleted when the JVM exits; its path goes both into
        // this JVM's system properties, which outbox reads, and into the phone's properties.
        java.io.File f = java.io.File.createTempFile("outbox", ".txt");
        f.deleteOnExit();
        // The property is JVM-wide, so the latest withHomescreen call decides which file outbox
        // reads.
        System.setProperty("content.outbox", f.getPath());
        return Phones.home().property("ams.applications", applications).property("content.outbox", f.getPath());
    }

    /** What the program sent to other applications (javax.microedition.content) so far. */
    static String outbox(Phone phone) throws Exception {
        java.io.File f = new java.io.File(System.getProperty("content.outbox"));
        // Reads the whole file as UTF-8, so the result holds every message written so far.
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static MenuItemWidget option(int id) {
        // findOption returns the menu entry, whose value is the widget; callers pass only ids that
        // the current mode shows, since a null entry would fail here.
        return (MenuItemWidget) MainMenu.getInstance().findOption(id).value;
    }

    /** Right to the friends tab, Down to its search field. */
    static InputArea searchField(Phone phone) throws Exception {
        // Presses Right up to six times until tab id 2 is selected, then Down for up to three
        // tries and Up for the rest until the field's private active flag is set; the assert fails
        // if six presses never reach it.
        NotificationBadge home = (NotificationBadge) Phones.screen();
        for (int i = 0; i < 6 && home.children2.getSelectedId() != 2; i++) {
            phone.key(Phone.RIGHT);
            phone.sleep(500);
        }
        InputArea field = (InputArea) Phones.field(home.streamTab, ListScreen.class, "textField");
        for (int i = 0; i < 6 && !(Boolean) Phones.field(field, InputArea.class, "active"); i++) {
            phone.key(i < 3 ? Phone.DOWN : Phone.UP);
            phone.sleep(300);
        }
        assertTrue((Boolean) Phones.field(field, InputArea.class, "active"));
        return field;
    }

    /**
     * remember is true, so later runs on the same phone start logged in; waiting for the feed also
     * fixes the stream.get baseline that later counts compare against.
     */
    static void logIn(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", true);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.await("the news feed", 10000, () -> feed().isClosed());
    }

    /** The news feed page (home tab 0). */
    static BaseScreen3 feed() {
        // children2.getContentById(0) is the page of home tab 0, cast to BaseScreen3.
        return (BaseScreen3) ((NotificationBadge) Phones.screen()).children2.getContentById(0);
    }

    /** Makes the page's last load seconds older. */
    static void age(BaseScreen3 page, long seconds) throws Exception {
        // Writes the private lastActiveTime by reflection; seconds * 1000L stays in long
        // arithmetic, so an age of 30 days (2,592,000,000 ms) does not overflow int.
        java.lang.reflect.Field f = BaseScreen3.class.getDeclaredField("lastActiveTime");
        f.setAccessible(true);
        f.setLong(page, System.currentTimeMillis() - seconds * 1000L);
    }

    static int count(Phone phone, String method) {
        // Each entry of the server's call list is a method name, so frequency counts how often
        // that method was called.
        return Collections.frequency(phone.server().calls(), method);
    }

    /** Left soft key, Down to the option, Select: the setting list it opens (null for none). */
    static ChoiceForm openOption(Phone phone, int id) throws Exception {
        MainMenu menu = MainMenu.getInstance();
        phone.key(Phone.SOFT_LEFT);
        // Waiting for the menu to be active and enabled makes sure the Down presses reach it.
        phone.await("the options menu", 3000, () -> menu.isActive() && menu.isEnabled());
        MenuItemWidget item = (MenuItemWidget) menu.findOption(id).value;
        // isChecked is true for the focused entry, so Down is pressed up to 12 times, with no
        // pause, until the wanted entry has focus.
        for (int i = 0; i < 12 && !item.isChecked(); i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        // After Select, either the private pendingChoice field declared on OptionsDialog holds a
        // ChoiceForm, or the menu closed at once for an option that acts immediately.
        phone.await("the option", 3000, () -> Phones.field(menu, OptionsDialog.class, "pendingChoice") != null || !menu.isActive());
        ChoiceForm form = (ChoiceForm) Phones.field(menu, OptionsDialog.class, "pendingChoice");
        // A null form is returned as is and means that the option opened no list.
        if (form != null) {
            phone.await("the setting list", 3000, () -> form.isActive() && form.isEnabled());
        }
        return form;
    }

    /** Down to the list's item of this id, Select; waits until the list has applied it and closed. */
    static void choose(Phone phone, ChoiceForm form, int id) throws Exception {
        // index stays -1 if no item has this kind, and the last match wins if several do.
        int index = -1;
        for (int i = 0; i < form.items.size(); i++) {
            if (((AppUtil) form.items.elementAt(i)).kind == id) {
                index = i;
            }
        }
        // Moves the cursor with Down or Up until getCurrentIndex equals index, for at most 12
        // presses.
        for (int i = 0; i < 12 && form.menu.getCurrentIndex() != index; i++) {
            phone.key(form.menu.getCurrentIndex() < index ? Phone.DOWN : Phone.UP);
        }
        phone.key(Phone.SELECT);
        // The choice counts as applied once the form's menu is null and the main menu is no longer
        // active.
        phone.await("the choice to be applied", 3000, () -> form.menu == null && !MainMenu.getInstance().isActive());
    }

    /** The ids of the list's checked items. */
    static java.util.List<Integer> checked(ChoiceForm form) throws Exception {
        // Reads the private checked flag of each item's owner CheckBoxItem and collects the kinds
        // of the checked items in list order; the list is empty if none is checked.
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
        for (int i = 0; i < form.items.size(); i++) {
            AppUtil item = (AppUtil) form.items.elementAt(i);
            if ((Boolean) Phones.field(item.owner, CheckBoxItem.class, "checked")) {
                ids.add(item.kind);
            }
        }
        return ids;
    }
}
