// Part of the stand-in for the app's backend server: a passenger's order, its trip and its fare.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Order {
    static final BigDecimal START = new BigDecimal("8"), PER_KM = new BigDecimal("2"), PER_MIN = new BigDecimal("0.5");

    final String id, tel, userId, departure, destination;
    final double depLat, depLng, desLat, desLng;
    final boolean book;
    final long created, bookTime;
    final int orderType = 1, seats = 1;
    /** 1 waiting, 2 taken, 4 at pickup, 3 on board, 11 arrived, 5 billed, 6 paid, 7 rated, 12 booking waiting, 0/8 cancelled. */
    int status = 1;
    String driverId = "", remark = "", comment = "", cancelLabels = "";
    BigDecimal tips = BigDecimal.ZERO, extra = BigDecimal.ZERO;
    long pickup, arrive, confirmed;
    double trackKm, km;
    int minutes, star, isPrivate;
    boolean startAsked, deleted, driverRated;
    final List<double[]> track = new ArrayList<>();
    final List<String> labels = new ArrayList<>();
    final Set<String> notified = new HashSet<>();

    Order(String id, String tel, String userId, String departure, double depLat, double depLng,
          String destination, double desLat, double desLng, long bookTime, long created) {
        this.id = id;
        this.tel = tel;
        this.userId = userId;
        this.departure = departure;
        this.depLat = depLat;
        this.depLng = depLng;
        this.destination = destination;
        this.desLat = desLat;
        this.desLng = desLng;
        this.book = bookTime > 0;
        this.bookTime = bookTime;
        this.created = created;
    }

    long departureTime() {
        return book ? bookTime : created;
    }

    String nickname() {
        return "乘客" + tel.substring(Math.max(0, tel.length() - 4));
    }

    boolean in(int... states) {
        for (int s : states) {
            if (s == status) {
                return true;
            }
        }
        return false;
    }

    /** A position of the driver while the passenger is on board lengthens the trip. */
    void moved(double lat, double lng) {
        if (!track.isEmpty()) {
            double[] last = track.get(track.size() - 1);
            trackKm += Backend.km(last[0], last[1], lat, lng);
        }
        track.add(new double[]{lat, lng});
    }

    void arrived(long now) {
        arrive = now;
        km = trackKm > 0 ? trackKm : Backend.km(depLat, depLng, desLat, desLng);
        minutes = (int) Math.max(1, (now - pickup + 59) / 60);
    }

    BigDecimal distance() {
        return BigDecimal.valueOf(status == 3 ? trackKm : km).setScale(1, RoundingMode.HALF_UP);
    }

    int minutes(long now) {
        return status == 3 ? (int) ((now - pickup + 59) / 60) : minutes;
    }

    BigDecimal total(long now) {
        return START.add(PER_KM.multiply(distance())).add(PER_MIN.multiply(BigDecimal.valueOf(minutes(now)))).add(extra).add(tips);
    }

    JSONObject json(long now) {
        return Backend.o("id", id, "order_id", id, "status", status, "is_book", book ? 1 : 0, "order_type", orderType,
                "departure_time", departureTime(), "book_time", book ? bookTime : 0, "departure", departure, "destination", destination,
                "dep_latitude", depLat, "dep_longitude", depLng, "des_latitude", desLat, "des_longitude", desLng,
                "user_id", userId, "u_nickname", nickname(), "u_avatar", "", "tel", tel, "seat_num", seats,
                "driver_tips", Backend.money(tips), "order_amount", in(3, 11, 5, 6, 7) ? Backend.money(total(now)) : "0");
    }

    JSONObject fee(long now) {
        String dist = distance().toPlainString(), min = String.valueOf(minutes(now));
        return Backend.o("order_id", id, "order_type", orderType, "avatar", "", "nickname", nickname(), "tel", tel, "sex", "",
                "total_amount", Backend.money(total(now)), "starting_fee", Backend.money(START),
                "total_distance", dist, "mileage_num", dist, "mileage_fee", Backend.money(PER_KM.multiply(distance())),
                "total_time", min, "timer_num", min, "timer_fee", Backend.money(PER_MIN.multiply(BigDecimal.valueOf(minutes(now)))),
                "other_fee", Backend.money(extra), "extra_fee", Backend.money(extra), "driver_tips", Backend.money(tips), "remark", remark);
    }

    JSONObject assessment() {
        return star == 0 ? new JSONObject() : Backend.o("star", star, "label", new JSONArray(labels), "content", comment, "is_private", isPrivate);
    }
}
