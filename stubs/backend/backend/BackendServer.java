// Stand-in for the app's REST backend (the real server is not part of this tree and can't be had).
// Serves the app's API at http://127.0.0.1:PORT/api/ from in-memory State seeded from seed.json,
// uploaded files at /media/, and for tests the pushes it would have sent and the email codes at /test/.
// In-process: new BackendServer(0).start(); start command: main(args) on port 8000 (or args[0]).
package backend;

import backend.State.*;
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static backend.State.obj;

/**
 * Runs a loopback HTTP server that parses each request and hands it to the first route, in on()
 * order, whose pattern matches the whole path and whose methods include the request's. Query,
 * form, JSON and multipart text values share one JsonObject, body values replacing same-named
 * query values; uploaded files are kept by field name. Non-N routes need a "Token" header of a
 * user, though D routes also accept the default token. Handlers run one at a time under the lock
 * on the shared State; a Fail becomes its status with a detail message, any other exception 500.
 */
public class BackendServer {
    interface Handler { JsonObject handle(Req r); }
    static class Route { String methods; Pattern path; char auth; Handler h; }
    static class Fail extends RuntimeException { final int status; Fail(int status, String msg) { super(msg); this.status = status; } }
    static class Req {
        String method, path; String[] g; User me;
        JsonObject p = new JsonObject(); Map<String, Media> files = new HashMap<>(); Map<String, String> names = new HashMap<>();
    }

