// Part of the stand-in for the app's backend server: start/stop, the state in memory, and the calls of people elsewhere.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-process stand-in for the taxi app's server: HTTP :80, HTTPS :443 and socket.io :6007 on 127.0.0.1.
 * Tests call {@link #start()}; the public methods below are what passengers and staff do elsewhere.
 */
public final class Backend {
    /** A 16x16 grey PNG served where the server hosts a picture of its own (QR code, logo, guide pages). */
    static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mPYQCJgGNUwqmH4agAAsmgQHxNmo0IAAAAASUVORK5CYII=");
    /** The address it listens on; the hosts file in stubs/ points the app's hosts there. */
    static final String IP = System.getProperty("backend.ip", "127.0.0.1");
    private static Backend running;

    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> passengers = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    /** session key → {driver id, device id or null} */
    final Map<String, String[]> sessions = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, String> pages = new ConcurrentHashMap<>();
    /** path → whether its last request came over HTTPS */
    final Map<String, Boolean> tls = new ConcurrentHashMap<>();
    /** path → the msg of the error its next request gets (failNext) */
    final Map<String, String> failures = new ConcurrentHashMap<>();
    final Random random = new SecureRandom();
    String[] app = {"V1.0.0", "首个版本", "1", "https://api.example/upload/driver.apk"};
    private int seq = 1000;
    private Http http;
    Sockets sockets;

    private Backend() {
        for (String name : new String[]{"logo.png", "guide_1.png", "guide_2.png", "guide_3.png", "driver.apk"}) {
            files.put(name, PLACEHOLDER);
        }
        pages.put("law", "<h3>法律条款</h3><p>司机须持有效驾驶证及营运资质，遵守交通法规，如实收费，保护乘客隐私。</p>");
        pages.put("agent", "<h3>成为代理商</h3><p>支付1元成为代理商，推荐司机注册可获得收益。</p>");
        pages.put("partner", "<h3>成为合伙人</h3><p>支付3000元成为合伙人，享受更高的推荐收益。</p>");
        pages.put("share", "<h3>邀请您成为司机</h3><p>下载司机端，注册后即可接单。</p>");
    }

    /** Starts the servers once per JVM (class loader) and returns the running instance. */
    public static synchronized Backend start() {
        if (running == null) {
            Backend b = new Backend();
            try {
                b.http = new Http(b);
                Accounts.install(b.http, b);
                Trips.install(b.http, b);
                Money.install(b.http, b);
                b.http.start();
                b.sockets = new Sockets(b);
            } catch (Exception e) {
                b.stop();
                throw new IllegalStateException("backend stand-in could not start", e);
            }
            running = b;
        }
        return running;
    }

    public void stop() {
        synchronized (Backend.class) {
            if (http != null) {
                http.stop();
            }
            if (sockets != null) {
                sockets.stop();
            }
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in: http " + IP + ":80, https :443, socket.io :6007");
        Thread.currentThread().join();
    }

    // ---- what passengers do ----

    /** A passenger orders a car; bookTime 0 means now, otherwise unix seconds. Pushed (101) to drivers at work. */
    public synchronized String placeOrder(String tel, String departure, double depLat, double depLng,
                                          String destination, double desLat, double desLng, long bookTime) {
        String userId = passengers.get(tel);
        if (userId == null) {
            passengers.put(tel, userId = next());
        }
        Order o = new Order(next(), tel, userId, departure, depLat, depLng, destination, desLat, desLng, bookTime, now());
        orders.put(o.id, o);
        for (Driver d : drivers.values()) {
            if (d.passed && "1".equals(d.isWork) && sockets.online(d.id)) {
                o.notified.add(d.id);
                String far = d.lat == null ? "" : BigDecimal.valueOf(km(d.lat, d.lng, depLat, depLng)).setScale(1, RoundingMode.HALF_UP).toPlainString();
                sockets.push(d.id, put(o.json(now()), "code", 101, "distance", far, "order_time", o.departureTime(),
                        "order_time_string", o.book ? "预约 " + time(o.bookTime, "MM月dd日 HH:mm") : "实时"));
            }
        }
        return o.id;
    }

    /** The passenger adds a tip (yuan); pushed as 102. */
    public synchronized void addTip(String orderId, int yuan) {
        Order o = order(orderId, 1, 2, 4, 12);
        o.tips = o.tips.add(BigDecimal.valueOf(yuan));
        tell(o, o("code", 102, "order_id", o.id, "driver_tips", money(o.tips)));
    }

    /** The passenger cancels before boarding; pushed as 1001. */
    public synchronized void cancelOrder(String orderId) {
        Order o = order(orderId, 1, 2, 4, 12);
        tell(o, o("code", 1001, "order_id", o.id));
        if (!o.driverId.isEmpty()) {
            message(drivers.get(o.driverId), "乘客取消了订单：" + o.departure + " - " + o.destination);
        }
        o.status = 0;
    }

    /** The passenger of a taken booking asks to start now; pushed as 116, answered by start_now. */
    public synchronized void askStartNow(String orderId) {
        Order o = order(orderId, 12);
        o.startAsked = true;
        sockets.push(o.driverId, o("code", 116, "order", o.json(now())));
    }

    /** The passenger pays a billed fare. */
    public synchronized void payOrder(String orderId) {
        Order o = order(orderId, 5);
        o.status = o.star > 0 ? 7 : 6;
    }

    /** The passenger rates the driver (1-5 stars) after the bill; the driver's level follows. */
    public synchronized void rateDriver(String orderId, int star) {
        Order o = order(orderId, 5, 6, 7);
        if (o.driverRated || star < 1 || star > 5) {
            throw new IllegalStateException("cannot rate order " + orderId);
        }
        o.driverRated = true;
        Driver d = drivers.get(o.driverId);
        d.starSum += star;
        d.starCount++;
    }

    // ---- what phones receive and staff do ----
    /** The order's status as the server holds it (see Order.status). */
    public synchronized int orderStatus(String orderId) {
        return orders.get(orderId).status;
    }

    /** The driver's last position sent by the phone {lat, lng}, or null (the dispatch map staff watch). */
    public synchronized double[] position(String phone) {
        Driver d = driver(phone);
        return d.lat == null ? null : new double[]{d.lat, d.lng};
    }

    /** Whether the driver's push channel (socket.io) has logged in. */
    public synchronized boolean pushOnline(String phone) {
        return sockets.online(driver(phone).id);
    }


    /** Staff sign a driver up whose papers have passed review (the account a test starts from). */
    public synchronized void addDriver(String phone, String password) {
        Driver d = new Driver(next(), phone, password, next());
        d.realname = d.nickname = "司机" + phone.substring(phone.length() - 4);
        d.number = "京A" + phone.substring(phone.length() - 5);
        d.infoSubmitted = d.finished = d.passed = true;
        drivers.put(d.id, d);
    }

    /** A driver who signed up elsewhere, not yet passed: papers sent (login status 2) or still missing (8). */
    public synchronized void addApplicant(String phone, String password, boolean papersSent) {
        addDriver(phone, password);
        Driver d = byPhone(phone);
        d.finished = papersSent;
        d.passed = false;
    }

    /** Staff disable an account; its login answers status 9. */
    public synchronized void disable(String phone) {
        driver(phone).disabled = true;
    }

    /** Whether the last request on the path (e.g. "/common/login/driver_login") came over HTTPS. */
    public boolean overTls(String path) {
        return Boolean.TRUE.equals(tls.get(path));
    }

    /** The last SMS code sent to the phone for the purpose (3 register, 4 password, 6 device), or null. */
    public synchronized String lastSms(String phone, int smsType) {
        Sms s = sms.get(phone + "/" + smsType);
        return s == null ? null : s.code;
    }

    /** Staff decide a pending identity check and/or a pending account review. */
    public synchronized void review(String phone, boolean pass) {
        Driver d = driver(phone);
        boolean any = false;
        if (d.isVerify == 2) {
            d.isVerify = pass ? 1 : 4;
            any = true;
        }
        if (d.finished && !d.passed) {
            d.passed = pass;
            d.finished = pass;
            any = true;
        }
        if (!any) {
            throw new IllegalStateException("nothing to review for " + phone);
        }
        message(d, pass ? "您的资料已审核通过" : "您的资料审核未通过，请重新提交");
    }

    /** Staff answer the driver's latest unanswered feedback. */
    public synchronized void replyFeedback(String phone, String reply) {
        Driver d = driver(phone);
        for (int i = d.feedback.size() - 1; i >= 0; i--) {
            Feedback f = d.feedback.get(i);
            if (f.reply.isEmpty()) {
                f.reply = reply;
                f.replyTime = now();
                message(d, "客服回复了您的意见：" + reply);
                return;
            }
        }
        throw new IllegalStateException("no open feedback from " + phone);
    }

    /** Staff send a notice to the driver's message centre. */
    public synchronized void sendMessage(String phone, String content) {
        message(driver(phone), content);
    }

    /** The app version on offer; status 1 advised, 2 forced, 9 blocked. */
    public synchronized void setAppVersion(String ver, String content, int status, String url) {
        app = new String[]{ver, content, String.valueOf(status), url};
    }

    /** The server's next answer on the path (e.g. "/driver/system/app_update") is an error: code 1, the msg and no data. */
    public void failNext(String path, String msg) {
        failures.put(path, msg);
    }

    /** Marks the driver's latest agent payment as paid (payments otherwise stay unpaid). */
    public synchronized void markProxyPaid(String phone) {
        Driver d = driver(phone);
        for (int i = d.payments.size() - 1; i >= 0; i--) {
            JSONObject p = d.payments.get(i);
            if (!p.optBoolean("paid")) {
                put(p, "paid", true);
                d.agentLevel = Math.max(d.agentLevel, p.optInt("order_type"));
                return;
            }
        }
        throw new IllegalStateException("no unpaid payment for " + phone);
    }

    // ---- shared helpers ----

    String next() {
        return String.valueOf(++seq);
    }

    Driver byPhone(String phone) {
        for (Driver d : drivers.values()) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    private Driver driver(String phone) {
        Driver d = byPhone(phone);
        if (d == null) {
            throw new IllegalArgumentException("no driver " + phone);
        }
        return d;
    }

    private Order order(String id, int... states) {
        Order o = orders.get(id);
        if (o == null || !o.in(states)) {
            throw new IllegalStateException("order " + id + " is missing or in status " + (o == null ? "-" : o.status));
        }
        return o;
    }

    /** Pushes to the driver of the order, or to every driver it was offered to while nobody has it. */
    void tell(Order o, JSONObject msg) {
        List<String> to = new ArrayList<>(o.notified);
        if (!o.driverId.isEmpty()) {
            to = java.util.Collections.singletonList(o.driverId);
        }
        for (String id : to) {
            sockets.push(id, msg);
        }
    }

    void message(Driver d, String content) {
        d.messages.add(new Message(now(), content));
    }

    void sendSms(String phone, int type) {
        sms.put(phone + "/" + type, new Sms(String.format("%06d", random.nextInt(1000000)), System.currentTimeMillis()));
    }

    void checkSms(String phone, int type, String code, boolean use) {
        Sms s = sms.get(phone + "/" + type);
        if (s == null || !s.valid(code, System.currentTimeMillis())) {
            throw new Fail("验证码错误或已过期");
        }
        if (use) {
            sms.remove(phone + "/" + type);
        }
    }

    /** The newest live session among the cookies sent. */
    Driver sessionDriver(List<String> keys) {
        for (int i = keys.size() - 1; i >= 0; i--) {
            String[] s = sessions.get(keys.get(i));
            if (s != null) {
                return drivers.get(s[0]);
            }
        }
        return null;
    }

    /**
     * Opens a session. A login ends the driver's sessions on another device (their sockets get code 100) and
     * binds the ones opened at registration to this device. The JDK client lists Set-Cookie headers in reverse,
     * so session_id is sent first to be stored second (SocketService reads the key at offset 12 of the 2nd).
     */
    void openSession(Req q, Driver d, String device) {
        for (Iterator<Map.Entry<String, String[]>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String[]> e = it.next();
            if (!e.getValue()[0].equals(d.id) || device == null) {
                continue;
            }
            if (e.getValue()[1] == null) {
                e.getValue()[1] = device;
            } else if (!e.getValue()[1].equals(device)) {
                sockets.kick(e.getKey());
                it.remove();
            }
        }
        String key = new java.math.BigInteger(130, random).toString(32);
        sessions.put(key, new String[]{d.id, device});
        q.setCookies.add("session_id=" + key + "; Path=/");
        q.setCookies.add("driver_id=" + d.id + "; Path=/");
    }

    void closeSessions(Driver d) {
        sessions.values().removeIf(s -> s[0].equals(d.id));
    }

    /** Stores an upload and gives its protocol-relative URL (the app prefixes "http:"). */
    String saveFile(String name, byte[] data) {
        files.put(name, data);
        return "//api.example/upload/" + name;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JSONObject o(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
