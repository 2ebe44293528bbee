/*
 * Stand-in for the social network's REST server: the API methods.
 *
 * Each method reads its parameters, changes the state (Store) where it is a write, and answers
 * with the XML the program's parsers read (a <method>_response root; lists with list="true").
 * Errors come back as <error_response> with error_code and error_msg: 102 for an unknown
 * session key, 401 for a wrong e-mail or password, 100 for a bad or missing parameter, 3 for
 * an unknown method, 601/602 for FQL errors. The sig parameter is not checked.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Methods {

    /** An API error: answered as error_response. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file part of an upload. */
    static final class Upload {
        String fileName = "", contentType = "";
        byte[] data = new byte[0];
    }

    private final Store s;
    /** The uid of this thread's last call, for the log; "" when no session was known. */
    private final ThreadLocal<String> viewer = new ThreadLocal<String>();

    Methods(Store s) {
        this.s = s;
    }

    /** Answers one call; never throws. */
    byte[] call(Map<String, String> p, Upload file) {
        synchronized (s) {
            try {
                viewer.set("");
                return dispatch(p, file, true);
            } catch (ApiError e) {
                return Xml.error(e.code, e.getMessage());
            } catch (Fql.FqlException e) {
                return Xml.error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Xml.error(1, "An unknown error occurred: " + e);
            }
        }
    }

    String lastViewer() {
        String v = viewer.get();
        return v == null ? "" : v;
    }

    private byte[] dispatch(Map<String, String> p, Upload file, boolean top) {
        String method = p.get("method");
        if (method == null || method.length() == 0) {
            throw new ApiError(100, "Incorrect signature: no method");
        }
        String m = method.startsWith("facebook.") ? method.substring("facebook.".length()) : method;
        if (m.equals("auth.login")) {
            return login(p);
        }
        String key = p.get("session_key");
        String me = s.uidOfSession(key);
        if (me == null) {
            throw new ApiError(102, "Session key invalid or no longer valid");
        }
        viewer.set(me);
        if (m.equals("batch.run") && top) {
            return batch(p, key);
        } else if (m.equals("fql.query")) {
            Xml x = new Xml().list("fql_query_response");
            Fql.write(x, new Fql(s, me, key).run(need(p, "query")));
            return x.bytes();
        } else if (m.equals("fql.multiquery")) {
            return multiquery(p, me, key);
        } else if (m.equals("users.getInfo")) {
            return getInfo(p, me);
        } else if (m.equals("users.getContactInfo")) {
            return contactInfo(p, me);
        } else if (m.equals("users.setStatus")) {
            return setStatus(p, me);
        } else if (m.equals("stream.get")) {
            return streamGet(p, me);
        } else if (m.equals("stream.getComments")) {
            return streamComments(p);
        } else if (m.equals("stream.addComment")) {
            return addComment(p, me);
        } else if (m.equals("stream.addLike") || m.equals("stream.removeLike")) {
            return like(p, me, m.equals("stream.addLike"));
        } else if (m.equals("stream.publish")) {
            return publish(p, me);
        } else if (m.equals("newsfeed.getComments")) {
            return newsfeedComments(p);
        } else if (m.equals("newsfeed.get") || m.equals("minifeed.get")) {
            return feed(p, me, m.equals("minifeed.get"));
        } else if (m.equals("wall.get")) {
            return wallGet(p);
        } else if (m.equals("wall.post")) {
            return wallPost(p, me);
        } else if (m.equals("mailbox.getInbox")) {
            return inbox(p, me);
        } else if (m.equals("mailbox.getThreadMessages")) {
            return threadMessages(p, me);
        } else if (m.equals("mailbox.send")) {
            return send(p, me);
        } else if (m.equals("mailbox.reply")) {
            return reply(p, me);
        } else if (m.equals("mailbox.markRead")) {
            thread(p, me).unread.put(me, 0);
            return Xml.single("mailbox_markRead_response", 1);
        } else if (m.equals("notifications.get")) {
            return notifications(me);
        } else if (m.equals("pokes.get")) {
            return pokesGet(me);
        } else if (m.equals("pokes.poke")) {
            return poke(p, me);
        } else if (m.equals("pokes.hide")) {
            return pokeHide(p, me);
        } else if (m.equals("friends.add")) {
            return friendAdd(p, me);
        } else if (m.equals("friends.confirm")) {
            return friendConfirm(p, me);
        } else if (m.equals("friends.areFriends")) {
            return areFriends(p);
        } else if (m.equals("friends.get")) {
            Xml x = new Xml().list("friends_get_response");
            for (String f : s.friendsOf(p.containsKey("uid") ? user(p, "uid") : me)) {
                x.leaf("uid", f);
            }
            return x.bytes();
        } else if (m.equals("groups.join")) {
            return groupJoin(p, me);
        } else if (m.equals("events.rsvp")) {
            return rsvp(p, me);
        } else if (m.equals("photos.get")) {
            return photosGet(p);
        } else if (m.equals("photos.getComments")) {
            return photoComments(p);
        } else if (m.equals("photos.addComment")) {
            return photoAddComment(p, me);
        } else if (m.equals("photos.upload")) {
            return photoUpload(p, me, file);
        } else if (m.equals("video.getUploadLimits")) {
            return new Xml().open("video_getUploadLimits_response").leaf("size", videoMaxBytes())
                    .leaf("length", setting("video_max_seconds", 1200)).bytes();
        } else if (m.equals("video.upload")) {
            return videoUpload(p, me, file);
        } else if (m.equals("feed.publishUserAction")) {
            return publishUserAction(p, me);
        }
        throw new ApiError(3, "Unknown method: " + method);
    }

    // ---- parameters ----

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.length() == 0) {
            throw new ApiError(100, "Invalid parameter: " + key + " is missing");
        }
        return v;
    }

    private static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String key, int dflt) {
        String v = p.get(key);
        if (v == null || v.trim().length() == 0) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(100, "Invalid parameter: " + key + " is no number");
        }
    }

    private String user(Map<String, String> p, String key) {
        String uid = need(p, key).trim();
        if (!s.users.containsKey(uid)) {
            throw new ApiError(100, "Invalid parameter: no user " + uid);
        }
        return uid;
    }

    private static List<String> list(String v) {
        List<String> l = new ArrayList<String>();
        if (v != null) {
            for (String x : v.split(",")) {
                if (x.trim().length() > 0) {
                    l.add(x.trim());
                }
            }
        }
        return l;
    }

    private long setting(String key, long dflt) {
        String v = s.settings.get(key);
        return v == null ? dflt : Long.parseLong(v.trim());
    }

    private long videoMaxBytes() {
        return setting("video_max_bytes", 104857600L);
    }

    // ---- auth and batch ----

    private byte[] login(Map<String, String> p) {
        String email = need(p, "email").trim();
        String password = opt(p, "password");
        for (Store.User u : s.users.values()) {
            if (u.email.equalsIgnoreCase(email) && u.password.equals(password)) {
                viewer.set(u.uid);
                return new Xml().open("auth_login_response").leaf("session_key", Store.sessionKey(u.uid))
                        .leaf("uid", u.uid).leaf("secret", Store.secret(u.uid)).leaf("expires", 0).bytes();
            }
        }
        throw new ApiError(401, "Invalid e-mail address or password");
    }

    private byte[] batch(Map<String, String> p, String key) {
        Object feed = Json.parse(need(p, "method_feed"));
        if (!(feed instanceof List)) {
            throw new ApiError(100, "Invalid parameter: method_feed is no JSON array");
        }
        Xml x = new Xml().list("batch_run_response");
        for (Object o : (List<?>) feed) {
            Map<String, String> inner = new LinkedHashMap<String, String>();
            for (String pair : String.valueOf(o).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    inner.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            if (!inner.containsKey("session_key")) {
                inner.put("session_key", key);
            }
            byte[] answer;
            try {
                answer = dispatch(inner, null, false);
            } catch (ApiError e) {
                answer = Xml.error(e.code, e.getMessage());
            } catch (Fql.FqlException e) {
                answer = Xml.error(e.code, e.getMessage());
            }
            x.leaf("batch_run_response_elt", new String(answer, StandardCharsets.UTF_8));
        }
        return x.bytes();
    }

    private byte[] multiquery(Map<String, String> p, String me, String key) {
        Object q = Json.parse(need(p, "queries"));
        if (!(q instanceof Map)) {
            throw new ApiError(100, "Invalid parameter: queries is no JSON object");
        }
        Xml x = new Xml().list("fql_multiquery_response");
        for (Map.Entry<?, ?> e : ((Map<?, ?>) q).entrySet()) {
            x.open("fql_result").leaf("name", e.getKey()).list("fql_result_set");
            Fql.write(x, new Fql(s, me, key).run(String.valueOf(e.getValue())));
            x.close().close();
        }
        return x.bytes();
    }

    // ---- users ----

    private void statusElement(Xml x, Store.User u) {
        Store.Post st = s.status(u);
        x.open("status").leaf("message", st == null ? "" : st.message).leaf("time", st == null ? "" : st.created)
                .leaf("status_id", st == null ? 0 : st.id).close();
    }

    private byte[] getInfo(Map<String, String> p, String me) {
        List<String> fields = list(p.containsKey("fields") ? p.get("fields") : "name");
        Xml x = new Xml().list("users_getInfo_response");
        for (String uid : list(need(p, "uids"))) {
            Store.User u = s.users.get(uid);
            if (u == null) {
                continue;
            }
            boolean close = uid.equals(me) || s.areFriends(me, uid);
            x.open("user").leaf("uid", uid);
            for (String f : fields) {
                if (f.equals("name") || f.equals("first_name") || f.equals("last_name")) {
                    x.leaf(f, f.equals("name") ? u.name : f.equals("first_name") ? u.firstName() : u.lastName());
                } else if (f.startsWith("pic")) {
                    x.leaf(f, s.picUrl(uid));
                } else if (f.equals("status")) {
                    statusElement(x, u);
                } else if (f.equals("profile_update_time")) {
                    x.leaf(f, u.updated);
                } else if (f.equals("affiliations")) {
                    x.list("affiliations");
                    int nid = 1;
                    for (String a : list(u.field("affiliations"))) {
                        x.open("affiliation").leaf("nid", nid++).leaf("name", a).leaf("type", "work").close();
                    }
                    x.close();
                } else if (f.equals("meeting_for") || f.equals("meeting_sex")) {
                    x.list(f);
                    if (close) {
                        for (String a : list(u.field(f))) {
                            x.leaf(f.equals("meeting_for") ? "seeking" : "sex", a);
                        }
                    }
                    x.close();
                } else if (f.equals("work_history")) {
                    x.list("work_history");
                    if (close && u.field("company").length() > 0) {
                        x.open("work_info").leaf("company_name", u.field("company"))
                                .leaf("position", u.field("position")).close();
                    }
                    x.close();
                } else if (u.fields.containsKey(f)) {
                    x.leaf(f, close ? u.field(f) : "");
                }
            }
            x.close();
        }
        return x.bytes();
    }

    private byte[] contactInfo(Map<String, String> p, String me) {
        Xml x = new Xml().list("users_getContactInfo_response");
        for (String uid : new LinkedHashSet<String>(list(need(p, "uids")))) {
            Store.User u = s.users.get(uid);
            if (u == null) {
                continue;
            }
            x.open("contact_info").leaf("uid", uid).leaf("name", u.name).leaf("last_name", u.lastName())
                    .leaf("pic_square", s.picUrl(uid));
            if (uid.equals(me) || s.areFriends(me, uid)) {
                x.leaf("email", u.email);
                for (String f : new String[] {"cell", "phone", "address", "city", "zip"}) {
                    x.leaf(f, u.field(f));
                }
            }
            x.close();
        }
        return x.bytes();
    }

    private byte[] setStatus(Map<String, String> p, String me) {
        Store.User u = s.users.get(me);
        String text = opt(p, "status");
        if (opt(p, "clear").equals("1") || text.length() == 0) {
            u.statusId = 0;
        } else {
            Store.Post post = s.addPost("status", me, me, text, Store.now());
            u.statusId = post.id;
            u.updated = post.created;
        }
        return Xml.single("users_setStatus_response", 1);
    }

    // ---- the stream ----

    private Store.Post post(Map<String, String> p, String key) {
        Store.Post post = s.post(need(p, key));
        // the status screen asks for a status's comments by the id of its first comment
        // (CommentsScreen after SingleFriendLoader): the post that holds that comment
        for (Store.Post q : s.posts.values()) {
            for (Store.Comment c : q.comments) {
                if (post == null && String.valueOf(c.id).equals(p.get(key).trim())) {
                    post = q;
                }
            }
        }
        if (post == null) {
            throw new ApiError(100, "Invalid parameter: no post " + p.get(key));
        }
        return post;
    }

    /** The posts of the viewer's news stream, newest first. */
    private List<Store.Post> news(String me) {
        Set<String> circle = new LinkedHashSet<String>(s.friendsOf(me));
        circle.add(me);
        List<Store.Post> l = new ArrayList<Store.Post>();
        for (Store.Post post : s.posts.values()) {
            if (circle.contains(post.actor) || circle.contains(post.wall)) {
                l.add(post);
            }
        }
        sortNewest(l);
        return l;
    }

    private List<Store.Post> onWalls(List<String> walls) {
        List<Store.Post> l = new ArrayList<Store.Post>();
        for (Store.Post post : s.posts.values()) {
            if (walls.contains(post.wall)) {
                l.add(post);
            }
        }
        sortNewest(l);
        return l;
    }

    private static void sortNewest(List<Store.Post> l) {
        Collections.sort(l, (a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Long.compare(b.id, a.id));
    }

    private byte[] streamGet(Map<String, String> p, String me) {
        List<String> sources = list(p.get("source_ids"));
        List<Store.Post> all = sources.isEmpty() ? news(me) : onWalls(sources);
        int limit = num(p, "limit", 30);
        long from = num(p, "start_time", 0), to = num(p, "end_time", 0);
        Set<String> profiles = new LinkedHashSet<String>();
        Set<Long> albumIds = new LinkedHashSet<Long>();
        Xml x = new Xml().open("stream_get_response").list("posts");
        int n = 0;
        for (Store.Post post : all) {
            if (n >= limit || (from > 0 && post.created < from) || (to > 0 && post.created > to)) {
                continue;
            }
            n++;
            writePost(x, post, me, profiles, albumIds);
        }
        x.close().list("profiles");
        for (String uid : profiles) {
            x.open("profile").leaf("id", uid).leaf("name", s.name(uid)).leaf("url", Store.profileLink(uid))
                    .leaf("pic_square", s.picUrl(uid)).leaf("type", "user").close();
        }
        x.close().list("albums");
        for (Long aid : albumIds) {
            Store.Album a = s.albums.get(aid);
            x.open("album").leaf("aid", a.aid).leaf("cover_pid", s.coverPid(a)).leaf("owner", a.owner)
                    .leaf("name", a.name).leaf("created", a.created).leaf("modified", a.modified)
                    .leaf("description", a.description).leaf("location", a.location)
                    .leaf("link", "http://m.facebook.com/album.php?aid=" + a.aid).leaf("size", s.albumSize(a.aid)).close();
        }
        return x.bytes();
    }

    private void writePost(Xml x, Store.Post post, String me, Set<String> profiles, Set<Long> albumIds) {
        profiles.add(post.actor);
        profiles.add(post.wall);
        x.open("stream_post").leaf("post_id", post.id).leaf("viewer_id", me).leaf("source_id", post.wall)
                .leaf("actor_id", post.actor).leaf("target_id", post.wall.equals(post.actor) ? "" : post.wall)
                .leaf("message", post.message);
        x.open("attachment");
        if (post.kind.equals("photo") && s.photos.containsKey(post.pid)) {
            Store.Photo ph = s.photos.get(post.pid);
            Store.Album a = s.albums.get(ph.aid);
            albumIds.add(ph.aid);
            x.list("media").open("stream_media").leaf("href", Store.photoLink(ph.pid)).leaf("alt", ph.caption)
                    .leaf("type", "photo").leaf("src", s.photoUrl(ph.pid, 's'))
                    .open("photo").leaf("aid", ph.aid).leaf("pid", ph.pid).leaf("owner", ph.owner).close()
                    .close().close();
            x.leaf("name", a.name).leaf("href", "http://m.facebook.com/album.php?aid=" + a.aid)
                    .leaf("caption", ph.caption).leaf("description", "").list("properties").close();
        } else if (post.kind.equals("link")) {
            x.list("media").open("stream_media").leaf("href", post.linkHref).leaf("alt", post.linkName)
                    .leaf("type", "link").leaf("src", "http://" + s.host() + "/link/" + post.id + ".jpg").close().close();
            x.leaf("name", post.linkName).leaf("href", post.linkHref).leaf("caption", post.linkCaption)
                    .leaf("description", post.linkDescription).list("properties").close();
        } else if (post.kind.equals("video") && s.videos.containsKey(post.vid)) {
            Store.Video v = s.videos.get(post.vid);
            String link = "http://m.facebook.com/video.php?v=" + v.vid;
            x.list("media").open("stream_media").leaf("href", link).leaf("alt", v.title).leaf("type", "video")
                    .leaf("src", "http://" + s.host() + "/video/" + v.vid + ".jpg").close().close();
            x.leaf("name", v.title).leaf("href", link).leaf("caption", "").leaf("description", v.description)
                    .list("properties").close();
        }
        x.close();
        x.open("comments").leaf("can_remove", post.wall.equals(me) ? 1 : 0).leaf("can_post", 1)
                .leaf("count", post.comments.size()).list("comment_list");
        for (Store.Comment c : post.comments) {
            profiles.add(c.from);
            x.open("comment").leaf("fromid", c.from).leaf("time", c.time).leaf("text", c.text).leaf("id", c.id).close();
        }
        x.close().close();
        List<String> friendLikers = new ArrayList<String>(), others = new ArrayList<String>();
        for (String uid : post.likes) {
            profiles.add(uid);
            if (s.areFriends(me, uid)) {
                friendLikers.add(uid);
            } else if (!uid.equals(me)) {
                others.add(uid);
            }
        }
        x.open("likes").leaf("href", "http://m.facebook.com/likes.php?id=" + post.id).leaf("count", post.likes.size())
                .list("sample");
        for (String uid : others) {
            x.leaf("uid", uid);
        }
        x.close().list("friends");
        for (String uid : friendLikers) {
            x.leaf("uid", uid);
        }
        x.close().leaf("user_likes", post.likes.contains(me) ? 1 : 0).leaf("can_like", 1).close();
        x.leaf("created_time", post.created).leaf("updated_time", post.updated)
                .leaf("permalink", "http://m.facebook.com/story.php?id=" + post.id).close();
    }

    private byte[] streamComments(Map<String, String> p) {
        Store.Post post = post(p, "post_id");
        Xml x = new Xml().list("stream_getComments_response");
        for (Store.Comment c : post.comments) {
            x.open("comment").leaf("fromid", c.from).leaf("time", c.time).leaf("text", c.text).leaf("id", c.id).close();
        }
        return x.bytes();
    }

    private byte[] addComment(Map<String, String> p, String me) {
        Store.Post post = post(p, "post_id");
        Store.Comment c = new Store.Comment();
        c.id = s.newId();
        c.from = me;
        c.text = need(p, "comment");
        c.time = Store.now();
        post.comments.add(c);
        post.updated = c.time;
        // the program reloads the story's comments with this answer as the post_id
        // (CommentScreen, CommentsScreen): the commented post's id
        return Xml.single("stream_addComment_response", post.id);
    }

    private byte[] like(Map<String, String> p, String me, boolean add) {
        Store.Post post = post(p, "post_id");
        if (add) {
            post.likes.add(me);
        } else {
            post.likes.remove(me);
        }
        return Xml.single(add ? "stream_addLike_response" : "stream_removeLike_response", 1);
    }

    private byte[] publish(Map<String, String> p, String me) {
        String target = p.containsKey("target_id") && opt(p, "target_id").length() > 0 ? user(p, "target_id") : me;
        Store.Post post = s.addPost("wall", me, target, opt(p, "message"), Store.now());
        Object att = p.containsKey("attachment") ? Json.parse(p.get("attachment")) : null;
        if (att instanceof Map) {
            // Only the name, href, caption and description of the attachment are read; its media
            // list and properties are ignored, whereas the social network's stream.publish shows
            // them in the story.
            Map<?, ?> a = (Map<?, ?>) att;
            post.linkName = str(a.get("name"));
            post.linkHref = str(a.get("href"));
            post.linkCaption = str(a.get("caption"));
            post.linkDescription = str(a.get("description"));
            if (post.linkHref.length() > 0) {
                post.kind = "link";
            } else if (post.message.length() == 0) {
                post.message = post.linkDescription.length() > 0 ? post.linkDescription : post.linkName;
                post.kind = "story";
            }
        }
        return Xml.single("stream_publish_response", me + "_" + post.id);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private byte[] newsfeedComments(Map<String, String> p) {
        Store.Post post = s.post(opt(p, "story_id"));
        String target = opt(p, "uid").length() > 0 ? opt(p, "uid") : post == null ? "" : post.actor;
        Xml x = new Xml().open("newsfeed_getComments_response").leaf("can_post", 1).list("comments");
        if (post != null) {
            for (Store.Comment c : post.comments) {
                x.open("feed_comment").leaf("cid", c.id).leaf("from", c.from).leaf("text", c.text).leaf("time", c.time).close();
            }
        }
        return x.close().leaf("target", target).bytes();
    }

    /** newsfeed.get (the viewer's news) and minifeed.get (one user's wall) as stories. */
    private byte[] feed(Map<String, String> p, String me, boolean mini) {
        List<Store.Post> all;
        if (mini) {
            List<String> one = new ArrayList<String>();
            one.add(p.containsKey("uid") ? user(p, "uid") : me);
            all = onWalls(one);
        } else {
            all = news(me);
        }
        int limit = num(p, "limit", 10);
        boolean comments = opt(p, "show_comments").equals("1");
        int commentCount = num(p, "comment_count", 0);
        String item = mini ? "minifeed_story" : "feed_story";
        Xml x = new Xml().list(mini ? "minifeed_get_response" : "newsfeed_get_response");
        for (int i = 0; i < all.size() && i < limit; i++) {
            Store.Post post = all.get(i);
            String actor = s.name(post.actor);
            String text;
            int type;
            List<String> images = new ArrayList<String>();
            if (post.kind.equals("status")) {
                type = mini ? 22 : 46;
                text = actor + " " + post.message;
            } else if (post.kind.equals("photo") && s.photos.containsKey(post.pid)) {
                type = 6;
                Store.Photo ph = s.photos.get(post.pid);
                text = actor + " added a new photo to the album " + s.albums.get(ph.aid).name + "."
                        + (ph.caption.length() > 0 ? " " + ph.caption : "");
                images.add(s.photoUrl(ph.pid, 's'));
            } else if (post.kind.equals("link")) {
                type = 5;
                text = actor + " posted a link: " + post.linkName + (post.message.length() > 0 ? " " + post.message : "");
                images.add("http://" + s.host() + "/link/" + post.id + ".jpg");
            } else if (post.kind.equals("video") && s.videos.containsKey(post.vid)) {
                type = 8;
                text = actor + " posted a video: " + s.videos.get(post.vid).title;
                images.add("http://" + s.host() + "/video/" + post.vid + ".jpg");
            } else if (!post.wall.equals(post.actor)) {
                type = 7;
                text = actor + " wrote on " + s.name(post.wall) + "'s wall: " + post.message;
            } else {
                type = 9;
                text = actor + " " + post.message;
            }
            x.open(item).leaf("type", type).leaf("text", text).leaf("href", Store.profileLink(post.actor))
                    .leaf("icon", "http://" + s.host() + "/icon/" + post.kind + ".jpg").leaf("time", post.created)
                    .list("participants");
            if (!post.wall.equals(post.actor)) {
                x.leaf("uid", post.wall);
            }
            x.close().list("images");
            for (String img : images) {
                x.leaf("images_elt", img);
            }
            x.close().open("comment_info").leaf("fbid", post.id).leaf("target", post.actor).leaf("can_post", 1)
                    .leaf("count", post.comments.size()).list("comments");
            if (comments) {
                int first = commentCount > 0 ? Math.max(0, post.comments.size() - commentCount) : 0;
                for (Store.Comment c : post.comments.subList(first, post.comments.size())) {
                    x.open("feed_comment").leaf("cid", c.id).leaf("from", c.from).leaf("text", c.text).leaf("time", c.time).close();
                }
            }
            x.close().close().close();
        }
        return x.bytes();
    }

    // ---- walls ----

    private byte[] wallGet(Map<String, String> p) {
        String uid = user(p, "uid");
        String from = opt(p, "uid_from").trim();
        int start = Math.max(0, num(p, "start", 0)), limit = num(p, "limit", 20);
        List<String> one = new ArrayList<String>();
        one.add(uid);
        Xml x = new Xml().list("wall_get_response");
        int n = 0;
        for (Store.Post post : onWalls(one)) {
            if (!post.kind.equals("wall") || (from.length() > 0 && !post.actor.equals(from))) {
                continue;
            }
            if (n++ < start) {
                continue;
            }
            if (n - start > limit) {
                break;
            }
            x.open("wallpost").leaf("wpid", post.id).leaf("from", post.actor).leaf("to", post.wall)
                    .leaf("name", s.name(post.actor)).leaf("body", post.message).leaf("time", post.created).close();
        }
        return x.bytes();
    }

    private byte[] wallPost(Map<String, String> p, String me) {
        String to = user(p, "to");
        if (!to.equals(me) && !s.areFriends(me, to)) {
            throw new ApiError(210, "User not visible: only friends can write on this wall");
        }
        s.addPost("wall", me, to, need(p, "body"), Store.now());
        return Xml.single("wall_post_response", 1);
    }

    // ---- messages ----

    private Store.MsgThread thread(Map<String, String> p, String me) {
        Store.MsgThread t;
        try {
            t = s.threads.get(Long.parseLong(need(p, "tid").trim()));
        } catch (NumberFormatException e) {
            t = null;
        }
        if (t == null || !t.members.contains(me)) {
            throw new ApiError(100, "Invalid parameter: no thread " + p.get("tid"));
        }
        return t;
    }

    private byte[] inbox(Map<String, String> p, String me) {
        int start = Math.max(0, num(p, "start", 0)), limit = num(p, "limit", 20);
        List<Store.MsgThread> all = s.inbox(me);
        Xml x = new Xml().list("mailbox_getInbox_response");
        for (int i = start; i < all.size() && i < start + limit; i++) {
            Store.MsgThread t = all.get(i);
            Store.Message last = t.messages.isEmpty() ? null : t.messages.get(t.messages.size() - 1);
            x.open("thread").leaf("tid", t.tid).leaf("subject", t.subject).leaf("msg_count", t.messages.size())
                    .leaf("unread_count", t.unreadFor(me)).leaf("time", t.time())
                    .leaf("snippet", last == null ? "" : last.body).leaf("snippet_author", last == null ? "" : last.author)
                    .list("recent_authors");
            Set<String> authors = new LinkedHashSet<String>();
            for (int j = t.messages.size() - 1; j >= 0; j--) {
                authors.add(t.messages.get(j).author);
            }
            for (String a : authors) {
                x.leaf("uid", a);
            }
            x.close().list("participants");
            for (String m : t.members) {
                x.leaf("uid", m);
            }
            x.close().close();
        }
        return x.bytes();
    }

    private byte[] threadMessages(Map<String, String> p, String me) {
        Store.MsgThread t = thread(p, me);
        int start = Math.max(0, num(p, "start", 0)), limit = num(p, "limit", 50);
        Xml x = new Xml().list("mailbox_getThreadMessages_response");
        for (int i = start; i < t.messages.size() && i < start + limit; i++) {
            Store.Message m = t.messages.get(i);
            x.open("message").leaf("mid", m.mid).leaf("tid", m.tid).leaf("author", m.author)
                    .leaf("time_sent", m.time).leaf("body", m.body).close();
        }
        return x.bytes();
    }

    private void append(Store.MsgThread t, String me, String body) {
        Store.Message m = new Store.Message();
        m.mid = s.newId();
        m.tid = t.tid;
        m.author = me;
        m.body = body;
        m.time = Math.max(Store.now(), t.time());
        t.messages.add(m);
        for (String member : t.members) {
            t.unread.put(member, member.equals(me) ? 0 : t.unreadFor(member) + 1);
        }
    }

    private byte[] send(Map<String, String> p, String me) {
        List<String> to = list(need(p, "to"));
        String subject = opt(p, "subject"), body = opt(p, "body");
        if (subject.length() == 0 && body.length() == 0) {
            throw new ApiError(100, "Invalid parameter: subject and body are empty");
        }
        Store.MsgThread t = new Store.MsgThread();
        t.tid = s.newId();
        t.subject = subject;
        t.members.add(me);
        for (String uid : to) {
            if (!s.users.containsKey(uid)) {
                throw new ApiError(100, "Invalid parameter: no user " + uid);
            }
            if (!t.members.contains(uid)) {
                t.members.add(uid);
            }
        }
        if (t.members.size() < 2) {
            throw new ApiError(100, "Invalid parameter: no recipient");
        }
        s.threads.put(t.tid, t);
        append(t, me, body);
        return Xml.single("mailbox_send_response", t.tid);
    }

    private byte[] reply(Map<String, String> p, String me) {
        Store.MsgThread t = thread(p, me);
        append(t, me, need(p, "body"));
        return Xml.single("mailbox_reply_response", t.tid);
    }

    // ---- notifications, pokes ----

    private byte[] notifications(String me) {
        int unreadThreads = 0;
        long newest = 0;
        for (Store.MsgThread t : s.inbox(me)) {
            if (t.unreadFor(me) > 0) {
                unreadThreads++;
                newest = Math.max(newest, t.time());
            }
        }
        int pokes = 0;
        long lastPoke = 0;
        for (Store.Poke k : s.pokes) {
            if (k.to.equals(me)) {
                pokes++;
                lastPoke = Math.max(lastPoke, k.time);
            }
        }
        // The shares count is always 0 here, while the social network's notifications.get reports
        // unread shares and the time of the newest.
        Xml x = new Xml().open("notifications_get_response")
                .open("messages").leaf("unread", unreadThreads).leaf("most_recent", newest).close()
                .open("pokes").leaf("unread", pokes).leaf("most_recent", lastPoke).close()
                .open("shares").leaf("unread", 0).leaf("most_recent", 0).close()
                .list("friend_requests");
        for (String uid : s.friendRequestsTo(me)) {
            x.leaf("uid", uid);
        }
        x.close().list("group_invites");
        for (Store.Group g : s.groups.values()) {
            if (g.invited.contains(me)) {
                x.leaf("gid", g.gid);
            }
        }
        x.close().list("event_invites");
        for (Store.Event e : s.events.values()) {
            if ("not_replied".equals(e.rsvp.get(me))) {
                x.leaf("eid", e.eid);
            }
        }
        return x.bytes();
    }

    private byte[] pokesGet(String me) {
        Xml x = new Xml().list("pokes_get_response");
        for (Store.Poke k : s.pokes) {
            if (k.to.equals(me)) {
                x.open("poke").leaf("uid", k.from).leaf("time", k.time).close();
            }
        }
        return x.bytes();
    }

    private Store.Poke findPoke(String from, String to) {
        for (Store.Poke k : s.pokes) {
            if (k.from.equals(from) && k.to.equals(to)) {
                return k;
            }
        }
        return null;
    }

    private byte[] poke(Map<String, String> p, String me) {
        String uid = user(p, "uid");
        if (uid.equals(me)) {
            throw new ApiError(100, "Invalid parameter: you can't poke yourself");
        }
        Store.Poke k = findPoke(me, uid);
        if (k == null) {
            k = new Store.Poke();
            k.from = me;
            k.to = uid;
            s.pokes.add(k);
        }
        k.time = Store.now();
        // a poke back answers the other's poke
        s.pokes.remove(findPoke(uid, me));
        return Xml.single("pokes_poke_response", 1);
    }

    private byte[] pokeHide(Map<String, String> p, String me) {
        s.pokes.remove(findPoke(user(p, "uid"), me));
        return Xml.single("pokes_hide_response", 1);
    }

    // ---- friends, groups, events ----

    private Store.FriendRequest findRequest(String from, String to) {
        for (Store.FriendRequest q : s.requests) {
            if (q.from.equals(from) && q.to.equals(to)) {
                return q;
            }
        }
        return null;
    }

    private byte[] friendAdd(Map<String, String> p, String me) {
        String uid = user(p, "uid");
        if (uid.equals(me) || s.areFriends(me, uid)) {
            throw new ApiError(100, "Invalid parameter: already friends");
        }
        Store.FriendRequest theirs = findRequest(uid, me);
        if (theirs != null) {
            s.requests.remove(theirs);
            s.befriend(me, uid);
        } else if (findRequest(me, uid) == null) {
            Store.FriendRequest q = new Store.FriendRequest();
            q.from = me;
            q.to = uid;
            q.time = Store.now();
            s.requests.add(q);
        }
        return Xml.single("friends_add_response", 1);
    }

    private byte[] friendConfirm(Map<String, String> p, String me) {
        String uid = user(p, "uid");
        Store.FriendRequest q = findRequest(uid, me);
        if (q == null) {
            throw new ApiError(100, "Invalid parameter: no friend request from " + uid);
        }
        s.requests.remove(q);
        if (!opt(p, "confirm").equals("0")) {
            s.befriend(me, uid);
        }
        return Xml.single("friends_confirm_response", 1);
    }

    private byte[] areFriends(Map<String, String> p) {
        List<String> a = list(need(p, "uids1")), b = list(need(p, "uids2"));
        if (a.size() != b.size()) {
            throw new ApiError(100, "Invalid parameter: uids1 and uids2 differ in length");
        }
        Xml x = new Xml().list("friends_areFriends_response");
        for (int i = 0; i < a.size(); i++) {
            x.open("friend_info").leaf("uid1", a.get(i)).leaf("uid2", b.get(i))
                    .leaf("are_friends", s.areFriends(a.get(i), b.get(i)) ? 1 : 0).close();
        }
        return x.bytes();
    }

    private byte[] groupJoin(Map<String, String> p, String me) {
        Store.Group g;
        try {
            g = s.groups.get(Long.parseLong(need(p, "gid").trim()));
        } catch (NumberFormatException e) {
            g = null;
        }
        if (g == null) {
            throw new ApiError(100, "Invalid parameter: no group " + p.get("gid"));
        }
        g.invited.remove(me);
        if (!opt(p, "confirm").equals("0")) {
            g.members.add(me);
        }
        return Xml.single("groups_join_response", 1);
    }

    private byte[] rsvp(Map<String, String> p, String me) {
        Store.Event e;
        try {
            e = s.events.get(Long.parseLong(need(p, "eid").trim()));
        } catch (NumberFormatException ex) {
            e = null;
        }
        if (e == null) {
            throw new ApiError(100, "Invalid parameter: no event " + p.get("eid"));
        }
        String st = need(p, "rsvp_status");
        if (!st.equals("attending") && !st.equals("unsure") && !st.equals("declined")) {
            throw new ApiError(100, "Invalid parameter: rsvp_status " + st);
        }
        e.rsvp.put(me, st);
        return Xml.single("events_rsvp_response", 1);
    }

    // ---- photos and videos ----

    private Store.Photo photo(Map<String, String> p) {
        Store.Photo ph;
        try {
            ph = s.photos.get(Long.parseLong(need(p, "pid").trim()));
        } catch (NumberFormatException e) {
            ph = null;
        }
        if (ph == null) {
            throw new ApiError(100, "Invalid parameter: no photo " + p.get("pid"));
        }
        return ph;
    }

    private void writePhoto(Xml x, Store.Photo ph) {
        x.leaf("pid", ph.pid).leaf("aid", ph.aid).leaf("owner", ph.owner).leaf("src", s.photoUrl(ph.pid, 's'))
                .leaf("src_big", s.photoUrl(ph.pid, 'n')).leaf("src_small", s.photoUrl(ph.pid, 't'))
                .leaf("link", Store.photoLink(ph.pid)).leaf("caption", ph.caption).leaf("created", ph.created);
    }

    private byte[] photosGet(Map<String, String> p) {
        String aid = opt(p, "aid").trim(), subject = opt(p, "subj_id").trim();
        List<String> pids = list(p.get("pids"));
        if (aid.length() == 0 && subject.length() == 0 && pids.isEmpty()) {
            throw new ApiError(100, "Invalid parameter: one of aid, subj_id and pids is needed");
        }
        List<Store.Photo> found = new ArrayList<Store.Photo>();
        if (!pids.isEmpty()) {
            for (String pid : pids) {
                try {
                    Store.Photo ph = s.photos.get(Long.parseLong(pid));
                    if (ph != null) {
                        found.add(ph);
                    }
                } catch (NumberFormatException e) {
                    // not a photo id: no photo
                }
            }
        } else {
            found.addAll(s.photos.values());
            Collections.sort(found, (a, b) -> Long.compare(a.created, b.created));
        }
        Xml x = new Xml().list("photos_get_response");
        for (Store.Photo ph : found) {
            if ((aid.length() == 0 || String.valueOf(ph.aid).equals(aid))
                    && (subject.length() == 0 || ph.tags.contains(subject))) {
                x.open("photo");
                writePhoto(x, ph);
                x.close();
            }
        }
        return x.bytes();
    }

    private byte[] photoComments(Map<String, String> p) {
        Store.Photo ph = photo(p);
        Xml x = new Xml().list("photos_getComments_response");
        for (Store.Comment c : ph.comments) {
            x.open("photo_comment").leaf("pid", ph.pid).leaf("pcid", c.id).leaf("from", c.from)
                    .leaf("time", c.time).leaf("body", c.text).close();
        }
        return x.bytes();
    }

    private byte[] photoAddComment(Map<String, String> p, String me) {
        Store.Photo ph = photo(p);
        Store.Comment c = new Store.Comment();
        c.id = s.newId();
        c.from = me;
        c.text = need(p, "body");
        c.time = Store.now();
        ph.comments.add(c);
        return Xml.single("photos_addComment_response", 1);
    }

    private byte[] photoUpload(Map<String, String> p, String me, Upload file) {
        if (file == null || file.data.length == 0) {
            throw new ApiError(324, "Missing or invalid image file");
        }
        Store.Album album = null;
        String aid = opt(p, "aid").trim();
        if (aid.length() > 0) {
            try {
                album = s.albums.get(Long.parseLong(aid));
            } catch (NumberFormatException e) {
                album = null;
            }
            if (album == null || !album.owner.equals(me)) {
                throw new ApiError(120, "Invalid album id " + aid);
            }
        } else {
            for (Store.Album a : s.albums.values()) {
                if (a.owner.equals(me) && a.name.equals("Mobile Uploads")) {
                    album = a;
                }
            }
            if (album == null) {
                album = new Store.Album();
                album.aid = s.newId();
                album.owner = me;
                album.name = "Mobile Uploads";
                album.created = Store.now();
                s.albums.put(album.aid, album);
            }
        }
        Store.Photo ph = new Store.Photo();
        ph.pid = s.newId();
        ph.aid = album.aid;
        ph.owner = me;
        ph.caption = opt(p, "caption");
        ph.created = Store.now();
        ph.data = file.data;
        s.photos.put(ph.pid, ph);
        album.modified = ph.created;
        Store.Post post = s.addPost("photo", me, me, "", ph.created);
        post.pid = ph.pid;
        Xml x = new Xml().open("photos_upload_response");
        writePhoto(x, ph);
        return x.bytes();
    }

    private byte[] videoUpload(Map<String, String> p, String me, Upload file) {
        if (file == null || file.data.length == 0) {
            throw new ApiError(100, "Invalid parameter: no video file");
        }
        if (file.data.length > videoMaxBytes()) {
            throw new ApiError(350, "Video file is too large");
        }
        Store.Video v = new Store.Video();
        v.vid = s.newId();
        v.owner = me;
        v.title = opt(p, "title");
        v.description = opt(p, "description");
        v.mime = file.contentType;
        v.data = file.data;
        v.created = Store.now();
        s.videos.put(v.vid, v);
        Store.Post post = s.addPost("video", me, me, "", v.created);
        post.vid = v.vid;
        return new Xml().open("video_upload_response").leaf("vid", v.vid).leaf("title", v.title)
                .leaf("description", v.description).leaf("link", "http://m.facebook.com/video.php?v=" + v.vid).bytes();
    }

    private byte[] publishUserAction(Map<String, String> p, String me) {
        // The template bundle id must be present but is not used: the story text is fixed here,
        // while the social network fills the registered template with template_data.
        need(p, "template_bundle_id");
        Object data = p.containsKey("template_data") ? Json.parse(p.get("template_data")) : null;
        String model = data instanceof Map ? str(((Map<?, ?>) data).get("phonemodel")) : "";
        s.addPost("story", me, me, "started using the mobile application" + (model.length() > 0 ? " on a " + model + " phone." : "."),
                Store.now());
        return new Xml().list("feed_publishUserAction_response").leaf("feed_publishUserAction_response_elt", 1).bytes();
    }
}
