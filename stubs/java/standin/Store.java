/*
 * Stand-in for the social network's REST server: its state, kept in memory.
 *
 * Users (with passwords), friends, friend requests, stream posts and statuses (one id space:
 * a status is a post whose post_id is its status_id), comments, likes, walls, albums and
 * photos (image bytes drawn at start or uploaded), message threads, pokes, events with
 * invitations, groups with invitations and uploaded videos. It is seeded from a data file
 * (format: the top of stubs/standin-data.txt) and changed by the API methods (Methods).
 * Every access goes through this object's lock. The read methods at the end are for tests.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public final class Store {

    public static final class User {
        public String uid, name, email, password;
        /** Profile and contact fields by their API names (cell, city, birthday, company, ...). */
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        public long updated;
        /** Post id of the current status, 0 when there is none. */
        public long statusId;

        public String lastName() {
            int i = name.lastIndexOf(' ');
            return i < 0 ? name : name.substring(i + 1);
        }

        public String firstName() {
            int i = name.indexOf(' ');
            return i < 0 ? name : name.substring(0, i);
        }

        public String field(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    /** A stream post: a status, a wall post, a shared photo, link or video, or a story. */
    public static final class Post {
        public long id;
        public String actor;
        /** The wall it is on (source_id): the actor's own for statuses, uploads and stories. */
        public String wall;
        public String kind; // status, wall, photo, link, video, story
        public String message = "";
        public long created, updated;
        public long pid, vid;
        public String linkHref = "", linkName = "", linkCaption = "", linkDescription = "";
        public final List<Comment> comments = new ArrayList<Comment>();
        public final Set<String> likes = new LinkedHashSet<String>();
    }

    public static final class Comment {
        public long id;
        public String from, text;
        public long time;
    }

    public static final class Album {
        public long aid;
        public String owner, name, description = "", location = "";
        public long created, modified, coverPid;
    }

    public static final class Photo {
        public long pid, aid;
        public String owner, caption = "";
        public long created;
        public final List<String> tags = new ArrayList<String>();
        public final List<Comment> comments = new ArrayList<Comment>();
        /** Uploaded bytes; null for a drawn seed photo. */
        public byte[] data;
    }

    public static final class MsgThread {
        public long tid;
        public String subject = "";
        public final List<String> members = new ArrayList<String>();
        public final List<Message> messages = new ArrayList<Message>();
        /** Unread message count per member. */
        public final Map<String, Integer> unread = new HashMap<String, Integer>();

        public long time() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time;
        }

        public int unreadFor(String uid) {
            Integer n = unread.get(uid);
            return n == null ? 0 : Math.max(0, n);
        }
    }

    public static final class Message {
        public long mid, tid;
        public String author, body;
        public long time;
    }

    public static final class Poke {
        public String from, to;
        public long time;
    }

    public static final class Event {
        public long eid;
        public String name, type = "", creator, location = "", description = "";
        public long start, end;
        /** uid to attending, unsure, declined or not_replied (invited, no answer yet). */
        public final Map<String, String> rsvp = new LinkedHashMap<String, String>();
    }

    public static final class Group {
        public long gid;
        public String name, description = "";
        public final Set<String> members = new LinkedHashSet<String>();
        public final Set<String> invited = new LinkedHashSet<String>();
    }

    public static final class Video {
        public long vid;
        public String owner, title = "", description = "", mime = "";
        public long created;
        public byte[] data;
    }

    public static final class FriendRequest {
        public String from, to;
        public long time;
    }

    /** A usage report the program sent (its query parameters). */
    public static final class Report {
        public long time;
        public Map<String, String> params;
    }

    // ---- state ----
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    final List<FriendRequest> requests = new ArrayList<FriendRequest>();
    final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    final Map<Long, Album> albums = new LinkedHashMap<Long, Album>();
    final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();
    final Map<Long, MsgThread> threads = new LinkedHashMap<Long, MsgThread>();
    final List<Poke> pokes = new ArrayList<Poke>();
    final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
    final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    final Map<Long, Video> videos = new LinkedHashMap<Long, Video>();
    final List<Report> reports = new ArrayList<Report>();
    final Map<String, String> settings = new HashMap<String, String>();
    private final Map<String, byte[]> imageCache = new HashMap<String, byte[]>();
    private long nextId = 1;
    private final long startTime = now();

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    synchronized long newId() {
        return nextId++;
    }

    private void seen(long id) {
        if (id >= nextId) {
            nextId = id + 1;
        }
    }

    // ---- sessions: derived from the uid, so that they survive a restart ----

    /** The session key auth.login gives this user (tests can act as any user with it). */
    public static String sessionKey(String uid) {
        return md5("session:" + uid).substring(0, 20) + "-" + uid;
    }

    public static String secret(String uid) {
        return md5("secret:" + uid).substring(0, 20) + "-" + uid;
    }

    /** The uid behind a session key (or, leniently, behind a session secret); null if unknown. */
    synchronized String uidOfSession(String key) {
        if (key == null) {
            return null;
        }
        int dash = key.lastIndexOf('-');
        if (dash < 0) {
            return null;
        }
        String uid = key.substring(dash + 1);
        if (!users.containsKey(uid)) {
            return null;
        }
        return key.equals(sessionKey(uid)) || key.equals(secret(uid)) ? uid : null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers used by the methods ----

    String host() {
        String h = settings.get("image_host");
        return h == null ? "photos.standin.example" : h;
    }

    String picUrl(String uid) {
        return "http://" + host() + "/pic/" + uid + ".jpg";
    }

    String photoUrl(long pid, char size) {
        return "http://" + host() + "/photo/" + pid + "_" + size + ".jpg";
    }

    static String photoLink(long pid) {
        return "http://m.facebook.com/photo.php?pid=" + pid;
    }

    static String profileLink(String uid) {
        return "http://m.facebook.com/profile.php?id=" + uid;
    }

    String name(String uid) {
        User u = users.get(uid);
        return u == null ? "" : u.name;
    }

    boolean areFriends(String a, String b) {
        Set<String> s = friends.get(a);
        return s != null && s.contains(b);
    }

    Set<String> friendsOf(String uid) {
        Set<String> s = friends.get(uid);
        return s == null ? Collections.<String>emptySet() : s;
    }

    void befriend(String a, String b) {
        if (a.equals(b)) {
            return;
        }
        friendSet(a).add(b);
        friendSet(b).add(a);
    }

    private Set<String> friendSet(String uid) {
        Set<String> s = friends.get(uid);
        if (s == null) {
            s = new LinkedHashSet<String>();
            friends.put(uid, s);
        }
        return s;
    }

    Post status(User u) {
        return u.statusId == 0 ? null : posts.get(u.statusId);
    }

    Post addPost(String kind, String actor, String wall, String message, long time) {
        Post p = new Post();
        p.id = newId();
        p.kind = kind;
        p.actor = actor;
        p.wall = wall;
        p.message = message == null ? "" : message;
        p.created = time;
        p.updated = time;
        posts.put(p.id, p);
        return p;
    }

    /** A post by its id as the program sends it: "77" or "1001_77". */
    Post post(String id) {
        if (id == null) {
            return null;
        }
        int u = id.lastIndexOf('_');
        try {
            return posts.get(Long.parseLong(id.substring(u + 1).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int albumSize(long aid) {
        int n = 0;
        for (Photo p : photos.values()) {
            if (p.aid == aid) {
                n++;
            }
        }
        return n;
    }

    long coverPid(Album a) {
        if (a.coverPid != 0 && photos.containsKey(a.coverPid)) {
            return a.coverPid;
        }
        for (Photo p : photos.values()) {
            if (p.aid == a.aid) {
                return p.pid;
            }
        }
        return 0;
    }

    // ---- images ----

    /** Image bytes for a path of the image host (/pic/1001.jpg, /photo/3001_s.jpg, ...). */
    synchronized byte[] image(String path) {
        byte[] b = imageCache.get(path);
        if (b != null) {
            return b;
        }
        String file = path.substring(path.lastIndexOf('/') + 1);
        String base = file.indexOf('.') < 0 ? file : file.substring(0, file.indexOf('.'));
        try {
            if (path.startsWith("/pic/") && users.containsKey(base)) {
                User u = users.get(base);
                b = draw(50, 50, u.uid, initials(u.name), "jpg");
            } else if (path.startsWith("/photo/") && base.indexOf('_') > 0) {
                Photo p = photos.get(Long.parseLong(base.substring(0, base.indexOf('_'))));
                char size = base.charAt(base.length() - 1);
                int max = size == 't' ? 75 : size == 's' ? 130 : 480;
                if (p == null) {
                    return null;
                }
                if (p.data != null) {
                    b = scaled(p.data, size == 'n' ? 604 : max);
                } else {
                    b = draw(max, max * 3 / 4, "photo" + p.pid, p.caption, "jpg");
                }
            } else if (path.startsWith("/video/") || path.startsWith("/link/")) {
                b = draw(130, 98, path, path.startsWith("/video/") ? "Video" : "Link", "jpg");
            } else if (path.startsWith("/icon/")) {
                b = draw(16, 16, base, "", "jpg");
            } else {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        imageCache.put(path, b);
        return b;
    }

    private static String initials(String name) {
        StringBuilder s = new StringBuilder();
        for (String w : name.split(" ")) {
            if (w.length() > 0 && s.length() < 2) {
                s.append(Character.toUpperCase(w.charAt(0)));
            }
        }
        return s.toString();
    }

    /** A plain picture: a colour from the seed, a lighter band and the given words. */
    private static byte[] draw(int w, int h, String seed, String words, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = seed.hashCode();
        Color c = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.75f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        g.fillRect(0, h * 2 / 3, w, h / 3);
        if (words != null && words.length() > 0) {
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                String t = words.length() > 24 ? words.substring(0, 24) : words;
                int size = Math.max(8, Math.min(h / 3, 24));
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
                while (size > 8 && g.getFontMetrics().stringWidth(t) > w - 8) {
                    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
                }
                g.drawString(t, 4, h / 2);
            } catch (Throwable t) {
                // no fonts on this host: the picture stays without words
            }
        }
        g.dispose();
        return encode(img, format);
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Uploaded bytes scaled down to max pixels a side, or as they came if not decodable. */
    private static byte[] scaled(byte[] data, int max) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null || (src.getWidth() <= max && src.getHeight() <= max)) {
                return data;
            }
            double f = Math.min((double) max / src.getWidth(), (double) max / src.getHeight());
            int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return encode(dst, "jpg");
        } catch (IOException e) {
            return data;
        }
    }

    // ---- the data file ----

    static Store load(File file) throws IOException {
        Store s = new Store();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int colon = line.indexOf(':');
                if (colon < 0) {
                    throw new IOException(file + ":" + n + ": no record kind");
                }
                Map<String, String> f = new HashMap<String, String>();
                for (String part : line.substring(colon + 1).split("\\|")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        f.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
                try {
                    s.record(line.substring(0, colon).trim(), f);
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + n + ": " + e, e);
                }
            }
        } finally {
            r.close();
        }
        return s;
    }

    private static String req(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.length() == 0) {
            throw new IllegalArgumentException("missing " + key + "=");
        }
        return v;
    }

    private static String opt(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static List<String> uids(String list) {
        List<String> l = new ArrayList<String>();
        if (list != null) {
            for (String x : list.split(",")) {
                if (x.trim().length() > 0) {
                    l.add(x.trim());
                }
            }
        }
        return l;
    }

    private long id(Map<String, String> f, String key) {
        long id = Long.parseLong(req(f, key));
        seen(id);
        return id;
    }

    /** A time of the data file: seconds since 1970, or relative to the start: -2h, +1d3h, -30m. */
    long time(String v) {
        if (v == null || v.length() == 0) {
            return startTime;
        }
        char sign = v.charAt(0);
        if (sign != '-' && sign != '+') {
            return Long.parseLong(v);
        }
        long total = 0, num = 0;
        for (int i = 1; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c >= '0' && c <= '9') {
                num = num * 10 + (c - '0');
            } else {
                total += num * (c == 'd' ? 86400 : c == 'h' ? 3600 : c == 'm' ? 60 : 1);
                num = 0;
            }
        }
        total += num;
        return sign == '-' ? startTime - total : startTime + total;
    }

    private void record(String kind, Map<String, String> f) {
        if (kind.equals("setting")) {
            settings.putAll(f);
        } else if (kind.equals("user")) {
            User u = new User();
            u.uid = req(f, "uid");
            seen(Long.parseLong(u.uid));
            u.name = req(f, "name");
            u.email = req(f, "email");
            u.password = req(f, "password");
            u.updated = time(f.get("updated"));
            for (Map.Entry<String, String> e : f.entrySet()) {
                String k = e.getKey();
                if (!k.equals("uid") && !k.equals("name") && !k.equals("email") && !k.equals("password") && !k.equals("updated")) {
                    u.fields.put(k, e.getValue());
                }
            }
            users.put(u.uid, u);
        } else if (kind.equals("friends")) {
            String a = user(req(f, "uid"));
            for (String b : uids(req(f, "with"))) {
                befriend(a, user(b));
            }
        } else if (kind.equals("request")) {
            FriendRequest q = new FriendRequest();
            q.from = user(req(f, "from"));
            q.to = user(req(f, "to"));
            q.time = time(f.get("time"));
            requests.add(q);
        } else if (kind.equals("status") || kind.equals("post")) {
            Post p = new Post();
            p.id = id(f, "id");
            p.actor = user(req(f, kind.equals("status") ? "uid" : "from"));
            p.wall = f.containsKey("to") ? user(f.get("to")) : p.actor;
            p.message = opt(f, "text");
            p.created = p.updated = time(f.get("time"));
            if (kind.equals("status")) {
                p.kind = "status";
                User u = users.get(p.actor);
                Post old = status(u);
                if (old == null || old.created <= p.created) {
                    u.statusId = p.id;
                }
            } else if (f.containsKey("pid")) {
                p.kind = "photo";
                p.pid = Long.parseLong(f.get("pid"));
            } else if (f.containsKey("link")) {
                p.kind = "link";
                p.linkHref = f.get("link");
                p.linkName = opt(f, "name");
                p.linkCaption = opt(f, "caption");
                p.linkDescription = opt(f, "description");
            } else {
                p.kind = "wall";
            }
            posts.put(p.id, p);
        } else if (kind.equals("comment")) {
            Post p = posts.get(Long.parseLong(req(f, "post")));
            if (p == null) {
                throw new IllegalArgumentException("no post " + f.get("post"));
            }
            Comment c = new Comment();
            c.id = f.containsKey("id") ? id(f, "id") : newId();
            c.from = user(req(f, "from"));
            c.text = req(f, "text");
            c.time = time(f.get("time"));
            p.comments.add(c);
            p.updated = Math.max(p.updated, c.time);
        } else if (kind.equals("like")) {
            Post p = posts.get(Long.parseLong(req(f, "post")));
            for (String u : uids(req(f, "uids"))) {
                p.likes.add(user(u));
            }
        } else if (kind.equals("album")) {
            Album a = new Album();
            a.aid = id(f, "aid");
            a.owner = user(req(f, "owner"));
            a.name = req(f, "name");
            a.description = opt(f, "description");
            a.location = opt(f, "location");
            a.created = a.modified = time(f.get("time"));
            albums.put(a.aid, a);
        } else if (kind.equals("photo")) {
            Photo p = new Photo();
            p.pid = id(f, "pid");
            p.aid = Long.parseLong(req(f, "aid"));
            Album a = albums.get(p.aid);
            if (a == null) {
                throw new IllegalArgumentException("no album " + p.aid);
            }
            p.owner = a.owner;
            p.caption = opt(f, "caption");
            p.created = time(f.get("time"));
            for (String t : uids(f.get("tags"))) {
                p.tags.add(user(t));
            }
            a.modified = Math.max(a.modified, p.created);
            photos.put(p.pid, p);
        } else if (kind.equals("photo_comment")) {
            Photo p = photos.get(Long.parseLong(req(f, "pid")));
            Comment c = new Comment();
            c.id = newId();
            c.from = user(req(f, "from"));
            c.text = req(f, "text");
            c.time = time(f.get("time"));
            p.comments.add(c);
        } else if (kind.equals("thread")) {
            MsgThread t = new MsgThread();
            t.tid = id(f, "tid");
            t.subject = opt(f, "subject");
            for (String u : uids(req(f, "members"))) {
                t.members.add(user(u));
            }
            for (String u : uids(f.get("unread"))) {
                t.unread.put(user(u), -1); // counted once the messages are read in
            }
            threads.put(t.tid, t);
        } else if (kind.equals("message")) {
            MsgThread t = threads.get(Long.parseLong(req(f, "tid")));
            Message m = new Message();
            m.mid = newId();
            m.tid = t.tid;
            m.author = user(req(f, "from"));
            m.body = req(f, "text");
            m.time = time(f.get("time"));
            t.messages.add(m);
            for (Map.Entry<String, Integer> e : t.unread.entrySet()) {
                // an unread member has not read the messages since his own last one
                e.setValue(e.getKey().equals(m.author) ? 0 : Math.max(0, e.getValue()) + 1);
            }
        } else if (kind.equals("poke")) {
            Poke p = new Poke();
            p.from = user(req(f, "from"));
            p.to = user(req(f, "to"));
            p.time = time(f.get("time"));
            pokes.add(p);
        } else if (kind.equals("event")) {
            Event e = new Event();
            e.eid = id(f, "eid");
            e.name = req(f, "name");
            e.type = opt(f, "type");
            e.start = time(f.get("start"));
            e.end = f.containsKey("end") ? time(f.get("end")) : e.start + 7200;
            e.creator = user(req(f, "creator"));
            e.location = opt(f, "location");
            e.description = opt(f, "description");
            for (String st : new String[] {"attending", "unsure", "declined", "invited"}) {
                for (String u : uids(f.get(st))) {
                    e.rsvp.put(user(u), st.equals("invited") ? "not_replied" : st);
                }
            }
            events.put(e.eid, e);
        } else if (kind.equals("group")) {
            Group g = new Group();
            g.gid = id(f, "gid");
            g.name = req(f, "name");
            g.description = opt(f, "description");
            for (String u : uids(f.get("members"))) {
                g.members.add(user(u));
            }
            for (String u : uids(f.get("invited"))) {
                g.invited.add(user(u));
            }
            groups.put(g.gid, g);
        } else {
            throw new IllegalArgumentException("unknown record kind " + kind);
        }
    }

    private String user(String uid) {
        if (!users.containsKey(uid)) {
            throw new IllegalArgumentException("no user " + uid + " (users come first)");
        }
        return uid;
    }

    // ---- reading the state (for tests) ----

    public synchronized User userById(String uid) {
        return users.get(uid);
    }

    /** The text of a user's current status, "" when there is none. */
    public synchronized String statusText(String uid) {
        Post p = status(users.get(uid));
        return p == null ? "" : p.message;
    }

    public synchronized List<String> friendList(String uid) {
        return new ArrayList<String>(friendsOf(uid));
    }

    public synchronized boolean friends(String a, String b) {
        return areFriends(a, b);
    }

    /** uids whose friend requests wait for this user. */
    public synchronized List<String> friendRequestsTo(String uid) {
        List<String> l = new ArrayList<String>();
        for (FriendRequest q : requests) {
            if (q.to.equals(uid)) {
                l.add(q.from);
            }
        }
        return l;
    }

    /** Posts on a user's wall (statuses, wall posts to him, his uploads), newest first. */
    public synchronized List<Post> wall(String uid) {
        List<Post> l = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.wall.equals(uid)) {
                l.add(p);
            }
        }
        Collections.sort(l, (a, b) -> Long.compare(b.created, a.created));
        return l;
    }

    public synchronized Post postById(long id) {
        return posts.get(id);
    }

    /** A user's message threads, newest first. */
    public synchronized List<MsgThread> inbox(String uid) {
        List<MsgThread> l = new ArrayList<MsgThread>();
        for (MsgThread t : threads.values()) {
            if (t.members.contains(uid)) {
                l.add(t);
            }
        }
        Collections.sort(l, (a, b) -> Long.compare(b.time(), a.time()));
        return l;
    }

    /** uids who poked this user (pokes not hidden). */
    public synchronized List<String> pokesTo(String uid) {
        List<String> l = new ArrayList<String>();
        for (Poke p : pokes) {
            if (p.to.equals(uid)) {
                l.add(p.from);
            }
        }
        return l;
    }

    /** attending, unsure, declined, not_replied, or null when not invited. */
    public synchronized String rsvp(long eid, String uid) {
        Event e = events.get(eid);
        return e == null ? null : e.rsvp.get(uid);
    }

    public synchronized boolean groupMember(long gid, String uid) {
        Group g = groups.get(gid);
        return g != null && g.members.contains(uid);
    }

    public synchronized boolean groupInvited(long gid, String uid) {
        Group g = groups.get(gid);
        return g != null && g.invited.contains(uid);
    }

    public synchronized List<Photo> albumPhotos(long aid) {
        List<Photo> l = new ArrayList<Photo>();
        for (Photo p : photos.values()) {
            if (p.aid == aid) {
                l.add(p);
            }
        }
        return l;
    }

    /** A user's albums, in the order they were made. */
    public synchronized List<Album> albumsOf(String uid) {
        List<Album> l = new ArrayList<Album>();
        for (Album a : albums.values()) {
            if (a.owner.equals(uid)) {
                l.add(a);
            }
        }
        return l;
    }

    public synchronized Photo photo(long pid) {
        return photos.get(pid);
    }

    public synchronized List<Video> videosOf(String uid) {
        List<Video> l = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if (v.owner.equals(uid)) {
                l.add(v);
            }
        }
        return l;
    }

    public synchronized List<Report> usageReports() {
        return new ArrayList<Report>(reports);
    }
}
