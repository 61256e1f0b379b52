// Part of the stand-in for the app's backend server: a driver's account, car, review state, duty time and wallet.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

final class Driver {
    /** A wallet line: type 1 income from a fare, 2 withdrawal. */
    static final class Entry {
        final long time;
        final int type;
        final BigDecimal amount;
        final String name;

        Entry(long time, int type, BigDecimal amount, String name) {
            this.time = time;
            this.type = type;
            this.amount = amount;
            this.name = name;
        }
    }

    final String id, phone, carId;
    String password, device;
    String realname = "", nickname = "", sex = "1", age = "", avatar = "", number = "", carModel = "", carTypeId = "1", companyId = "";
    String isWork = "2", onlineDay = "", address = "", bankCard = "";
    long workSince, onlineSec;
    Double lat, lng;
    boolean infoSubmitted, finished, passed, disabled;
    String idName = "", idCard = "";
    int isVerify, agentLevel, starSum, starCount;
    final Map<Integer, String> photos = new TreeMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final List<Entry> wallet = new ArrayList<>();
    final List<JSONObject> payments = new ArrayList<>();

    Driver(String id, String phone, String password, String carId) {
        this.id = id;
        this.phone = phone;
        this.password = password;
        this.carId = carId;
    }

    /** The status LoginAct branches on: 1 may work, 2 under review, 8 papers missing, 9 disabled. */
    int loginStatus() {
        return disabled ? 9 : passed ? 1 : finished ? 2 : 8;
    }

    /** The status the home page branches on: 1 passed, 3 under review, 2 photos missing, 8 profile missing. */
    String homeStatus() {
        return passed ? "1" : finished ? "3" : infoSubmitted ? "2" : "8";
    }

    String levelStar() {
        return starCount == 0 ? "5.0" : BigDecimal.valueOf(starSum).divide(BigDecimal.valueOf(starCount), 1, RoundingMode.HALF_UP).toPlainString();
    }

    JSONObject user() {
        return Backend.o("driver_id", id, "username", phone, "nickname", nickname, "is_work", isWork, "is_verify", isVerify,
                "car_id", carId, "car_type_id", carTypeId, "avatar", avatar, "sex", sex, "status", loginStatus());
    }

    long onlineSeconds(long nowMs) {
        String today = LocalDate.now().toString();
        long startOfDay = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long done = today.equals(onlineDay) ? onlineSec : 0;
        return done + ("1".equals(isWork) ? (nowMs - Math.max(workSince, startOfDay)) / 1000 : 0);
    }

    void setWork(boolean on, long nowMs) {
        if (on == "1".equals(isWork)) {
            return;
        }
        onlineSec = onlineSeconds(nowMs);
        onlineDay = LocalDate.now().toString();
        workSince = nowMs;
        isWork = on ? "1" : "2";
    }

    BigDecimal balance() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry e : wallet) {
            sum = e.type == 1 ? sum.add(e.amount) : sum.subtract(e.amount);
        }
        return sum;
    }
}
