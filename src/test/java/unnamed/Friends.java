package unnamed;

import harness.Phone;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the tests of the friends list and a user's profile. */
final class Friends {

    private Friends() {
    }

    /** Logs Ann in and waits for the home screen and the friend cache's first sync. */
    static NotificationBadge logIn(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        phone.await("the friend cache's sync", 20000, () -> Api.getInstance().getCache().getTimestamp() != 0);
        return (NotificationBadge) Phones.screen();
    }

    /** Right (or left) on the tab bar until the tab with this id is shown and takes keys. */
    static void showTab(Phone phone, FocusableItemList tabs, int id) throws Exception {
        for (int i = 0; i < 12 && tabs.getSelectedId() != id; i++) {
            phone.await("the tab bar", 5000, () -> !tabs.isBusy());
            phone.key(tabs.getSelectedId() < id ? Phone.RIGHT : Phone.LEFT);
        }
        phone.await("tab " + id, 5000, () -> tabs.getSelectedId() == id && !tabs.isBusy());
        phone.sleep(500);
    }

    /** Home tab 2 with its rows (read from the friend cache). */
    static ListScreen openFriendsTab(Phone phone, NotificationBadge home) throws Exception {
        showTab(phone, home.children2, 2);
        ListScreen list = home.streamTab;
        phone.await("the friend rows", 5000, () -> list.container != null && list.container.getItemCount() > 0);
        return list;
    }

    /** The texts of a list's rows: a friend's name, a field's title and value, a button's label. */
    static List<String> rows(ScrollableListView list) throws Exception {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getItemCount(); i++) {
            texts.add(text(list.getItem(i)));
        }
        return texts;
    }

    static String text(Object row) throws Exception {
        if (row instanceof StatusRow) {
            return (String) Phones.field(row, StatusRow.class, "userName");
        } else if (row instanceof FriendListItem) {
            return (String) Phones.field(row, FriendListItem.class, "displayName");
        } else if (row instanceof MenuButton) {
            return ((TextLabel) Phones.field(row, MenuButton.class, "label")).getText();
        } else if (row instanceof MessageBox) {
            return ((TextLabel) Phones.field(row, MessageBox.class, "label")).getText()
                    .replaceAll("\u001b<[^>]*>|\u001b", " ").trim().replaceAll(" +", " ");
        } else if (row instanceof DialScreen) {
            return text(Phones.field(row, DialScreen.class, "button")) + " "
                    + Phones.field(row, DialScreen.class, "phoneNumber");
        }
        return row.getClass().getSimpleName();
    }

    /** Select on friend row n (0 = the first) of the friends tab: the user's profile page. */
    static UserMenuScreen openProfile(Phone phone, ListScreen list, int n) throws Exception {
        phone.keys(Phone.DOWN, Phone.DOWN);
        for (int i = 0; i < n; i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.SELECT);
        return awaitProfile(phone);
    }

    /** Waits for the profile page and its four tabs (they come with friends.areFriends' answer). */
    static UserMenuScreen awaitProfile(Phone phone) throws Exception {
        phone.await("the profile page", 5000, () -> Phones.screen() instanceof UserMenuScreen
                && ((UserMenuScreen) Phones.screen()).children2.getItemCount() == 4);
        UserMenuScreen profile = (UserMenuScreen) Phones.screen();
        phone.await("the profile's tabs", 5000, () -> !profile.children2.isBusy());
        return profile;
    }

    /** The profile's Info tab, loaded. */
    static ProfileScreen openInfo(Phone phone, UserMenuScreen profile) throws Exception {
        showTab(phone, profile.children2, 1);
        ProfileScreen info = (ProfileScreen) profile.children2.getContentById(1);
        phone.await("the user's info", 5000, () -> info.container != null && info.container.getItemCount() > 0);
        return info;
    }

    /** The confirm or call dialog shown now (an OptionDialog over the current screen), or null. */
    static OptionDialog dialog() {
        java.util.Vector<?> items = ScreenItem.copyPriorityList();
        for (int i = 0; items != null && i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof OptionDialog && ((OptionDialog) o).isActive() && !((OptionDialog) o).autoRestart) {
                return (OptionDialog) o;
            }
        }
        return null;
    }

    static OptionDialog awaitDialog(Phone phone) throws Exception {
        phone.await("the dialog", 3000, () -> dialog() != null);
        phone.sleep(700);
        return dialog();
    }

    static void awaitNoDialog(Phone phone) throws Exception {
        phone.await("the dialog to close", 3000, () -> dialog() == null);
    }

    /** The texts of a dialog's buttons or rows. */
    static List<String> rows(OptionDialog dialog) throws Exception {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < dialog.menu.items.size(); i++) {
            texts.add(text(dialog.menu.items.elementAt(i)));
        }
        return texts;
    }
}
