/*
 * Stand-in for the FMR backend (PHP API at Constant.SERVER_URL), which can't be had here:
 * answers every method the app calls, from in-memory state seeded from stubs/backend/seed.json.
 *
 * Tests and the start (fmrstub.Start) run it in-process on 127.0.0.1 with an ephemeral port and
 * point Constant.SERVER_URL at url(). It sends no SMS or mail: it keeps each text (sms(mobile),
 * mails(email)) and prints it.
 */
package fmrstub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    private static final String SEED = "stubs/backend/seed.json";
    private static final String API_PATH = "/fmr_admin/fmr_api/fmr_api_db.php";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long DAY_MS = 86_400_000L;
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** One user's install of one offer: pending until completedAt is set. */
    private static final class Install {
        final JSONObject offer;      // as in the seed
        long completedAt;            // epoch millis, 0 while pending
        boolean uninstalled;         // uninstalled after completion
        String repeatDevice;         // device the repeat was credited from, null if not yet

        Install(JSONObject offer) {
            this.offer = offer;
        }
    }

    private static final class User {
        final String id;
        String firstname = "", lastname = "", email = "", mobile = "", password = "", dob = "", gender = "";
        String country = "", state = "", city = "", countryId = "", stateId = "", cityId = "", file = "";
        String referCode = "", deviceType = "", deviceToken = "", imei = "", facebookId = "";
        String verifCode = "", pendingMobile = "";
        boolean verified;
        String referredBy;           // id of the user whose code this one used, once credited
        double wallet, referEarned;
        LocalDate lastSpin;
        final Map<String, Install> installs = new LinkedHashMap<>();   // by offer id
        final List<JSONObject> history = new ArrayList<>(), notifications = new ArrayList<>();
        final List<String> support = new ArrayList<>();
        final Set<String> contestsPending = new HashSet<>(), contestsEntered = new HashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    private final JSONObject seed;
    private final Map<String, JSONObject> offers = new LinkedHashMap<>(), contests = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> deviceInstalls = new HashSet<>();           // pkg + "|" + device id
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> smsBox = new HashMap<>(), mailBox = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;
    private int nextUserId = 1, nextFile = 1;

    private Backend(JSONObject seed) throws IOException, JSONException {
        this.seed = seed;
        JSONArray list = seed.getJSONArray("offers");
        for (int i = 0; i < list.length(); i++) {
            offers.put(list.getJSONObject(i).getString("offer_id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("contests");
        for (int i = 0; i < list.length(); i++) {
            contests.put(list.getJSONObject(i).getString("cont_id"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    // ---- public API ----

    public static Backend start() throws IOException {
        try {
            Backend backend = new Backend(new JSONObject(Files.readString(Path.of(SEED), UTF_8)));
            backend.server.start();
            return backend;
        } catch (JSONException e) {
            throw new IOException("bad " + SEED + ": " + e.getMessage(), e);
        }
    }

    public String url() {
        return base() + API_PATH + "?method=";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject call(String method, Map<String, String> params) {
        try {
            return new JSONObject(dispatch(method, params, null).toString());   // a copy: callers can't touch the state
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<String> sms(String mobile) {
        return new ArrayList<>(smsBox.getOrDefault(mobile, List.of()));
    }

    public synchronized String lastSms(String mobile) {
        List<String> list = smsBox.get(mobile);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized List<String> mails(String email) {
        return new ArrayList<>(mailBox.getOrDefault(email, List.of()));
    }

    // ---- HTTP ----

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring("/files/".length()));
                }
                send(ex, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                file = parseMultipart(body, type, params);
            } else {
                parseForm(new String(body, UTF_8), params);
            }
            JSONObject answer;
            synchronized (this) {
                answer = dispatch(params.getOrDefault("method", ""), params, file);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** Puts the text parts into params; returns the bytes of the part named "file" (null if none). */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        Matcher boundary = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        String delimiter = "--" + (boundary.group(1) != null ? boundary.group(1) : boundary.group(2));
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = headerEnd < 0 ? null : PART_NAME.matcher(part.substring(0, headerEnd));
            if (name == null || !name.find()) {
                continue;                                            // preamble or the closing "--"
            }
            String headers = part.substring(0, headerEnd).toLowerCase();
            byte[] content = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                    .getBytes(ISO_8859_1);
            if (!headers.contains("filename=") && !headers.contains("application/octet-stream")) {
                params.put(name.group(1), new String(content, UTF_8));
            } else if (name.group(1).equals("file") && content.length > 0) {
                file = content;
            }
        }
        return file;
    }

    // ---- dispatch ----

    /** Ends a method early: its answer is this one. */
    @SuppressWarnings("serial")
    private static final class Reject extends RuntimeException {
        final JSONObject answer;

        Reject(JSONObject answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    private JSONObject dispatch(String method, Map<String, String> params, byte[] file) throws JSONException {
        Map<String, String> p = new HashMap<>();
        params.forEach((k, v) -> p.put(k, v == null ? "" : v.trim()));
        try {
            return switch (method) {
                case "SignUp" -> signUp(p);
                case "Resend" -> resend(p);
                case "Verified" -> verified(p);
                case "SignUpAftVerify" -> signUpAftVerify(p, file);
                case "SignIn" -> signIn(p);
                case "ForgotPassword" -> forgotPassword(p);
                case "SocialLogin" -> socialLogin(p);
                case "SocialFromMobile" -> socialFromMobile(p);
                case "Update_profile" -> updateProfile(p, file);
                case "GetReferralAmount" -> withAmounts(obj("result", "Successfull"));
                case "GetAllReferCount" -> referCount(p);
                case "ShowBanner" -> obj("result", "successfull", "url", seed.getString("banner_url"),
                        "bannerurl", seed.getJSONArray("banners"));
                case "GetOfferList" -> offerList(p);
                case "Install" -> install(p);
                case "SetOfferStatus" -> setOfferStatus(p);
                case "CompleteInstall" -> completeInstall(p);
                case "UnInstall", "OfflineUnInstall" -> unInstall(p);
                case "Repeated" -> repeated(p);
                case "Recharge" -> recharge(p);
                case "GetWalletHistoryByUserId" -> walletHistory(p);
                case "GetNotificationByUserId" -> obj("result", "successfully",
                        "notification", newestFirst(user(p).notifications));
                case "SpinWheel" -> spinWheel(p);
                case "GetCity" -> obj("result", cities("cities_by_region", get(p, "RegionID")));
                case "GetState" -> obj("result", cities("cities_by_country", get(p, "CountryID")));
                case "GetContestList" -> obj("result", contests.isEmpty() ? "No Contest Found" : "successfull",
                        "contest", new JSONArray(contests.values()));
                case "InstallContestOffer" -> installContest(p);
                case "ContestCompleteInstalled" -> completeContest(p);
                case "GetSupport" -> support(user(p));
                case "SendSupport" -> sendSupport(p);
                default -> obj("result", "Unknown method");
            };
        } catch (Reject r) {
            return r.answer;
        }
    }

    // ---- users, sign-up, login ----

    private JSONObject signUp(Map<String, String> p) throws JSONException {
        String mobile = get(p, "mobile_no");
        require(!mobile.isEmpty(), "Please enter mobile number");
        require(verifiedByMobile(mobile) == null, "Mobile number already registered");
        User u = users.values().stream().filter(x -> !x.verified && x.mobile.equals(mobile)).findFirst()
                .orElseGet(this::newUser);
        u.firstname = get(p, "firstname");
        u.lastname = get(p, "lastname");
        u.email = get(p, "email");
        u.mobile = mobile;
        u.imei = get(p, "device_id");
        sendCode(u, mobile);
        return obj("result", "Successfull", "user_id", u.id);
    }

    private JSONObject resend(Map<String, String> p) throws JSONException {
        User u = user(p);
        sendCode(u, u.pendingMobile.isEmpty() ? u.mobile : u.pendingMobile);
        return obj("result", "Successfull");
    }

    private JSONObject verified(Map<String, String> p) throws JSONException {
        User u = users.get(get(p, "user_id"));
        require(u != null && !u.verifCode.isEmpty() && u.verifCode.equals(get(p, "verif_code")),
                "Invalid verification code");
        u.verified = true;
        if (!u.pendingMobile.isEmpty()) {
            u.mobile = u.pendingMobile;
            u.pendingMobile = "";
        }
        return obj("result", "verified successfully");
    }

    private JSONObject signUpAftVerify(Map<String, String> p, byte[] file) throws JSONException {
        User u = user(p);
        require(u.verified, "Please verify your mobile number");
        String code = get(p, "referral_code");
        User referrer = code.isEmpty() ? null : byReferCode(code, u);
        require(code.isEmpty() || referrer != null, "Invalid Referral Code");
        u.password = get(p, "password");
        u.deviceType = get(p, "device_type");
        u.deviceToken = get(p, "device_token");
        u.imei = get(p, "device_imei_no");
        setProfile(u, p, file);
        if (referrer != null) {
            creditReferral(u, referrer);
        }
        return withAmounts(obj("result", "SignUp Successfully", "data", data(u)));
    }

    private JSONObject signIn(Map<String, String> p) throws JSONException {
        User u = verifiedByMobile(get(p, "mobile_no"));
        String password = get(p, "password");
        require(u != null && !password.isEmpty() && password.equals(u.password), "Invalid mobile number or password");
        u.deviceToken = get(p, "deviceToken");
        u.imei = get(p, "device_id");
        return withAmounts(obj("result", "User login successfully", "data", data(u)));
    }

    private JSONObject forgotPassword(Map<String, String> p) throws JSONException {
        User u = verifiedByMobile(get(p, "mobileno"));
        if (u == null || u.email.isEmpty()) {
            return obj("massage", "Email Not Found");
        }
        String text = "Your FMR password is " + u.password;
        mailBox.computeIfAbsent(u.email, k -> new ArrayList<>()).add(text);
        System.out.println("Mail to " + u.email + ": " + text);
        return obj("massage", "Successfull");
    }

    private JSONObject socialLogin(Map<String, String> p) throws JSONException {
        String fbId = get(p, "facebook_id");
        User u = users.values().stream().filter(x -> x.facebookId.equals(fbId)).findFirst().orElse(null);
        if (u == null) {
            u = newUser();
            u.facebookId = fbId;
            u.firstname = get(p, "firstname");
            u.email = get(p, "email");
            u.imei = get(p, "device_id");
        }
        return withAmounts(obj("result", "Successfull", "data", data(u)));
    }

    private JSONObject socialFromMobile(Map<String, String> p) throws JSONException {
        User u = user(p);
        String mobile = get(p, "mobile_no"), code = get(p, "referral_code");
        require(!mobile.isEmpty(), "Please enter mobile number");
        require(verifiedByMobile(mobile) == null || verifiedByMobile(mobile) == u, "Mobile number already registered");
        User referrer = code.isEmpty() ? null : byReferCode(code, u);
        require(code.isEmpty() || referrer != null, "Invalid Referral Code");
        u.pendingMobile = mobile;
        u.imei = get(p, "device_id");
        u.deviceType = get(p, "device_type");
        sendCode(u, mobile);
        if (referrer != null) {
            creditReferral(u, referrer);        // here, not at Verified: the app stores the wallet from this answer
        }
        return withAmounts(obj("result", "Successfull", "data", data(u).put("mobileno", mobile)));
    }

    private JSONObject updateProfile(Map<String, String> p, byte[] file) throws JSONException {
        User u = user(p);
        String mobile = get(p, "mobileno");
        require(verifiedByMobile(mobile) == null || verifiedByMobile(mobile) == u, "Mobile number already registered");
        u.firstname = get(p, "firstname");
        u.lastname = get(p, "lastname");
        u.email = get(p, "email");
        if (!mobile.isEmpty()) {
            u.mobile = mobile;
        }
        setProfile(u, p, file);
        return obj("result", "Successfully Updated", "data", data(u));
    }

    private void setProfile(User u, Map<String, String> p, byte[] file) {
        u.dob = get(p, "dob");
        u.gender = get(p, "gender");
        u.country = get(p, "country");
        u.state = get(p, "state");
        u.city = get(p, "city");
        u.countryId = get(p, "country_id");
        u.stateId = get(p, "state_id");
        u.cityId = get(p, "city_id");
        if (file != null && file.length > 0) {
            String name = "user" + u.id + "_" + nextFile++ + ".jpg";
            files.put(name, file);
            u.file = base() + "/files/" + name;
        }
    }

    private User newUser() {
        User u = new User(String.valueOf(nextUserId++));
        do {
            StringBuilder code = new StringBuilder("FMR");
            for (int i = 0; i < 4; i++) {
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            u.referCode = code.toString();
        } while (byReferCode(u.referCode, null) != null);
        users.put(u.id, u);
        return u;
    }

    private void sendCode(User u, String mobile) {
        u.verifCode = String.format("%04d", random.nextInt(10_000));
        String text = "Your FMR Confirmation Code is " + u.verifCode;
        smsBox.computeIfAbsent(mobile, k -> new ArrayList<>()).add(text);
        System.out.println("SMS to " + mobile + ": " + text);
    }

    private User verifiedByMobile(String mobile) {
        return users.values().stream().filter(u -> u.verified && !mobile.isEmpty() && u.mobile.equals(mobile))
                .findFirst().orElse(null);
    }

    /** The user other than {@code self} whose refer code that is, or null. */
    private User byReferCode(String code, User self) {
        return users.values().stream().filter(u -> u != self && u.referCode.equalsIgnoreCase(code))
                .findFirst().orElse(null);
    }

    private void creditReferral(User u, User referrer) throws JSONException {
        if (u.referredBy != null) {
            return;
        }
        u.referredBy = referrer.id;
        double forReferrer = Double.parseDouble(seed.getString("refer_user"));
        double forNewUser = Double.parseDouble(seed.getString("referral_user"));
        referrer.referEarned += forReferrer;
        credit(referrer, "6", "", "", "Referral bonus for inviting " + u.firstname, forReferrer,
                "You earned Rs. " + fmt(forReferrer) + " for inviting " + u.firstname);
        credit(u, "6", "", "", "Sign up bonus", forNewUser, "You got a sign up bonus of Rs. " + fmt(forNewUser));
    }

    private JSONObject referCount(Map<String, String> p) throws JSONException {
        String id = get(p, "user_id");
        long count = users.values().stream().filter(u -> id.equals(u.referredBy)).count();
        User u = users.get(id);
        return obj("result", "successfull", "usercount", String.valueOf(count),
                "totalrefamount", fmt(u == null ? 0 : u.referEarned));
    }

    private JSONObject data(User u) throws JSONException {
        return obj("user_id", u.id, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "dob", u.dob, "gender", u.gender, "mobileno", u.mobile, "country", u.country, "state", u.state,
                "city", u.city, "file", u.file, "state_id", u.stateId, "city_id", u.cityId,
                "country_id", u.countryId, "refer_uniquecode", u.referCode, "device_type", u.deviceType,
                "device_token", u.deviceToken, "device_imei_no", u.imei, "wallet", fmt(u.wallet));
    }

    private JSONObject withAmounts(JSONObject answer) throws JSONException {
        return answer.put("refer_user", seed.getString("refer_user"))
                .put("referral_user", seed.getString("referral_user"));
    }

    // ---- offers and installs ----

    private JSONObject offerList(Map<String, String> p) throws JSONException {
        User u = users.get(get(p, "user_id"));
        String status = get(p, "offer_status");
        JSONArray rows = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject o : offers.values()) {
            Install in = u == null ? null : u.installs.get(o.getString("offer_id"));
            boolean show = switch (status) {
                case "0" -> in == null;
                case "1" -> in != null && in.completedAt == 0;
                case "2" -> in != null && in.completedAt != 0;
                case "3" -> repeatable(in);
                default -> false;
            };
            if (show) {
                JSONObject row = new JSONObject();
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    row.put(key, o.get(key).toString());                 // every value as a string
                }
                long duration = o.getInt("duration");
                long remain = status.equals("3") ? Math.max(0, duration - (now - in.completedAt) / DAY_MS) : duration;
                rows.put(row.put("remaindays", String.valueOf(remain)));
            }
        }
        return obj("result", rows.length() > 0 ? "successfull" : "No Offer Found", "Offer_list", rows);
    }

    private static boolean repeatable(Install in) {
        return in != null && in.completedAt != 0 && in.offer.optInt("durationamount") > 0
                && in.repeatDevice == null && !in.uninstalled;
    }

    private JSONObject install(Map<String, String> p) throws JSONException {
        User u = user(p);
        JSONObject o = offers.get(get(p, "offer_id"));
        require(o != null, "No Offer Found");
        String status = "1";
        if (!u.installs.containsKey(get(p, "offer_id"))) {
            u.installs.put(get(p, "offer_id"), new Install(o));
            status = deviceInstalls.add(o.getString("pkgname") + "|" + get(p, "device_id")) ? "0" : "1";
        }
        return obj("result", "successfull", "status", status, "created_at", String.valueOf(System.currentTimeMillis()));
    }

    private JSONObject setOfferStatus(Map<String, String> p) throws JSONException {
        User u = user(p);
        String id = get(p, "offer_id");
        require(offers.containsKey(id), "No Offer Found");
        if (get(p, "offer_status").equals("1")) {
            u.installs.putIfAbsent(id, new Install(offers.get(id)));
        }
        return obj("result", "Updation successfull");
    }

    private JSONObject completeInstall(Map<String, String> p) throws JSONException {
        User u = user(p);
        Install in = byPackage(u, get(p, "pkgname"));
        require(in != null, "No Offer Found");
        String status = "1";
        if (in.completedAt == 0) {
            String name = in.offer.getString("name");
            int amount = in.offer.getInt("offeramount");
            in.completedAt = System.currentTimeMillis();
            credit(u, "3", name, in.offer.getString("LogoUrl"), "Installed " + name, amount,
                    "You earned Rs. " + amount + " for installing " + name);
            status = "0";
        }
        return obj("result", "successfull", "status", status, "created_at", String.valueOf(in.completedAt),
                "wallet", fmt(u.wallet));
    }

    private JSONObject unInstall(Map<String, String> p) throws JSONException {
        User u = users.get(get(p, "user_id"));
        String packages = get(p, "pkgname");
        for (String pkg : packages.split(",")) {
            Install in = u == null ? null : byPackage(u, pkg.trim());
            if (in != null && in.completedAt == 0) {
                u.installs.remove(in.offer.getString("offer_id"));  // pending: the offer is fresh again
            } else if (in != null) {
                in.uninstalled = true;                               // completed: leaves the repeat list
            }
        }
        return obj("result", "successfull", "pkgname", packages);
    }

    private JSONObject repeated(Map<String, String> p) throws JSONException {
        User u = user(p);
        Install in = u.installs.get(get(p, "offer_id"));
        String device = get(p, "device_id");
        if (in != null && in.repeatDevice != null) {
            return obj("result", "successfull", "status", in.repeatDevice.equals(device) ? "1" : "2",
                    "wallet", fmt(u.wallet));
        }
        require(repeatable(in), "No Offer Found");
        String name = in.offer.getString("name");
        int amount = in.offer.getInt("durationamount");
        in.repeatDevice = device;
        credit(u, "5", name, in.offer.getString("LogoUrl"), "Repeat bonus for " + name, amount,
                "You earned Rs. " + amount + " for keeping " + name);
        return obj("result", "successfull", "status", "0", "wallet", fmt(u.wallet));
    }

    private static Install byPackage(User u, String pkg) {
        return u.installs.values().stream().filter(in -> in.offer.optString("pkgname").equals(pkg))
                .findFirst().orElse(null);
    }

    // ---- wallet ----

    private JSONObject recharge(Map<String, String> p) throws JSONException {
        User u = user(p);
        String txnAmount = get(p, "Txnamt");
        double amount = txnAmount.matches("\\d{1,9}(\\.\\d*)?|\\.\\d+") ? Double.parseDouble(txnAmount) : 0;
        require(amount > 0, "Invalid Amount");
        require(amount <= u.wallet + 1e-9, "insufficient Wallet Amount");
        String service = get(p, "Sertype");
        String type = service.equals("2") ? "2" : service.equals("3") || service.equals("4") ? "4" : "1";
        String what = "Rs. " + fmt(amount) + " on " + get(p, "Opaccno") + " (" + get(p, "Opname") + ")";
        credit(u, type, get(p, "Opname"), "", "Recharge of " + what, -amount, "Your recharge of " + what + " is done");
        return obj("result", "successfull", "wallet", fmt(u.wallet));
    }

    /** Adds amount (negative: takes it) to the wallet, with a history row and a notification. */
    private void credit(User u, String type, String appName, String image, String msg, double amount, String note)
            throws JSONException {
        u.wallet = BigDecimal.valueOf(u.wallet + amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
        String now = LocalDateTime.now().format(STAMP);
        u.history.add(obj("type", type, "app_name", appName, "image", image, "msg", msg,
                "amount", fmt(Math.abs(amount)), "created_at", now));
        u.notifications.add(obj("msg", note, "created_at", now));
    }

    private JSONObject walletHistory(Map<String, String> p) throws JSONException {
        User u = users.get(get(p, "user_id"));
        if (u == null) {
            return obj("wallet", "0", "result", "No User Found");
        }
        return obj("wallet", fmt(u.wallet), "result", u.history.isEmpty() ? "Wallet Data Not found" : "successfully",
                "wallet_history", newestFirst(u.history));
    }

    private static JSONArray newestFirst(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return new JSONArray(copy);
    }

    private JSONObject spinWheel(Map<String, String> p) throws JSONException {
        User u = user(p);
        LocalDate today = LocalDate.now();
        require(!today.equals(u.lastSpin), "You have already spun the wheel today");
        JSONArray prizes = seed.getJSONArray("spin_prizes");
        int prize = prizes.getInt(random.nextInt(prizes.length()));
        u.lastSpin = today;
        credit(u, "8", "", "", "Spin wheel prize", prize, "You won Rs. " + prize + " on the spin wheel");
        return obj("result", "successfull", "amount", String.valueOf(prize), "wallet", fmt(u.wallet));
    }

    // ---- places, contests, support ----

    private JSONArray cities(String table, String id) throws JSONException {
        JSONArray list = seed.getJSONObject(table).optJSONArray(id);
        return list == null ? new JSONArray() : list;
    }

    private JSONObject installContest(Map<String, String> p) throws JSONException {
        require(contests.containsKey(get(p, "cont_id")), "No Contest Found");
        user(p).contestsPending.add(get(p, "cont_id"));
        return obj("result", "successfull");
    }

    private JSONObject completeContest(Map<String, String> p) throws JSONException {
        String contest = get(p, "cont_id");
        require(contests.containsKey(contest), "No Contest Found");
        User u = user(p);
        u.contestsPending.remove(contest);
        return obj("result", "successfull", "massage", u.contestsEntered.add(contest)
                ? "Thank you for participant in contest your Entry has submitted"
                : "You have already participated in this contest");
    }

    private JSONObject sendSupport(Map<String, String> p) throws JSONException {
        User u = user(p);
        require(!get(p, "content").isEmpty(), "Please enter message");
        u.support.add(get(p, "content"));
        return support(u);
    }

    private JSONObject support(User u) throws JSONException {
        JSONArray rows = new JSONArray().put(obj("massage", seed.getString("support_welcome"), "content", ""));
        for (String message : u.support) {
            rows.put(obj("massage", seed.getString("support_reply"), "content", message));
        }
        return obj("result", "successfull", "support", rows);
    }

    // ---- helpers ----

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    /** The user named by the user_id param; else the answer is "No User Found". */
    private User user(Map<String, String> p) throws JSONException {
        User u = users.get(get(p, "user_id"));
        require(u != null, "No User Found");
        return u;
    }

    /** Unless ok, the answer is {"result": result}. */
    private static void require(boolean ok, String result) throws JSONException {
        if (!ok) {
            throw new Reject(obj("result", result));
        }
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A money amount as the app reads it: "15", "12.5". */
    private static String fmt(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
