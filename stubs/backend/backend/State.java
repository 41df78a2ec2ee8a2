// Stand-in for the app's REST backend (the real server is not part of this tree): its data.
// In-memory state of that backend - users, campuses, channels, deals, reviews, receipts,
// notifications, chats, uploads and the pushes it would send - loaded from seed.json and
// rendered as the JSON objects the app parses.
package backend;

import com.google.gson.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class State {
    public static final String DEFAULT_TOKEN = "public-app-token";
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static class Community { public int id; public String name = "", bio = "", image_url = "", country = "", short_name = "", private_key = ""; }
    public static class Channel { public int id, community; public String name = "", image_url = "", channel_type = ""; public Set<Integer> subscribers = new LinkedHashSet<>(); }
    public static class User {
        public int id; public Integer community;
        public String username = "", email = "", first_name = "", last_name = "", avatar = "", avatar_thumb = "", old_school = "", department = "", gender = "";
        public String hall, level, date_of_birth, auth_token, player_id = "", app_version = "", wallet = "", id_front = "", id_back = "";
        public int points, num_of_flips, invites_left = -1; public boolean is_verified, is_vendor;
        public Set<Integer> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        public Set<String> contacts = new LinkedHashSet<>(); public Map<Integer, Integer> ratings = new LinkedHashMap<>();
        public String fullName() { return (first_name + " " + last_name).trim(); }
    }
    public static class Deal {
        public int id, author, num_of_likes, num_of_views, num_of_claims, days = 7; public Integer community, event_in_days; public double age_hours;
        public String type_of_post = "deal", title = "", content = "", discount_value = "", old_price = "", new_price = "GHS 0.00", webview_url = "",
                video_url = "", video_thumb = "", latitude = "", longitude = "", action_button = "", event_start_date = "", event_end_date = "", event_time = "", delivery_cost = "GHS 0.00";
        public List<String> images = new ArrayList<>(); public boolean require_verified_users; public long created;
        public Set<Integer> likers = new LinkedHashSet<>(); public Map<Integer, Integer> sharedWith = new LinkedHashMap<>();
    }
    public static class Review { public int id, deal, author; public String comment = "", username = ""; public double age_hours; public long created; }
    public static class Ticket { public int id, deal, user, quantity; public String order_number, total_amount; public long created; public boolean is_redeemed; }
    public static class Note { public int id, user, actor; public String object_id, message, type, deal_image; public long created; public boolean read; }
    public static class Message { public int sender, recipient; public String message, image, image_large; public long created; }
    public static class Media { public String type; public byte[] data; Media(String t, byte[] d) { type = t; data = d; } }

    public final Map<Integer, Community> communities = new LinkedHashMap<>();
    public final Map<Integer, Channel> channels = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Deal> deals = new LinkedHashMap<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>(), invites = new ArrayList<>();
    public final Map<Integer, List<JsonObject>> pushes = new LinkedHashMap<>();
    public final Map<Integer, String[]> emailCodes = new LinkedHashMap<>(); // user -> {email, code}
    public final Map<String, Media> media = new LinkedHashMap<>();
    public JsonObject settings = new JsonObject();
    String host = "http://127.0.0.1";
    private int seq = 10000;
    private final Random random = new Random();

    /** Loads seed.json from the classpath resource "/seed.json", else from stubs/backend/seed.json. */
    public State() {
        Gson gson = new Gson();
        JsonObject seed;
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), StandardCharsets.UTF_8);
            seed = new JsonParser().parse(text).getAsJsonObject();
        } catch (Exception e) { throw new IllegalStateException("cannot read seed.json", e); }
        settings = seed.getAsJsonObject("settings");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("communities")) { Community c = gson.fromJson(e, Community.class); communities.put(c.id, c); }
        for (JsonElement e : seed.getAsJsonArray("channels")) { Channel c = gson.fromJson(e, Channel.class); channels.put(c.id, c); }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            if (u.auth_token == null) u.auth_token = newToken();
            if (u.invites_left < 0) u.invites_left = setting("invites_per_user");
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("deals")) {
            Deal d = gson.fromJson(e, Deal.class);
            d.created = now - (long) (d.age_hours * HOUR);
            if (d.event_in_days != null) d.event_start_date = LocalDate.now().plusDays(d.event_in_days).toString();
            deals.put(d.id, d);
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) { Review r = gson.fromJson(e, Review.class); r.created = now - (long) (r.age_hours * HOUR); reviews.add(r); }
        for (Map<Integer, ?> m : List.<Map<Integer, ?>>of(communities, channels, users, deals)) for (int k : m.keySet()) seq = Math.max(seq, k + 1);
        for (Review r : reviews) seq = Math.max(seq, r.id + 1);
    }

    int setting(String key) { return settings.has(key) ? settings.get(key).getAsInt() : 0; }
    int nextId() { return seq++; }
    String newToken() { StringBuilder b = new StringBuilder(); for (int i = 0; i < 40; i++) b.append(Integer.toHexString(random.nextInt(16))); return b.toString(); }
    String newCode() { return String.format("%06d", random.nextInt(1000000)); }

    // ---- look-ups
    public synchronized User userByToken(String token) { for (User u : users.values()) if (u.auth_token.equals(token)) return u; return null; }
    public synchronized User userByName(String username) { for (User u : users.values()) if (u.username.equals(username)) return u; return null; }
    User user(String id) { try { return users.get(Integer.parseInt(id.trim())); } catch (Exception e) { return null; } }
    Deal deal(String id) { try { return deals.get(Integer.parseInt(id.trim())); } catch (Exception e) { return null; } }
    Community community(Integer id) { return id == null ? null : communities.get(id); }

    /** The pushes the server would have sent to this user through the push service, oldest first. */
    public synchronized List<JsonObject> pushes(int userId) { return new ArrayList<>(pushes.getOrDefault(userId, List.of())); }
    /** The last email verification code generated for this user, or null. */
    public synchronized String verificationCode(int userId) { String[] c = emailCodes.get(userId); return c == null ? null : c[1]; }

    void push(User to, String header, Object... kv) {
        for (int i = 1; i < kv.length; i += 2) kv[i] = String.valueOf(kv[i]); // push data travels as strings
        JsonObject p = obj(kv); p.addProperty("header", "com.sysaro.flippy.app." + header);
        pushes.computeIfAbsent(to.id, k -> new ArrayList<>()).add(p);
    }
    void note(User to, User actor, String type, String objectId, String message, String image) {
        Note n = new Note(); n.id = nextId(); n.user = to.id; n.actor = actor.id; n.type = type; n.object_id = objectId; n.message = message;
        n.deal_image = image; n.created = System.currentTimeMillis(); notes.add(n);
    }
    String store(String name, byte[] data, String type) {
        String key = nextId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        media.put(key, new Media(type == null ? "application/octet-stream" : type, data));
        return host + "/media/" + key;
    }

    // ---- derived values
    static double amount(String price) { String s = price == null ? "" : price.replaceAll("[^\\d.]", ""); return s.isEmpty() ? 0 : Double.parseDouble(s); }
    static String currency(String price) { return price == null || price.isEmpty() ? "GHS" : price.split(" ")[0]; }
    /** A phone number's last 9 digits, so "+233 24 111 2222" and "0241112222" match. */
    static String phoneKey(String n) { String d = n == null ? "" : n.replaceAll("\\D", ""); return d.length() > 9 ? d.substring(d.length() - 9) : d; }
    static String iso(long t) { return ISO.format(Instant.ofEpochMilli(t)); }
    static String elapsed(long t) {
        long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
        if (s < 60) return "just now";
        long[] div = {60, 3600, 86400, 604800}; String[] unit = {"minute", "hour", "day", "week"};
        int i = s < 3600 ? 0 : s < 86400 ? 1 : s < 604800 ? 2 : 3;
        long n = s / div[i]; return n + " " + unit[i] + (n == 1 ? "" : "s") + " ago";
    }
    String rating(User u) { return String.format(Locale.US, "%.1f", u.ratings.values().stream().mapToInt(i -> i).average().orElse(0)); }
    boolean claimed(Deal d, User me) { return me != null && tickets.stream().anyMatch(t -> t.deal == d.id && t.user == me.id); }
    int unread(User me) { return (int) notes.stream().filter(n -> n.user == me.id && !n.read).count(); }

    // ---- JSON shapes the app parses (endpoints.md section 2)
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1]; String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
    JsonObject community(Community c) { return obj("id", c.id, "name", c.name, "bio", c.bio, "image_url", c.image_url, "country", c.country, "short_name", c.short_name); }
    JsonObject channel(Channel c, User me) {
        return obj("id", c.id, "name", c.name, "image_url", c.image_url, "is_subscribed", me != null && c.subscribers.contains(me.id),
                "channel_type", c.channel_type, "community", c.community, "num_of_subscribers", c.subscribers.size());
    }
    JsonObject user(User u, User me) {
        Community c = community(u.community);
        return obj("id", u.id, "username", u.username, "email", u.email, "first_name", u.first_name, "last_name", u.last_name, "full_name", u.fullName(),
                "avatar", u.avatar, "avatar_thumb", u.avatar_thumb, "community", u.community, "community_name", c == null ? "" : c.name,
                "hall", u.hall, "level", u.level, "old_school", u.old_school, "department", u.department, "gender", u.gender,
                "date_of_birth", u.date_of_birth, "num_of_flips", u.num_of_flips, "num_of_friends", u.following.size(), "points", u.points,
                "is_friend", me != null && me.following.contains(u.id), "is_verified", u.is_verified, "rating", rating(u));
    }
    JsonObject deal(Deal d, User me) {
        JsonArray images = new JsonArray(); d.images.forEach(images::add);
        long left = (d.created + d.days * DAY - System.currentTimeMillis() + DAY - 1) / DAY;
        return obj("id", d.id, "type_of_post", d.type_of_post, "title", d.title, "content", d.content, "timestamp", iso(d.created),
                "elapsed_time", elapsed(d.created), "discount_value", d.discount_value, "old_price", d.old_price, "new_price", d.new_price,
                "days_left", left <= 0 ? "Ended" : left + (left == 1 ? " day left" : " days left"), "webview_url", d.webview_url.replace("{host}", host),
                "video_url", d.video_url, "video_thumb", d.video_thumb, "images", images, "latitude", d.latitude, "longitude", d.longitude,
                "action_button", d.action_button, "event_start_date", d.event_start_date, "event_end_date", d.event_end_date,
                "event_time", d.event_time, "delivery_cost", d.delivery_cost, "has_liked", me != null && d.likers.contains(me.id),
                "has_claimed", claimed(d, me), "require_verified_users", d.require_verified_users, "num_of_claims", d.num_of_claims,
                "num_of_likes", d.num_of_likes, "num_of_views", d.num_of_views,
                "num_of_reviews", reviews.stream().filter(r -> r.deal == d.id).count(), "community", d.community, "author", user(users.get(d.author), me));
    }
    JsonObject review(Review r, User me) {
        return obj("id", r.id, "deal", r.deal, "comment", r.comment, "username", r.username, "elapsed_time", elapsed(r.created), "author", user(users.get(r.author), me));
    }
    JsonObject ticket(Ticket t, User me) {
        return obj("id", t.id, "order_number", t.order_number, "date_redeemed", iso(t.created), "total_amount", t.total_amount,
                "quantity", t.quantity, "is_redeemed", t.is_redeemed, "deal", deal(deals.get(t.deal), me));
    }
    JsonObject note(Note n, User me) {
        return obj("id", n.id, "object_id", n.object_id, "message", n.message, "notification_type", n.type, "deal_image", n.deal_image,
                "elapsed_time", elapsed(n.created), "read", n.read, "action_user", user(users.get(n.actor), me));
    }
}
