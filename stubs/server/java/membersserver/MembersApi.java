// Stand-in for the members API (not part of the app): the data and the request handlers behind
// MembersServer. It loads /members-data.json at each start and keeps members, tokens, favourites,
// notifications, transactions, check-ins, clicks, push tokens and feedbacks in memory.
package membersserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MembersApi {
    private static final String TOKEN_INVALID = "Token is invalid";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd MMM HH:mm", Locale.ENGLISH);
    private static final DateTimeFormatter TX_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", Locale.ENGLISH);

    /** Path segment -> kind of item ("deals" are the special offers, "venues" the Deals section). */
    private static final Map<String, String> PATH_KINDS = new HashMap<>();
    /** Favourite type sent by the app -> kind of item. */
    private static final Map<String, String> FAVORITE_KINDS = new HashMap<>();
    static {
        String[] paths = {"deals", "special_offers", "venues", "venues", "clubs", "clubs", "news", "news",
                "events", "events", "tickets", "tickets", "sports", "sports"};
        for (int i = 0; i < paths.length; i += 2) PATH_KINDS.put(paths[i], paths[i + 1]);
        String[] favs = {"special_offer", "special_offers", "deal", "venues", "club", "clubs", "event", "events",
                "ticket", "tickets", "sport", "sports"};
        for (int i = 0; i < favs.length; i += 2) FAVORITE_KINDS.put(favs[i], favs[i + 1]);
    }
    private static final String[] KINDS = {"special_offers", "news", "events", "clubs", "venues", "tickets", "sports"};
    /** Search blocks, in the order of KINDS. */
    private static final String[] SEARCH_BLOCKS = {"deals", "news", "events", "clubs", "venues", "tickets", "sports"};

    private static final Pattern DETAIL = Pattern.compile("/api/(deals|news|events|clubs|venues|tickets|sports)/get_by_id(?:/(-?\\d+))?");
    private static final Pattern LIST = Pattern.compile("/api/(deals|news|events|clubs|venues|tickets|sports)/get_list");
    private static final Pattern CATEGORIES = Pattern.compile("/api/(deals|clubs|venues)/get_categories");
    private static final Pattern PAGE = Pattern.compile("/api/pages/get(?:/(\\d+))?");
    private static final Set<String> AUTH_PATHS = new HashSet<>(Arrays.asList(
            "/api/user/get", "/api/user/send_fcm", "/api/user/get_transactions", "/api/user/change_password",
            "/api/user_notifications/count_new", "/api/user_notifications/get_list", "/api/user_notifications/read_all",
            "/api/assets/get_list", "/api/clicks/save_click", "/api/favorites/change_favorite", "/api/search/query",
            "/api/redeem/check_key", "/api/redeem/check_discount", "/api/redeem/checkInClub",
            "/api/redeem/checkOutClub", "/api/feedbacks/send"));

    private static final class Member {
        final String email, type;
        final LocalDate expiry;
        final JSONObject profile;
        final Map<String, Set<Integer>> favorites = new HashMap<>();
        final Set<Integer> checkedIn = new HashSet<>();
        final JSONArray notifications, transactions;
        String password, pushToken;

        Member(JSONObject o) throws JSONException {
            email = o.getString("email");
            password = o.getString("password");
            type = o.getString("type");
            expiry = LocalDate.parse(o.getString("expiry_date"));
            profile = o.getJSONObject("profile");
            JSONObject favs = o.optJSONObject("favorites");
            for (String favType : FAVORITE_KINDS.keySet()) {
                Set<Integer> ids = new HashSet<>();
                JSONArray arr = favs == null ? null : favs.optJSONArray(favType);
                for (int i = 0; arr != null && i < arr.length(); i++) ids.add(arr.getInt(i));
                favorites.put(favType, ids);
            }
            JSONArray in = o.optJSONArray("checked_in");
            for (int i = 0; in != null && i < in.length(); i++) checkedIn.add(in.getInt(i));
            notifications = o.optJSONArray("notifications") != null ? o.getJSONArray("notifications") : new JSONArray();
            transactions = o.optJSONArray("transactions") != null ? o.getJSONArray("transactions") : new JSONArray();
        }
    }

    private final JSONObject data;
    private final String currency;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, Map<Integer, JSONObject>> items = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final List<MembersServer.Feedback> feedbacks = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextTransactionId = 1;

    private MembersApi(JSONObject data) throws JSONException {
        this.data = data;
        currency = data.optString("currency", "AED");
        JSONArray ms = data.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            Member m = new Member(ms.getJSONObject(i));
            members.put(m.email.toLowerCase(Locale.ROOT), m);
            for (int t = 0; t < m.transactions.length(); t++)
                nextTransactionId = Math.max(nextTransactionId, m.transactions.getJSONObject(t).getInt("transaction_id") + 1);
        }
        for (String kind : KINDS) {
            Map<Integer, JSONObject> byId = new LinkedHashMap<>();
            JSONArray arr = data.optJSONArray(kind);
            for (int i = 0; arr != null && i < arr.length(); i++) byId.put(arr.getJSONObject(i).getInt("id"), arr.getJSONObject(i));
            items.put(kind, byId);
        }
    }

    static MembersApi load() throws IOException , JSONException{
        InputStream in = MembersApi.class.getResourceAsStream("/members-data.json");
        if (in == null) throw new IOException("/members-data.json is not on the class path");
        try {
            String text = new String(MembersServer.readAll(in), StandardCharsets.UTF_8);
            return new MembersApi((JSONObject) resolveDates(new JSONObject(text)));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    /** Replaces "{today}", "{today+N}", "{today-N}" in the data's strings with ISO dates (yyyy-MM-dd). */
    private static Object resolveDates(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (String key : new ArrayList<>(o.keySet())) o.put(key, resolveDates(o.get(key)));
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) a.put(i, resolveDates(a.get(i)));
        } else if (value instanceof String) {
            Matcher m = TODAY.matcher((String) value);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
                m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
            }
            m.appendTail(sb);
            return sb.toString();
        }
        return value;
    }

    // ---- accessors ----

    synchronized String pushToken(String email) {
        Member m = members.get(email.toLowerCase(Locale.ROOT));
        return m == null ? null : m.pushToken;
    }

    synchronized int clicks(String type, String id) {
        Integer n = clicks.get(type + "#" + id);
        return n == null ? 0 : n;
    }

    synchronized List<MembersServer.Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    synchronized String tokenFor(String email) {
        Member m = members.get(email.toLowerCase(Locale.ROOT));
        return m == null ? null : newToken(m);
    }

    // ---- routing ----

    /** The JSON text answering this (normalised) path, or null for an unknown path. */
    synchronized String route(String path, Map<String, String> p, List<MembersServer.Upload> uploads) throws JSONException {
        JSONObject r = answer(path, p, uploads);
        return r == null ? null : r.toString();
    }

    private JSONObject answer(String path, Map<String, String> p, List<MembersServer.Upload> uploads) throws JSONException {
        switch (path) {
            case "/api/sponsors/get_images":
                return new JSONObject().put("status", 1).put("data", data.optJSONArray("sponsors"));
            case "/api/auth/login":
                return login(p);
            case "/api/auth/forgot_password":
                return forgotPassword(p);
            case "/api/auth/logout":
                tokens.remove(param(p, "token"));
                return new JSONObject().put("status", 1).put("message", "Logged out");
            default:
        }
        Matcher page = PAGE.matcher(path);
        if (page.matches()) return page(page.group(1));

        Matcher detail = DETAIL.matcher(path), list = LIST.matcher(path), categories = CATEGORIES.matcher(path);
        boolean isDetail = detail.matches(), isList = list.matches(), isCategories = categories.matches();
        if (!isDetail && !isList && !isCategories && !AUTH_PATHS.contains(path)) return null;

        Member m = tokens.get(param(p, "token"));
        if (m == null) return authError(TOKEN_INVALID);
        if (expired(m)) return authError(expiredMessage(m));

        if (isDetail) return detail(PATH_KINDS.get(detail.group(1)), toInt(detail.group(2)), m);
        if (isList) return list(PATH_KINDS.get(list.group(1)), m);
        if (isCategories) return ok().put("data", categorySet(PATH_KINDS.get(categories.group(1))));
        switch (path) {
            case "/api/user/get":
                return ok().put("data", profile(m, param(p, "token")));
            case "/api/user/send_fcm":
                if (param(p, "fcm_token").isEmpty()) return fail("No push token");
                m.pushToken = param(p, "fcm_token");
                return ok();
            case "/api/user/get_transactions":
                return transactions(m);
            case "/api/user/change_password":
                return changePassword(m, p);
            case "/api/user_notifications/count_new": {
                int count = 0;
                for (int i = 0; i < m.notifications.length(); i++)
                    if (m.notifications.getJSONObject(i).optInt("new") != 0) count++;
                return ok().put("data", count);
            }
            case "/api/user_notifications/get_list":
                return ok().put("data", new JSONObject().put("items", m.notifications));
            case "/api/user_notifications/read_all":
                for (int i = 0; i < m.notifications.length(); i++) m.notifications.getJSONObject(i).put("new", 0);
                return ok();
            case "/api/assets/get_list": {
                JSONObject assets = data.optJSONObject("assets");
                if (assets == null) assets = new JSONObject();
                return ok().put("description", assets.optString("description"))
                        .put("data", assets.optJSONArray("outstation") != null ? assets.getJSONArray("outstation") : new JSONArray());
            }
            case "/api/clicks/save_click": {
                String type = param(p, "type");
                if (type.isEmpty()) return fail("No click type");
                String key = type + "#" + param(p, "id");
                Integer n = clicks.get(key);
                clicks.put(key, n == null ? 1 : n + 1);
                return ok();
            }
            case "/api/favorites/change_favorite":
                return changeFavorite(m, p);
            case "/api/search/query":
                return search(m, param(p, "search_string"));
            case "/api/redeem/check_key":
                return checkKey(p);
            case "/api/redeem/check_discount":
                return checkDiscount(m, p);
            case "/api/redeem/checkInClub":
                return checkInOut(m, p, true);
            case "/api/redeem/checkOutClub":
                return checkInOut(m, p, false);
            case "/api/feedbacks/send":
                return feedback(m, p, uploads);
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JSONObject login(Map<String, String> p) throws JSONException {
        Member m = members.get(param(p, "email").trim().toLowerCase(Locale.ROOT));
        if (m == null || !m.password.equals(param(p, "password")))
            return new JSONObject().put("auth", 0).put("status", 0).put("message", "Invalid email or password");
        if (expired(m)) return authError(expiredMessage(m));
        String token = newToken(m);
        return ok().put("message", "OK").put("data", profile(m, token));
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        String email = param(p, "email").trim();
        if (email.isEmpty()) return new JSONObject().put("status", 0).put("message", "Enter your email");
        if (!members.containsKey(email.toLowerCase(Locale.ROOT)))
            return new JSONObject().put("status", 0).put("message", "Email not found");
        return new JSONObject().put("status", 1).put("message", "A new password has been sent to " + email);
    }

    private JSONObject changePassword(Member m, Map<String, String> p) throws JSONException {
        String current = param(p, "current_password"), fresh = param(p, "password");
        if (!m.password.equals(current)) return fail("Current password is incorrect");
        if (fresh.length() < 8) return fail("The new password must have at least 8 characters");
        m.password = fresh;
        return ok().put("message", "Password changed");
    }

    private String newToken(Member m) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        tokens.put(sb.toString(), m);
        return sb.toString();
    }

    private static boolean expired(Member m) throws JSONException {
        return m.expiry.isBefore(LocalDate.now());
    }

    private static String expiredMessage(Member m) throws JSONException {
        return "Your membership expired on " + m.expiry.format(DAY) + ". Please renew it to continue.";
    }

    private JSONObject profile(Member m, String token) throws JSONException {
        JSONObject o = new JSONObject(m.profile.toString());
        int saved = 0;
        for (int i = 0; i < m.transactions.length(); i++) saved += m.transactions.getJSONObject(i).optInt("saved");
        return o.put("token", token).put("email", m.email).put("type", m.type)
                .put("expires", m.expiry.format(DAY)).put("saved", saved);
    }

    // ---- pages ----

    private JSONObject page(String id) throws JSONException {
        JSONObject pages = data.optJSONObject("pages");
        JSONObject item = pages == null || id == null ? null : pages.optJSONObject(id);
        if (item == null) return new JSONObject().put("status", 0).put("message", "Page not found");
        JSONObject copy = new JSONObject(item.toString()).put("id", Integer.parseInt(id));
        return new JSONObject().put("status", 1).put("data", new JSONObject().put("item", copy));
    }

    // ---- categories and lists ----

    private JSONObject categorySet(String kind) throws JSONException {
        JSONObject all = data.optJSONObject("categories");
        JSONObject set = all == null ? null : all.optJSONObject(kind);
        if (set == null) set = new JSONObject();
        if (!set.has("categories")) set.put("categories", new JSONArray());
        if (!set.has("filters")) set.put("filters", new JSONObject());
        if (!set.has("tags")) set.put("tags", new JSONObject());
        return set;
    }

    private static boolean hasCategories(String kind) throws JSONException {
        return kind.equals("special_offers") || kind.equals("clubs") || kind.equals("venues");
    }

    private JSONObject list(String kind, Member m) throws JSONException {
        JSONObject d = new JSONObject();
        List<JSONObject> all = new ArrayList<>(items.get(kind).values());
        if (!kind.equals("tickets")) d.put("locations", locations(all));
        if (hasCategories(kind)) {
            JSONObject byCategory = new JSONObject();
            JSONArray cats = categorySet(kind).getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++)
                byCategory.put(String.valueOf(cats.getJSONObject(i).getInt("category_id")), new JSONArray());
            for (JSONObject it : all) {
                String key = String.valueOf(it.optInt("category_id"));
                if (!byCategory.has(key)) byCategory.put(key, new JSONArray());
                byCategory.getJSONArray(key).put(listItem(kind, it, m));
            }
            d.put("items", byCategory);
        } else {
            JSONArray arr = new JSONArray();
            for (JSONObject it : all) arr.put(listItem(kind, it, m));
            d.put("items", arr);
        }
        return ok().put("data", d);
    }

    /** An item as the list, favourites and search screens read it. */
    private JSONObject listItem(String kind, JSONObject it, Member m) throws JSONException {
        JSONObject o = new JSONObject().put("id", it.getInt("id")).put("name", it.optString("name"));
        switch (kind) {
            case "special_offers":
                o.put("starting", it.optString("starting")).put("ending", it.optString("ending")).put("format_date", "")
                        .put("image", it.optString("image")).put("tags", tagIds(it));
                break;
            case "clubs":
                o.put("logo", it.optString("logo")).put("image", it.optString("image")).put("featured", it.optString("featured"))
                        .put("probability_str", it.optString("probability_str"))
                        .put("probability_percent", it.optInt("probability_percent")).put("tags", tagIds(it));
                break;
            case "venues":
                o.put("discount", it.optInt("discount")).put("image", it.optString("image")).put("logo", it.optString("logo"))
                        .put("featured", it.optString("featured")).put("tags", tagIds(it));
                break;
            case "tickets":
                o.put("min_amount", minPrice(it)).put("image", it.optString("image")).put("logo", it.optString("logo"));
                break;
            case "news":
                o.put("format_date", day(it.optString("date"))).put("image", it.optString("image"));
                break;
            case "events":
                o.put("formated_start", format(it.optString("start"), DAY_TIME)).put("formated_end", format(it.optString("end"), DAY_TIME))
                        .put("start", it.optString("start")).put("end", it.optString("end")).put("image", it.optString("image"));
                break;
            default:
                o.put("image", it.optString("image"));
        }
        if (!kind.equals("news")) o.put("favorite", favorite(m, kind, it.getInt("id")));
        return o;
    }

    private JSONArray locations(List<JSONObject> list) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject it : list) {
            JSONObject loc = location(it);
            if (loc != null) arr.put(loc);
        }
        return arr;
    }

    /** The item's location, with the item's id (the app matches list locations by id). */
    private static JSONObject location(JSONObject it) throws JSONException {
        JSONObject l = it.optJSONObject("location");
        if (l == null) return null;
        return new JSONObject().put("id", it.getInt("id")).put("latitude", l.optString("lat")).put("longitude", l.optString("lng"))
                .put("email", l.optString("email")).put("phone", l.optString("phone")).put("full_address", l.optString("address"));
    }

    private static JSONArray tagIds(JSONObject it) throws JSONException {
        JSONArray arr = new JSONArray(), tags = it.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) arr.put(tags.getInt(i));
        return arr;
    }

    private static int minPrice(JSONObject ticket) throws JSONException {
        JSONArray prices = ticket.optJSONArray("prices");
        int min = Integer.MAX_VALUE;
        for (int i = 0; prices != null && i < prices.length(); i++) min = Math.min(min, prices.getJSONObject(i).optInt("amount"));
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    private static int favorite(Member m, String kind, int id) throws JSONException {
        for (Map.Entry<String, String> e : FAVORITE_KINDS.entrySet())
            if (e.getValue().equals(kind)) return m.favorites.get(e.getKey()).contains(id) ? 1 : 0;
        return 0;
    }

    // ---- details ----

    private JSONObject detail(String kind, Integer id, Member m) throws JSONException {
        JSONObject it = id == null ? null : items.get(kind).get(id);
        if (it == null) return fail("Not found");
        JSONObject d = new JSONObject(), item = new JSONObject();
        int fav = favorite(m, kind, id);
        d.put("item", item);
        switch (kind) {
            case "special_offers":
                item.put("deal_id", id).put("name", it.optString("name")).put("logo", it.optString("logo")).put("image", it.optString("image"))
                        .put("format_date", duration(it)).put("favorite", fav).put("description", it.optString("description"))
                        .put("format_start", day(it.optString("starting"))).put("format_end", day(it.optString("ending")))
                        .put("category", categoryName(kind, it)).put("tags", tagNames(kind, it));
                putParent(d, it, false);
                d.put("photos_folder_thumb", "/uploads/deals/photos/150/").put("photos_folder_full", "/uploads/deals/photos/original/");
                break;
            case "news":
                item.put("news_id", id).put("name", it.optString("name")).put("image", it.optString("image"))
                        .put("start", day(it.optString("date"))).put("description", it.optString("description"));
                break;
            case "events":
                item.put("event_id", id).put("name", it.optString("name")).put("image", it.optString("image"))
                        .put("start", minutes(it.optString("start"))).put("end", minutes(it.optString("end")))
                        .put("favorite", fav).put("description", it.optString("description"));
                break;
            case "clubs": {
                String code = it.optString("check_in_code");
                item.put("club_id", id).put("name", it.optString("name")).put("feature", it.optString("featured"))
                        .put("featured", it.optString("featured")).put("logo", it.optString("logo")).put("image", it.optString("image"))
                        .put("probability_str", it.optString("probability_str")).put("probability_percent", it.optInt("probability_percent"))
                        .put("favorite", fav).put("offer", it.optString("offer")).put("description", it.optString("description"))
                        .put("website", it.optString("website")).put("category", categoryName(kind, it)).put("tags", tagNames(kind, it));
                d.put("club_realtime", new JSONObject().put("access", code.isEmpty() ? 0 : 1).put("status", m.checkedIn.contains(id) ? 1 : 0));
                JSONArray deals = new JSONArray();
                for (JSONObject offer : children("special_offers", "clubs", id)) {
                    deals.put(new JSONObject().put("deal_id", offer.getInt("id")).put("name", offer.optString("name"))
                            .put("format_start", day(offer.optString("starting"))).put("format_end", day(offer.optString("ending")))
                            .put("format_date", duration(offer)).put("image", offer.optString("image"))
                            .put("favorite", favorite(m, "special_offers", offer.getInt("id"))));
                }
                d.put("deals", deals).put("tickets", childTickets("clubs", id, m));
                break;
            }
            case "venues":
                item.put("venue_id", id).put("name", it.optString("name")).put("feature", it.optString("featured"))
                        .put("featured", it.optString("featured")).put("logo", it.optString("logo")).put("image", it.optString("image"))
                        .put("discount", it.optInt("discount")).put("favorite", fav).put("offer", it.optString("offer"))
                        .put("description", it.optString("description")).put("website", it.optString("website"))
                        .put("category", categoryName(kind, it)).put("tags", tagNames(kind, it));
                d.put("tickets", childTickets("venues", id, m));
                break;
            case "tickets":
                item.put("ticket_id", id).put("name", it.optString("name")).put("logo", it.optString("logo")).put("image", it.optString("image"))
                        .put("favorite", fav).put("description", it.optString("description"))
                        .put("prices", it.optJSONArray("prices") != null ? it.getJSONArray("prices") : new JSONArray());
                putParent(d, it, true);
                break;
            default:
                item.put("sport_id", id).put("name", it.optString("name")).put("image", it.optString("image")).put("favorite", fav)
                        .put("description", it.optString("description")).put("contact_person", it.optString("contact_person"))
                        .put("contact_email", it.optString("contact_email")).put("contact_phone", it.optString("contact_phone"));
        }
        JSONArray photos = new JSONArray(), names = it.optJSONArray("photos");
        for (int i = 0; names != null && i < names.length(); i++) photos.put(new JSONObject().put("photo", names.getString(i)));
        d.put("photos", photos);
        if (!kind.equals("tickets")) {
            JSONArray locs = new JSONArray();
            if (location(it) != null) locs.put(location(it));
            d.put("locations", locs);
        }
        return ok().put("data", d);
    }

    /** parent_type and parent of a special offer or a ticket; a ticket's item also gets venue_id / club_id. */
    private void putParent(JSONObject d, JSONObject it, boolean ticket) throws JSONException {
        JSONObject ref = it.optJSONObject("parent");
        String kind = ref == null ? "" : ref.optString("type");
        JSONObject parent = items.containsKey(kind) ? items.get(kind).get(ref.optInt("id")) : null;
        if (parent == null) {
            d.put("parent_type", "");
            return;
        }
        int pid = parent.getInt("id");
        String idKey = kind.equals("clubs") ? "club_id" : "venue_id";
        d.put("parent_type", kind);
        JSONObject o = new JSONObject().put("id", pid).put(idKey, pid).put("name", parent.optString("name"))
                .put("logo", parent.optString("logo")).put("description", parent.optString("description"))
                .put("website", parent.optString("website")).put("category", categoryName(kind, parent))
                .put("tags", tagNames(kind, parent));
        d.put("parent", o);
        if (ticket) d.getJSONObject("item").put(idKey, pid);
    }

    private List<JSONObject> children(String kind, String parentKind, int parentId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject it : items.get(kind).values()) {
            JSONObject ref = it.optJSONObject("parent");
            if (ref != null && parentKind.equals(ref.optString("type")) && ref.optInt("id") == parentId) out.add(it);
        }
        return out;
    }

    private JSONArray childTickets(String parentKind, int parentId, Member m) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject t : children("tickets", parentKind, parentId)) {
            arr.put(new JSONObject().put("ticket_id", t.getInt("id")).put("name", t.optString("name")).put("min_price", minPrice(t))
                    .put("image", t.optString("image")).put("logo", t.optString("logo"))
                    .put("favorite", favorite(m, "tickets", t.getInt("id"))));
        }
        return arr;
    }

    private String categoryName(String kind, JSONObject it) throws JSONException {
        if (!hasCategories(kind)) return "";
        JSONArray cats = categorySet(kind).getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++)
            if (cats.getJSONObject(i).optInt("category_id") == it.optInt("category_id")) return cats.getJSONObject(i).optString("name");
        return "";
    }

    /** The item's tags as [{"name": ...}], named from its category set. */
    private JSONArray tagNames(String kind, JSONObject it) throws JSONException {
        JSONArray out = new JSONArray(), ids = it.optJSONArray("tags");
        if (!hasCategories(kind)) return out;
        JSONObject tags = categorySet(kind).getJSONObject("tags");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                JSONArray group = tags.optJSONArray(keys.next());
                for (int j = 0; group != null && j < group.length(); j++)
                    if (group.getJSONObject(j).optInt("tag_id") == ids.getInt(i))
                        out.put(new JSONObject().put("name", group.getJSONObject(j).optString("name")));
            }
        }
        return out;
    }

    // ---- favourites and search ----

    private JSONObject changeFavorite(Member m, Map<String, String> p) throws JSONException {
        String type = param(p, "type");
        String kind = FAVORITE_KINDS.get(type);
        if (kind == null) return fail("Unknown type " + type);
        Integer id = toInt(param(p, "id"));
        if (id == null || !items.get(kind).containsKey(id)) return fail("Item not found");
        Set<Integer> favs = m.favorites.get(type);
        if ("1".equals(param(p, "remove").trim())) favs.remove(id);
        else favs.add(id);
        return ok().put("favorite", favs.contains(id) ? 1 : 0);
    }

    private JSONObject search(Member m, String query) throws JSONException {
        List<String> words = new ArrayList<>();
        for (String w : query.toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty()) words.add(w);
        JSONObject d = new JSONObject();
        for (int k = 0; k < KINDS.length; k++) {
            String kind = KINDS[k];
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject it : items.get(kind).values()) {
                String text = (it.optString("name") + " " + it.optString("description").replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
                boolean all = !words.isEmpty();
                for (String w : words) all &= text.contains(w);
                if (all) found.add(it);
            }
            JSONObject block = new JSONObject();
            JSONArray arr = new JSONArray();
            for (JSONObject it : found) arr.put(listItem(kind, it, m));
            block.put("items", arr);
            if (!kind.equals("tickets")) block.put("locations", locations(found));
            d.put(SEARCH_BLOCKS[k], block);
        }
        return ok().put("data", d);
    }

    // ---- redeem, transactions, check-in ----

    /** The venue of a redeem request whose secret_code is that venue's own code, or null. */
    private JSONObject redeemVenue(Map<String, String> p) throws JSONException {
        String type = param(p, "type").trim();
        if (!type.isEmpty() && !type.equals("venue") && !type.equals("venues") && !type.equals("deal")) return null;
        Integer id = toInt(param(p, "type_id"));
        JSONObject venue = id == null ? null : items.get("venues").get(id);
        String code = param(p, "secret_code").trim().toUpperCase(Locale.ROOT);
        if (venue == null || code.isEmpty() || !code.equals(venue.optString("secret_code").toUpperCase(Locale.ROOT))) return null;
        return venue;
    }

    private JSONObject checkKey(Map<String, String> p) throws JSONException {
        JSONObject venue = redeemVenue(p);
        if (venue == null) return fail("Invalid code");
        JSONArray discounts = venue.optJSONArray("discounts");
        return ok().put("type", "venue").put("secret", venue.getString("secret_code")).put("currency", currency)
                .put("discounts", discounts != null ? discounts : new JSONArray());
    }

    private JSONObject checkDiscount(Member m, Map<String, String> p) throws JSONException {
        JSONObject venue = redeemVenue(p);
        if (venue == null) return fail("Invalid code");
        Integer amount = toInt(param(p, "amount"));
        if (amount == null || amount <= 0) return fail("Enter the bill amount");
        JSONArray discounts = venue.optJSONArray("discounts");
        int saved, percent;
        if (discounts != null && discounts.length() > 0) {
            Integer chosen = toInt(param(p, "discount"));
            boolean offered = false;
            for (int i = 0; chosen != null && i < discounts.length(); i++) offered |= discounts.getInt(i) == chosen;
            if (!offered) return fail("This discount is not offered here");
            percent = chosen;
            saved = amount * percent / 100;
        } else {
            Integer price = toInt(param(p, "price"));
            if (price == null || price <= 0 || price > amount) return fail("Enter the saved amount (at most the bill)");
            saved = price;
            percent = Math.round(saved * 100f / amount);
        }
        int id = nextTransactionId++;
        String tid = "TX-" + id;
        m.transactions.put(new JSONObject().put("transaction_id", id).put("tid", tid).put("venue_id", venue.getInt("id"))
                .put("created_at", LocalDateTime.now().format(TX_TIME)).put("bill_amount", amount).put("discount", percent)
                .put("total", amount - saved).put("saved", saved));
        return ok().put("transactionId", tid).put("saved", saved).put("total", amount - saved);
    }

    /** Oldest first (the app prepends each row, so the newest ends on top). */
    private JSONObject transactions(Member m) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < m.transactions.length(); i++) {
            JSONObject t = m.transactions.getJSONObject(i);
            JSONObject venue = items.get("venues").get(t.optInt("venue_id"));
            JSONObject loc = venue == null ? null : venue.optJSONObject("location");
            arr.put(new JSONObject().put("transaction_id", t.getInt("transaction_id"))
                    .put("venue", venue == null ? "" : venue.optString("name")).put("address", loc == null ? "" : loc.optString("address"))
                    .put("created_at", t.optString("created_at")).put("bill_amount", String.valueOf(t.optInt("bill_amount")))
                    .put("discount", String.valueOf(t.optInt("discount"))).put("total", String.valueOf(t.optInt("total")))
                    .put("saved", String.valueOf(t.optInt("saved"))).put("tid", t.optString("tid")));
        }
        return ok().put("data", arr);
    }

    private JSONObject checkInOut(Member m, Map<String, String> p, boolean in) throws JSONException {
        Integer id = toInt(param(p, "club_id"));
        JSONObject club = id == null ? null : items.get("clubs").get(id);
        if (club == null) return fail("Unknown club");
        String code = club.optString("check_in_code");
        if (code.isEmpty()) return fail("Check-in is not available at " + club.optString("name"));
        if (!code.equalsIgnoreCase(param(p, "check-in-secret-code").trim())) return fail("Invalid code");
        boolean inside = m.checkedIn.contains(id);
        if (in && inside) return fail("You are already checked in at " + club.optString("name"));
        if (!in && !inside) return fail("You are not checked in at " + club.optString("name"));
        if (in) m.checkedIn.add(id);
        else m.checkedIn.remove(id);
        return ok().put("message", (in ? "Checked in at " : "Checked out of ") + club.optString("name"));
    }

    private JSONObject feedback(Member m, Map<String, String> p, List<MembersServer.Upload> uploads) throws JSONException {
        String title = param(p, "title").trim(), text = param(p, "text").trim();
        if (title.isEmpty() || text.isEmpty()) return fail("Title and text are required");
        MembersServer.Upload file = uploads.isEmpty() ? null : uploads.get(0);
        feedbacks.add(new MembersServer.Feedback(m.email, title, text, file == null ? null : file.fileName, file == null ? -1 : file.size));
        return ok().put("message", "Thank you for your feedback");
    }

    // ---- helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("auth", 1).put("status", 1);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("auth", 1).put("status", 0).put("message", message);
    }

    private static JSONObject authError(String message) throws JSONException {
        return new JSONObject().put("auth", 0).put("status", 0).put("message", message);
    }

    private static String param(Map<String, String> p, String name) throws JSONException {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static Integer toInt(String s) throws JSONException {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /** "2024-05-20" or "2024-05-20 10:00:00" -> "20 May 2024". */
    private static String day(String s) throws JSONException {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).format(DAY);
        } catch (RuntimeException e) {
            return s;
        }
    }

    private static String format(String stamp, DateTimeFormatter f) throws JSONException {
        try {
            return LocalDateTime.parse(stamp, STAMP).format(f);
        } catch (RuntimeException e) {
            return stamp;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd HH:mm". */
    private static String minutes(String stamp) throws JSONException {
        return stamp.length() > 16 ? stamp.substring(0, 16) : stamp;
    }

    /** "Starts in N days" / "N days left" / "Ended", from an offer's starting and ending. */
    private static String duration(JSONObject offer) throws JSONException {
        try {
            LocalDate today = LocalDate.now();
            LocalDate start = LocalDateTime.parse(offer.optString("starting"), STAMP).toLocalDate();
            LocalDate end = LocalDateTime.parse(offer.optString("ending"), STAMP).toLocalDate();
            if (today.isBefore(start)) {
                long n = ChronoUnit.DAYS.between(today, start);
                return "Starts in " + n + (n == 1 ? " day" : " days");
            }
            if (today.isAfter(end)) return "Ended";
            long n = ChronoUnit.DAYS.between(today, end);
            return n == 0 ? "Ends today" : n + (n == 1 ? " day left" : " days left");
        } catch (RuntimeException e) {
            return "";
        }
    }
}