    public final State state = new State();
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        state.host = "http://127.0.0.1:" + getPort();
        routes();
    }
    public BackendServer start() { server.start(); return this; }
    public void stop() { server.stop(0); }
    public int getPort() { return server.getAddress().getPort(); }
    /** B: http://127.0.0.1:PORT/api/ */
    public String baseUrl() { return state.host + "/api/"; }
    public State getState() { return state; }
    /** Pushes the server would have sent to this user (payloads as the app's push receiver reads them). */
    public List<JsonObject> pushes(int userId) { return state.pushes(userId); }
    public String verificationCode(int userId) { return state.verificationCode(userId); }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000).start();
        System.out.println("backend stand-in listening on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- routes (endpoints.md sections 3 and 5)
    private void on(String methods, String path, char auth, Handler h) {
        Route r = new Route(); r.methods = methods; r.path = Pattern.compile(path.startsWith("test/") ? path : "api/" + path); r.auth = auth; r.h = h; routes.add(r);
    }
    private static final String GP = "GET POST";

    private void routes() {
        // auth: D = default token or a user's, U = user token, N = none
        on("GET", "payment_info/", 'D', r -> obj("content", state.settings.get("payment_info")));
        on("POST", "check_phone_number/", 'D', r -> obj("detail", state.userByName(s(r, "phone_number")) != null));
        on("POST", "users/new_login/", 'D', this::login);
        on("POST", "users/new_signup/", 'D', this::signup);
        on("GET PUT PATCH POST", "users/me/", 'U', this::editUser);
        on("POST PUT", "users/edit_user/", 'U', this::editUser);
        on("POST", "users/upload-avatar/", 'U', r -> { r.me.avatar = r.me.avatar_thumb = upload(r, "avatar"); return state.user(r.me, r.me); });
        on("POST", "users/switch_campus/", 'U', this::switchCampus);
        on("POST", "users/save_player_id/", 'U', r -> { r.me.player_id = s(r, "player_id"); return obj("player_id", r.me.player_id); });
        on("POST", "users/save_app_version/", 'U', r -> { r.me.app_version = s(r, "app_version"); return obj("app_version", r.me.app_version); });
        on("POST", "users/save_verified_wallet/", 'U', r -> { r.me.wallet = s(r, "phone_number"); return obj("phone_number", r.me.wallet); });
        on("POST", "users/update_id_card/", 'U', this::idCard);
        on("POST", "users/block_person/", 'U', r -> { r.me.blocked.add(other(r, "user_id").id); return blockList(r); });
        on("POST", "users/unblock_person/", 'U', r -> { r.me.blocked.remove(other(r, "user_id").id); return blockList(r); });
        on("GET", "users/block_list/", 'U', this::blockList);
        on("POST", "users/invite/", 'U', this::invite);
        on("POST", "users/upload_contacts/", 'U', this::contacts);
        on("GET", "users/(\\d+)/", 'D', r -> state.user(pathUser(r), r.me));
        on("POST", "users/(\\d+)/community/", 'U', r -> { self(r); join(r.me, community(s(r, "community_id"))); return state.user(r.me, r.me); });
        on(GP, "users/(\\d+)/friends/", 'U', r -> {
            User u = pathUser(r);
            return page(r, users(x -> u.following.contains(x.id), r.me));
        });
        on(GP, "users/(\\d+)/suggest_friends/", 'U', this::suggestions);
        on(GP, "users/(\\d+)/suggest_friends_paginated/", 'U', this::suggestions);
        on("POST", "users/(\\d+)/follow/", 'U', r -> { self(r); User t = state.user(s(r, "user_id")); return t == null || t == r.me ? obj("error", "User not found") : follow(r.me, t); });
        on("POST", "users/(\\d+)/unfollow/", 'U', r -> { self(r); r.me.following.remove(other(r, "user_id").id); return obj("detail", "ok"); });
        on("POST", "users/(\\d+)/follow_multiple/", 'U', r -> {
            self(r); int n = 0;
            for (String id : ids(r)) { User t = state.user(id); if (t != null && t != r.me && !r.me.following.contains(t.id)) { follow(r.me, t); n++; } }
            return obj("followed", n);
        });
        on("POST", "users/(\\d+)/rate_user/", 'U', this::rate);
        on(GP, "users/(\\d+)/receipts/", 'U', r -> { self(r); return page(r, tickets(t -> t.user == r.me.id, r.me)); });

        on(GP, "get_communities_by_short_name/", 'U', r -> { String sn = s(r, "short_name");
            return page(r, list(state.communities.values(), c -> sn.isEmpty() || c.short_name.equalsIgnoreCase(sn), state::community)); });
        on(GP, "community_search/", 'U', r -> { String q = s(r, "search_text").toLowerCase();
            return page(r, list(state.communities.values(), c -> (c.name + " " + c.bio).toLowerCase().contains(q), state::community)); });
        on("GET", "communities/(\\d+)/", 'U', r -> state.community(community(r.g[1])));
        on(GP, "communities/(\\d+)/(hall|department|social)_channels_paginated/", 'U', r -> page(r, channels(r, community(r.g[1]).id, r.g[2], "")));
        on(GP, "communities/(\\d+)/(hall|department|social)_channels/", 'U', r -> all(channels(r, community(r.g[1]).id, r.g[2], "")));
        on(GP, "channel_search/", 'U', r -> page(r, channels(r, r.me.community, null, s(r, "search_text"))));
        on("POST", "channels/(\\d+)/subscribe/", 'U', r -> subscribe(r, true));
        on("POST", "channels/(\\d+)/unsubscribe/", 'U', r -> subscribe(r, false));

        on(GP, "user_search/", 'U', r -> { String q = s(r, "search_text").toLowerCase();
            return page(r, users(u -> u != r.me && (q.isEmpty() ? Objects.equals(u.community, r.me.community) && u.community != null
                    : (u.fullName() + " " + u.username).toLowerCase().contains(q)), r.me)); });
        on(GP, "campus_rankings/", 'U', r -> page(r, state.users.values().stream().filter(u -> u.community != null && u.community.equals(r.me.community))
                .sorted(Comparator.comparingInt((User u) -> -u.points)).map(u -> (JsonElement) state.user(u, r.me)).collect(Collectors.toList())));
        on("GET", "home_request/", 'U', r -> { JsonObject o = state.user(r.me, r.me);
            o.addProperty("number_of_unread", state.unread(r.me)); o.addProperty("number_of_invites", r.me.invites_left); return obj("results", o); });
        on("GET", "check_invite/", 'U', r -> {
            if (r.me.invites_left <= 0) throw new Fail(404, "You have no invites left.");
            JsonObject a = state.settings.getAsJsonObject("announcement").deepCopy(); a.addProperty("number_left", r.me.invites_left); return a;
        });

        on(GP, "deals_feed/", 'U', r -> page(r, deals(r, d -> visible(d, r.me), byNew)));
        on(GP, "claimed_deals/", 'U', r -> page(r, deals(r, d -> state.claimed(d, r.me), byNew)));
        on(GP, "top_deals/", 'U', r -> page(r, deals(r, d -> visible(d, r.me), Comparator.comparingInt((Deal d) -> -(d.num_of_claims * 3 + d.num_of_likes * 2 + d.num_of_views / 10)))));
        on(GP, "shared_with_me/", 'U', r -> page(r, deals(r, d -> d.sharedWith.containsKey(r.me.id), byNew)));
        on(GP, "event_deals/", 'U', r -> page(r, deals(r, d -> visible(d, r.me) && d.type_of_post.equals("event"), byNew)));
        on(GP, "services_deals/", 'U', r -> page(r, deals(r, d -> visible(d, r.me) && d.type_of_post.equals("service"), byNew)));
        on(GP, "user_deals/", 'U', r -> { User u = other(r, "user_id"); return page(r, deals(r, d -> d.author == u.id, byNew)); });
        on(GP, "deal_search/", 'U', r -> { String q = s(r, "search_text").trim().toLowerCase();
            return page(r, deals(r, d -> visible(d, r.me) && (d.title + " " + d.content + " " + d.type_of_post).toLowerCase().contains(q), byNew)); });
        on("GET", "deals_feed/(\\d+)/", 'U', r -> state.deal(deal(r), r.me));
        on(GP, "deals_feed/(\\d+)/reviews/", 'U', r -> { Deal d = deal(r);
            return page(r, state.reviews.stream().filter(v -> v.deal == d.id).sorted(Comparator.comparingLong((Review v) -> -v.created))
                    .map(v -> (JsonElement) state.review(v, r.me)).collect(Collectors.toList())); });
        on("POST", "deals_feed/(\\d+)/review/", 'U', this::review);
        on("POST", "deals_feed/(\\d+)/delete_review/", 'U', r -> {
            Deal d = deal(r); Review v = state.reviews.stream().filter(x -> x.deal == d.id && String.valueOf(x.id).equals(s(r, "review_id"))).findFirst().orElseThrow(() -> new Fail(404, "Review not found."));
            if (v.author != r.me.id) throw new Fail(403, "You can only delete your own review.");
            state.reviews.remove(v); return obj("deleted", v.id);
        });
        on("POST", "deals_feed/(\\d+)/like/", 'U', r -> { Deal d = deal(r); if (d.likers.add(r.me.id)) d.num_of_likes++; return obj("num_of_likes", d.num_of_likes, "has_liked", true); });
        on("POST", "deals_feed/(\\d+)/mydeal_views/", 'U', r -> { Deal d = deal(r); d.num_of_views++; return obj("num_of_views", d.num_of_views); });
        on("POST", "deals_feed/(\\d+)/redeem/", 'U', this::redeem);
        on("POST", "deals/qr_redeem/", 'U', this::qrRedeem);
        on(GP, "deals_feed/(\\d+)/get_receipt/", 'U', r -> { Deal d = deal(r);
            List<JsonElement> l = tickets(t -> t.user == r.me.id && t.deal == d.id, r.me);
            if (l.isEmpty()) throw new Fail(404, "You have no receipt for this deal."); return all(l); });
        on("POST", "deals_feed/(\\d+)/cancel_receipt/", 'U', this::cancelReceipt);
        on("POST", "deals_feed/(\\d+)/share_deal/", 'U', this::share);

        on("POST", "send_verification_email/", 'U', this::sendCode);
        on("POST", "verify_email/", 'U', this::verify);
        on(GP, "notifications/", 'U', r -> page(r, notes(r, n -> true)));
        on("GET", "unread_notifications/", 'U', r -> all(notes(r, n -> !n.read)));
        on("POST", "notifications/(\\d+)/mark_read/", 'U', r -> {
            Note n = state.notes.stream().filter(x -> x.user == r.me.id && String.valueOf(x.id).equals(r.g[1])).findFirst().orElseThrow(() -> new Fail(404, "Not found."));
            n.read = true; return state.note(n, r.me);
        });
        on("POST", "start_chat/", 'U', r -> { User t = other(r, "user_id");
            if (t == r.me || t.blocked.contains(r.me.id) || r.me.blocked.contains(t.id)) throw new Fail(403, "You cannot chat with this user.");
            return state.user(t, r.me); });
        on("POST", "chat_on/", 'U', this::chat);
        on("POST", "upload_chat_image/", 'U', r -> { String url = upload(r, "chat_image"); return obj("results", obj("full_image_url", url, "image_thumb_url", url)); });
        on("POST", "feedback_hook/", 'N', r -> {
            JsonObject f = r.p.deepCopy(); String p = s(r, "payload");
            try { if (!p.isEmpty()) f = new JsonParser().parse(p).getAsJsonObject(); } catch (Exception e) { f.addProperty("text", p); }
            state.feedback.add(f); System.out.println("[backend] feedback: " + f); return obj("ok", true);
        });

        on("GET", "test/pushes/(\\d+)/", 'N', r -> all(new ArrayList<>(state.pushes(Integer.parseInt(r.g[1])))));
        on("GET", "test/codes/(\\d+)/", 'N', r -> { String[] c = state.emailCodes.get(Integer.parseInt(r.g[1]));
            if (c == null) throw new Fail(404, "No code sent to this user."); return obj("email", c[0], "unique_code", c[1]); });
    }

    // ---------------------------------------------------------------- handlers
    JsonObject withToken(User u) { JsonObject o = state.user(u, u); o.addProperty("auth_token", u.auth_token); return o; }

    JsonObject login(Req r) {
        User u = state.userByName(s(r, "username"));
        if (u == null) throw new Fail(404, "No account uses this phone number.");
        return withToken(u);
    }

    JsonObject signup(Req r) {
        String name = s(r, "username").trim();
        if (name.isEmpty()) throw new Fail(400, "A phone number is required.");
        if (state.userByName(name) != null) throw new Fail(400, "A user with that username already exists.");
        User u = new User(); u.id = state.nextId(); u.username = name; u.first_name = s(r, "first_name"); u.last_name = s(r, "last_name");
        u.auth_token = state.newToken(); u.invites_left = state.setting("invites_per_user");
        state.users.put(u.id, u);
        return withToken(u);
    }

    JsonObject editUser(Req r) {
        User u = r.me;
        if (has(r, "username") && !s(r, "username").isEmpty() && !s(r, "username").equals(u.username)) {
            if (state.userByName(s(r, "username")) != null) throw new Fail(400, "This phone number is used by another account.");
            u.username = s(r, "username");
        }
        if (has(r, "email")) u.email = s(r, "email");
        if (has(r, "first_name")) u.first_name = s(r, "first_name");
        if (has(r, "last_name")) u.last_name = s(r, "last_name");
        if (has(r, "gender")) u.gender = s(r, "gender");
        if (has(r, "level")) u.level = s(r, "level");
        if (has(r, "new_hall")) u.hall = s(r, "new_hall");
        if (has(r, "old_school")) u.old_school = s(r, "old_school");
        if (has(r, "department")) u.department = s(r, "department");
        if (has(r, "date_of_birth")) u.date_of_birth = s(r, "date_of_birth").length() >= 10 ? s(r, "date_of_birth") : null;
        return state.user(u, u);
    }

    JsonObject switchCampus(Req r) {
        String id = s(r, "new_community_id"), key = s(r, "private_key");
        Community c = !id.isEmpty() ? state.community(toInt(id)) : key.isEmpty() ? null
                : state.communities.values().stream().filter(x -> key.equals(x.private_key)).findFirst().orElse(null);
        if (c == null) throw new Fail(404, key.isEmpty() ? "Campus not found." : "Invalid campus key.");
        join(r.me, c);
        return obj("results", obj("id", c.id, "name", c.name));
    }

    void join(User u, Community c) {
        if (c.id == (u.community == null ? -1 : u.community)) return;
        u.community = c.id;
        for (Deal d : state.deals.values())
            if (d.type_of_post.equals("event") && visible(d, u))
                state.note(u, state.users.get(d.author), "ONE_EVENT_ACTION", String.valueOf(d.id), "Upcoming event at " + c.name + ": " + d.title, first(d));
    }

    JsonObject idCard(Req r) {
        r.me.id_front = upload(r, "id_front"); r.me.id_back = upload(r, "id_back"); r.me.is_verified = true;
        state.push(r.me, "VERIFICATION_SUCCESS", "message", "Your student ID card has been accepted.", "messageTitle", "Verification successful");
        return obj("is_verified", true);
    }

    JsonObject blockList(Req r) { JsonArray a = new JsonArray(); for (int id : r.me.blocked) a.add(obj("id", id)); return obj("count", a.size(), "next", null, "previous", null, "results", a); }

    JsonObject invite(Req r) {
        String phone = s(r, "phone_number").trim();
        if (phone.isEmpty()) throw new Fail(400, "A phone number is required.");
        state.invites.add(obj("from", r.me.id, "name", s(r, "name"), "phone_number", phone));
        if (r.me.invites_left > 0) { r.me.invites_left--; r.me.points += state.setting("points_per_invite"); }
        return obj("number_left", r.me.invites_left, "points", r.me.points);
    }

    /** Stores the phone numbers of the user's contacts; users with those numbers come first in suggestions. */
    JsonObject contacts(Req r) {
        JsonElement c = r.p.get("contacts");
        List<String> numbers = new ArrayList<>();
        if (c != null && c.isJsonArray()) for (JsonElement e : c.getAsJsonArray())
            numbers.add(e.isJsonObject() ? str(e.getAsJsonObject(), "phone_number", str(e.getAsJsonObject(), "number", "")) : e.getAsString());
        else for (String n : s(r, "contacts").split("[,;\\s]+")) numbers.add(n);
        for (String n : numbers) if (!State.phoneKey(n).isEmpty()) r.me.contacts.add(State.phoneKey(n));
        return obj("count", r.me.contacts.size());
    }

    JsonObject suggestions(Req r) {
        User u = Optional.ofNullable(state.user(r.g[1])).orElse(r.me);
        Predicate<User> contact = x -> u.contacts.contains(State.phoneKey(x.username));
        List<JsonElement> l = state.users.values().stream()
                .filter(x -> x != u && !u.following.contains(x.id) && !u.blocked.contains(x.id) && !x.blocked.contains(u.id)
                        && (contact.test(x) || x.community != null && x.community.equals(u.community)))
                .sorted(Comparator.comparing((User x) -> !contact.test(x)).thenComparingInt(x -> -x.points))
                .map(x -> (JsonElement) state.user(x, r.me)).collect(Collectors.toList());
        return page(r, l);
    }

    JsonObject follow(User me, User t) {
        if (me.following.add(t.id)) {
            state.note(t, me, "FOLLOW_USER_ACTION", String.valueOf(me.id), me.fullName() + " started following you", "");
            state.push(t, "PUSH_NOTIFICATION_FOLLOW", "fullName", me.fullName(), "firstName", me.first_name, "email", me.email, "followerId", me.id, "avatar", me.avatar);
        }
        return obj("detail", "ok");
    }

    JsonObject rate(Req r) {
        User t = pathUser(r); int v = toInt(s(r, "rating_value"));
        if (v < 1 || v > 5) throw new Fail(400, "rating_value must be 1 to 5.");
        if (t == r.me) throw new Fail(400, "You cannot rate yourself.");
        t.ratings.put(r.me.id, v);
        return obj("rating", state.rating(t));
    }

    JsonObject subscribe(Req r, boolean on) {
        Channel c = state.channels.get(toInt(r.g[1]));
        if (c == null) throw new Fail(404, "Not found.");
        boolean hall = c.channel_type.equals("hall"), dept = c.channel_type.equals("department");
        if (on) { c.subscribers.add(r.me.id); if (hall) r.me.hall = c.name; if (dept) r.me.department = c.name; }
        else { c.subscribers.remove(r.me.id); if (hall && c.name.equals(r.me.hall)) r.me.hall = null; if (dept && c.name.equals(r.me.department)) r.me.department = ""; }
        return state.channel(c, r.me);
    }

    JsonObject review(Req r) {
        Deal d = deal(r); String text = s(r, "user_comment").trim();
        if (text.isEmpty()) throw new Fail(400, "A review can't be empty.");
        Review v = new Review(); v.id = state.nextId(); v.deal = d.id; v.author = r.me.id; v.comment = text; v.username = s(r, "username"); v.created = System.currentTimeMillis();
        state.reviews.add(v);
        return state.review(v, r.me);
    }

    JsonObject redeem(Req r) {
        Deal d = deal(r); User me = r.me;
        int qty = Math.max(1, toInt(s(r, "quantity")));
        boolean delivery = s(r, "has_delivery").equalsIgnoreCase("true");
        double total = State.amount(d.new_price) * qty + (delivery ? State.amount(d.delivery_cost) : 0);
        String refused = d.created + d.days * State.DAY < System.currentTimeMillis() ? "This deal has ended."
                : d.require_verified_users && !me.is_verified ? "This deal is only for verified students. Verify your student status first."
                : total > 0 ? "Payment could not be completed: no payment service is available." : null;
        if (refused != null) {
            state.push(me, "DEAL_PURCHASE_FAILED", "dealId", d.id, "message", refused, "messageTitle", "Purchase failed: " + d.title);
            throw new Fail(400, refused);
        }
        Ticket t = new Ticket(); t.id = state.nextId(); t.deal = d.id; t.user = me.id; t.quantity = qty; t.created = System.currentTimeMillis();
        t.order_number = String.format("FLP-%05d", t.id); t.total_amount = State.currency(d.new_price) + String.format(Locale.US, " %.2f", total);
        state.tickets.add(t);
        d.num_of_claims++; me.num_of_flips++; me.points += state.setting("points_per_claim");
        String msg = "Your order " + t.order_number + " for " + d.title + " is ready. Show its QR code to the vendor.";
        state.note(me, state.users.get(d.author), "DEAL", String.valueOf(d.id), msg, first(d));
        state.push(me, "DEAL_PURCHASE", "dealId", d.id, "message", msg, "messageTitle", "Purchase successful");
        return state.ticket(t, me);
    }

    JsonObject qrRedeem(Req r) {
        String order = s(r, "order_number").trim();
        Ticket t = state.tickets.stream().filter(x -> x.order_number.equalsIgnoreCase(order)).findFirst().orElseThrow(() -> new Fail(404, "Invalid order number."));
        Deal d = state.deals.get(t.deal);
        if (d.author != r.me.id) throw new Fail(403, "Only the vendor of this deal can redeem its orders.");
        if (t.is_redeemed) throw new Fail(400, "Order " + t.order_number + " was already redeemed.");
        int qty = has(r, "quantity") && !s(r, "quantity").isEmpty() ? toInt(s(r, "quantity")) : t.quantity;
        if (qty < 1 || qty > t.quantity) throw new Fail(400, "Order " + t.order_number + " covers a quantity of " + t.quantity + ".");
        redeemed(t, d);
        return obj("results", "Order " + t.order_number + " redeemed: " + qty + " x " + d.title);
    }

    JsonObject cancelReceipt(Req r) {
        Deal d = deal(r);
        Ticket t = state.tickets.stream().filter(x -> x.deal == d.id && x.user == r.me.id && String.valueOf(x.id).equals(s(r, "receipt_id")))
                .findFirst().orElseThrow(() -> new Fail(404, "Receipt not found."));
        if (t.is_redeemed) throw new Fail(400, "This receipt was already redeemed.");
        redeemed(t, d);
        return state.ticket(t, r.me);
    }

    void redeemed(Ticket t, Deal d) {
        t.is_redeemed = true; User vendor = state.users.get(d.author);
        state.push(state.users.get(t.user), "DEAL_RATING", "userId", d.author, "dealId", d.id, "message", "How was " + d.title + " from " + vendor.fullName() + "?",
                "messageTitle", "Rate your purchase", "image", first(d));
    }

    JsonObject share(Req r) {
        Deal d = deal(r); int n = 0;
        for (String id : ids(r)) {
            User u = state.user(id);
            if (u == null || u == r.me || d.sharedWith.containsKey(u.id)) continue;
            d.sharedWith.put(u.id, r.me.id); n++;
            state.note(u, r.me, "DEAL", String.valueOf(d.id), r.me.fullName() + " invited you to buy " + d.title, first(d));
        }
        if (n == 0) throw new Fail(400, "Choose at least one friend to invite.");
        return obj("shared", n);
    }

    JsonObject sendCode(Req r) {
        String email = s(r, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Enter a valid email address.");
        if (state.users.values().stream().anyMatch(u -> u != r.me && u.is_verified && u.email.equalsIgnoreCase(email))) throw new Fail(400, "This email is already in use.");
        String code = state.newCode(); state.emailCodes.put(r.me.id, new String[]{email, code});
        System.out.println("[backend] verification code for user " + r.me.id + " <" + email + ">: " + code);
        return obj("email", email);
    }

    JsonObject verify(Req r) {
        String[] c = state.emailCodes.get(r.me.id);
        if (c == null || !c[1].equals(s(r, "unique_code").trim())) throw new Fail(400, "Invalid verification code.");
        r.me.email = c[0]; r.me.is_verified = true;
        state.push(r.me, "VERIFICATION_SUCCESS", "message", "Your student email " + c[0] + " has been verified.", "messageTitle", "Verification successful");
        return state.user(r.me, r.me);
    }

    JsonObject chat(Req r) {
        User t = state.user(s(r, "user_id")), me = r.me;
        // a refusal carries "detail", as the other calls' errors do, so the app keeps the message unsaved
        if (t == null || t == me) throw new Fail(404, "User not found.");
        if (t.blocked.contains(me.id) || me.blocked.contains(t.id)) throw new Fail(403, "You cannot chat with this user.");
        Message m = new Message(); m.sender = me.id; m.recipient = t.id; m.message = s(r, "message"); m.image = s(r, "image"); m.image_large = s(r, "image_large");
        m.created = System.currentTimeMillis(); state.messages.add(m);
        state.push(t, "CHAT", "message", m.message, "first_name", me.first_name, "last_name", me.last_name, "sender_id", me.id,
                "image", m.image, "image_large", m.image_large, "avatar", me.avatar);
        state.note(t, me, "MESSAGE_USER_ACTION", String.valueOf(me.id), me.fullName() + (m.message.isEmpty() ? " sent you an image" : " sent you a message"), "");
        return obj("message", "sent");
    }

    /** The deals' card payment page (webview_url): no card payment service is available, so the purchase fails. */
    void cardPage(HttpExchange ex, Req r) throws IOException {
        String auth = Optional.ofNullable(ex.getRequestHeaders().getFirst("Authorization")).orElse("");
        User me = state.userByToken(auth.replaceFirst("^Token ", "").trim()); Deal d = state.deal(s(r, "deal_id"));
        String msg = "Card payments are not available. No payment was taken.";
        if (me != null && d != null) state.push(me, "DEAL_PURCHASE_FAILED", "dealId", d.id, "message", msg, "messageTitle", "Purchase failed: " + d.title);
        send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + msg + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers
    final Comparator<Deal> byNew = Comparator.comparingLong((Deal d) -> -d.created);
    static boolean visible(Deal d, User u) { return d.community == null || d.community.equals(u.community); }
    static String first(Deal d) { return d.images.isEmpty() ? "" : d.images.get(0); }
    static int toInt(String s) { try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
    static String str(JsonObject o, String k, String def) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static String s(Req r, String k) { return str(r.p, k, ""); }
    static boolean has(Req r, String k) { return r.p.has(k); }
    static List<String> ids(Req r) { return Arrays.asList(s(r, "ids").replaceAll("[\\[\\]\"]", "").split("[,\\s]+")); }

    Community community(String id) { Community c = state.community(toInt(id)); if (c == null) throw new Fail(404, "Campus not found."); return c; }
    User pathUser(Req r) { User u = state.user(r.g[1]); if (u == null) throw new Fail(404, "Not found."); return u; }
    User other(Req r, String key) { User u = state.user(s(r, key)); if (u == null) throw new Fail(404, "User not found."); return u; }
    Deal deal(Req r) { Deal d = state.deal(r.g[1]); if (d == null) throw new Fail(404, "Not found."); return d; }
    void self(Req r) { if (toInt(r.g[1]) != r.me.id) throw new Fail(403, "You do not have permission to perform this action."); }

    String upload(Req r, String field) {
        Media m = r.files.get(field);
        if (m == null || m.data.length == 0) throw new Fail(400, "No file was sent as \"" + field + "\".");
        return state.store(r.names.getOrDefault(field, field), m.data, m.type);
    }

    <T> List<JsonElement> list(Collection<T> c, Predicate<T> keep, java.util.function.Function<T, JsonObject> f) {
        return c.stream().filter(keep).map(x -> (JsonElement) f.apply(x)).collect(Collectors.toList());
    }
    List<JsonElement> users(Predicate<User> keep, User me) { return list(state.users.values(), keep, u -> state.user(u, me)); }
    List<JsonElement> deals(Req r, Predicate<Deal> keep, Comparator<Deal> order) {
        return state.deals.values().stream().filter(keep).sorted(order).map(d -> (JsonElement) state.deal(d, r.me)).collect(Collectors.toList());
    }
    List<JsonElement> tickets(Predicate<Ticket> keep, User me) {
        return state.tickets.stream().filter(keep).sorted(Comparator.comparingLong((Ticket t) -> -t.created).thenComparingInt(t -> -t.id))
                .map(t -> (JsonElement) state.ticket(t, me)).collect(Collectors.toList());
    }
    List<JsonElement> notes(Req r, Predicate<Note> keep) {
        return state.notes.stream().filter(n -> n.user == r.me.id && keep.test(n)).sorted(Comparator.comparingInt((Note n) -> -n.id))
                .map(n -> (JsonElement) state.note(n, r.me)).collect(Collectors.toList());
    }
    List<JsonElement> channels(Req r, Integer community, String type, String text) {
        String q = text.toLowerCase();
        return list(state.channels.values(), c -> (community == null || c.community == community) && (type == null || c.channel_type.equals(type))
                && c.name.toLowerCase().contains(q), c -> state.channel(c, r.me));
    }

    static JsonObject all(List<JsonElement> items) { JsonArray a = new JsonArray(); items.forEach(a::add); return obj("count", a.size(), "next", null, "previous", null, "results", a); }

    /** {"count","next","previous","results"}; next/previous repeat the request's parameters so a re-sent GET or POST gets the same list. */
    JsonObject page(Req r, List<JsonElement> items) {
        int size = Math.max(1, state.setting("page_size")), p = Math.max(1, toInt(s(r, "page")));
        JsonArray a = new JsonArray();
        items.stream().skip((long) (p - 1) * size).limit(size).forEach(a::add);
        return obj("count", items.size(), "next", (long) p * size < items.size() ? pageUrl(r, p + 1) : null, "previous", p > 1 ? pageUrl(r, p - 1) : null, "results", a);
    }
    String pageUrl(Req r, int page) {
        StringBuilder b = new StringBuilder(state.host).append('/').append(r.path).append('?');
        for (Map.Entry<String, JsonElement> e : r.p.entrySet())
            if (!e.getKey().equals("page") && e.getValue().isJsonPrimitive())
                b.append(enc(e.getKey())).append('=').append(enc(e.getValue().getAsString())).append('&');
        return b.append("page=").append(page).toString();
    }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    // ---------------------------------------------------------------- HTTP
    private void exchange(HttpExchange ex) throws IOException {
        int status = 200; JsonObject res;
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/media/")) {
                Media m; synchronized (state) { m = state.media.get(path.substring(7)); }
                if (m != null) { send(ex, 200, m.type, m.data); return; }
                throw new Fail(404, "Not found.");
            }
            Req r = request(ex, path.substring(1));
            if (path.equals("/pay/card/")) { synchronized (state) { cardPage(ex, r); } return; }
            synchronized (state) { res = dispatch(r, ex.getRequestHeaders().getFirst("Authorization")); }
        } catch (Fail f) { status = f.status; res = obj("detail", f.getMessage()); }
        catch (Exception e) { e.printStackTrace(); status = 500; res = obj("detail", "Server error: " + e); }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        send(ex, status, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject dispatch(Req r, String auth) {
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathFound = true;
            if (!(" " + route.methods + " ").contains(" " + r.method + " ")) continue;
            r.g = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) r.g[i] = m.group(i);
            String token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
            if (route.auth != 'N') {
                if (token == null) throw new Fail(401, "Authentication credentials were not provided.");
                r.me = state.userByToken(token);
                if (r.me == null && !(route.auth == 'D' && token.equals(State.DEFAULT_TOKEN)))
                    throw new Fail(401, token.equals(State.DEFAULT_TOKEN) ? "Authentication credentials were not provided." : "Invalid token.");
            }
            return route.h.handle(r);
        }
        if (pathFound) throw new Fail(405, "Method \"" + r.method + "\" not allowed.");
        throw new Fail(404, "Not found.");
    }

    private static Req request(HttpExchange ex, String path) throws IOException {
        Req r = new Req(); r.method = ex.getRequestMethod().toUpperCase(); r.path = path;
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("").toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (b.find()) multipart(body, b.group(1), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) form(text, r.p);
        else if (text.trim().startsWith("{")) {
            try { new JsonParser().parse(text).getAsJsonObject().entrySet().forEach(e -> r.p.add(e.getKey(), e.getValue())); }
            catch (Exception e) { throw new Fail(400, "JSON parse error."); }
        }
        return r;
    }

    private static void form(String s, JsonObject into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.addProperty(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, sep, start), next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "\\bname=\"([^\"]*)\""), file = attr(head, "filename=\"([^\"]*)\""), ctype = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
            if (name != null && file != null) { r.files.put(name, new Media(ctype, content)); r.names.put(name, file); }
            else if (name != null) r.p.addProperty(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }
    private static String attr(String s, String regex) { Matcher m = Pattern.compile(regex).matcher(s); return m.find() ? m.group(1).trim() : null; }
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) { for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer; return i; }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }
}
