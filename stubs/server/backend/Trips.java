// Part of the stand-in for the app's backend server: duty, positions, taking orders, the trip steps, fares, rating and order lists.
package backend;

import static backend.Backend.now;
import static backend.Backend.o;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Trips {
    static final String[][] LABELS = {{}, {"态度恶劣", "迟到很久", "言语粗鲁"}, {"迟到", "不礼貌"}, {"一般", "沟通不畅"},
            {"准时", "礼貌"}, {"非常准时", "热情友好", "文明乘车"}};
    static final String[] CANCEL_REASONS = {"乘客迟迟未到", "联系不上乘客", "乘客要求取消", "车辆故障"};

    private Trips() {
    }

    static void install(Http h, Backend b) {
        h.auth("/driver/user/myorder/main", q -> {
            JSONArray current = new JSONArray();
            for (Order o : mine(b, q)) {
                if (o.in(2, 3, 4, 5, 11, 12)) {
                    current.put(o.json(now()));
                }
            }
            return o("order_count", done(b, q.d, true), "online_time", q.d.onlineSeconds(System.currentTimeMillis()),
                    "status", q.d.homeStatus(), "car_type_id", q.d.carTypeId, "level_star", q.d.levelStar(),
                    "order_total", done(b, q.d, false), "orders", current);
        });
        h.auth("/driver/user/account/is_work", q -> {
            int work = q.num("is_work", 0);
            if (work != 1 && work != 2) {
                throw new Fail("参数is_work有误");
            }
            if (work == 1 && !q.d.passed) {
                throw new Fail("账号尚未通过审核，暂不能接单");
            }
            q.d.setWork(work == 1, System.currentTimeMillis());
            q.msg = work == 1 ? "已上班，开始接单" : "已下班";
            return o("is_work", q.d.isWork);
        });
        h.auth("/driver/user/account/location", q -> {
            q.d.lat = q.dbl("latitude");
            q.d.lng = q.dbl("longitude");
            q.d.address = q.p("address");
            for (Order o : mine(b, q)) {
                if (o.status == 3) {
                    o.moved(q.d.lat, q.d.lng);
                }
            }
            return null;
        });
        h.auth("/driver/user/account/order_confirm", q -> {
            Accounts.mine(q);
            Order o = b.orders.get(q.p("order_id"));
            if (o == null) {
                throw new Fail("订单不存在");
            }
            if (!q.d.passed || !"1".equals(q.d.isWork)) {
                throw new Fail("请先上班再接单");
            }
            if (o.status != 1) {
                throw new Fail(o.status == 0 ? "乘客已取消订单" : "订单已经被抢走了");
            }
            o.driverId = q.d.id;
            o.status = o.book ? 12 : 2;
            for (String other : o.notified) {
                if (!other.equals(q.d.id)) {
                    b.sockets.push(other, o("code", 104, "order_id", o.id));
                }
            }
            q.msg = "抢单成功";
            return o.json(now());
        });
        step(h, b, "/driver/user/account/came", 2, 4, "已到达乘客起点");
        step(h, b, "/driver/user/account/shuttle_guests", 4, 3, "乘客已上车");
        step(h, b, "/driver/user/account/arrival", 3, 11, "已到达目的地");
        step(h, b, "/driver/user/account/start_book_order", 12, 2, "预约单已开始");
        h.auth("/driver/express/orders/start_now", q -> {
            Order o = own(b, q, 12);
            if (!o.startAsked) {
                throw new Fail("乘客没有提前出发的请求");
            }
            o.startAsked = false;
            boolean agree = q.num("confirm", 0) == 1;
            if (agree) {
                o.status = 2;
            }
            q.msg = agree ? "已同意提前出发，请前往乘客起点" : "已拒绝提前出发";
            return o("status", o.status);
        });
        h.auth("/driver/express/orders/cancel", q -> {
            Order o = own(b, q, 2, 4, 12);
            List<String> ids = Arrays.asList(q.p("label_ids").split(","));
            for (String id : ids) {
                if (!id.matches("\\d+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > CANCEL_REASONS.length) {
                    throw new Fail("请选择取消原因");
                }
            }
            o.cancelLabels = q.p("label_ids");
            o.status = 8;
            q.msg = "订单已取消";
            return null;
        });
        h.auth("/driver/user/myorder/current_order", q -> {
            for (Order o : mine(b, q)) {
                if (o.status == 3) {
                    return o("order_id", o.id, "order_amount", Backend.money(o.total(now())),
                            "distance", o.distance().toPlainString(), "time", o.minutes(now()));
                }
            }
            throw new Fail("没有行程中的订单");
        });
        h.auth("/driver/express/orders/walking_location", q -> {
            JSONArray points = new JSONArray();
            for (double[] p : own(b, q, 0, 2, 3, 4, 5, 6, 7, 8, 11, 12).track) {
                points.put(o("latitude", p[0], "longitude", p[1]));
            }
            return points;
        });
        h.auth("/driver/express/orders/fee_detail", q -> own(b, q, 3, 11, 5, 6, 7).fee(now()));
        h.auth("/driver/express/orders/fee_confirm", q -> {
            Order o = own(b, q, 11);
            int extra = q.num("extra_fee", 0);
            if (extra < 0) {
                throw new Fail("附加费不能为负");
            }
            o.extra = BigDecimal.valueOf(extra);
            o.remark = q.p("remark");
            o.status = 5;
            o.confirmed = now();
            BigDecimal total = o.total(o.confirmed);
            q.d.wallet.add(new Driver.Entry(o.confirmed, 1, total, o.nickname()));
            b.message(q.d, "订单收入" + Backend.money(total) + "元已入账");
            q.msg = "账单已确认";
            return o("order_id", o.id, "total_amount", Backend.money(total));
        });
        h.auth("/driver/user/myorder/order_detail", q -> {
            Order o = own(b, q, 0, 2, 3, 4, 5, 6, 7, 8, 11, 12);
            return o("order", o.json(now()), "assessment", o.assessment());
        });
        h.auth("/driver/user/myorder", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Order o : mine(b, q)) {
                if (!o.deleted) {
                    rows.add(0, o.json(now()));
                }
            }
            return page(rows, q.num("page", 1), q.num("page_count", 10), "rows");
        });
        h.auth("/driver/user/myorder/order_del", q -> {
            List<Order> chosen = new ArrayList<>();
            for (String id : q.need("order_ids", "请选择要删除的订单").split(",")) {
                Order o = b.orders.get(id.trim());
                if (o == null || !o.driverId.equals(q.d.id) || o.deleted) {
                    throw new Fail("订单不存在");
                }
                if (!o.in(0, 5, 6, 7, 8)) {
                    throw new Fail("进行中的订单不能删除");
                }
                chosen.add(o);
            }
            for (Order o : chosen) {
                o.deleted = true;
            }
            q.msg = "删除成功";
            return null;
        });
        h.open("/driver/system/labels", q -> {
            if (q.num("label_type", 0) != 1) {
                throw new Fail("参数label_type有误");
            }
            JSONObject all = new JSONObject();
            for (int star = 1; star < LABELS.length; star++) {
                JSONArray names = new JSONArray();
                for (String name : LABELS[star]) {
                    names.put(o("name", name));
                }
                Backend.put(all, String.valueOf(star), names);
            }
            return all;
        });
        h.open("/driver/system/cancel_order_labels", q -> {
            JSONArray reasons = new JSONArray();
            for (int i = 0; i < CANCEL_REASONS.length; i++) {
                reasons.put(o("id", String.valueOf(i + 1), "name", CANCEL_REASONS[i]));
            }
            q.msg = "请选择取消原因";
            return reasons;
        });
        h.auth("/driver/user/myorder/assessment", q -> {
            Accounts.mine(q);
            Order o = own(b, q, 5, 6);
            int star = q.num("star", 0);
            if (star < 1 || star > 5) {
                throw new Fail("请选择星级");
            }
            if (!o.userId.equals(q.p("user_id"))) {
                throw new Fail("乘客信息不符");
            }
            if (o.star > 0) {
                throw new Fail("该订单已评价");
            }
            if (q.p("content").length() > 200) {
                throw new Fail("评价内容不能超过200字");
            }
            if (!Arrays.asList(LABELS[star]).containsAll(q.all("labels[]"))) {
                throw new Fail("评价标签有误");
            }
            o.star = star;
            o.labels.addAll(q.all("labels[]"));
            o.comment = q.p("content");
            o.isPrivate = q.num("is_private", 0);
            o.status = o.status == 6 ? 7 : o.status;
            q.msg = "评价成功";
            return null;
        });
    }

    /** A trip step: the driver's own order moves from one status to the next. */
    private static void step(Http h, Backend b, String path, int from, int to, String done) {
        h.auth(path, q -> {
            Order o = own(b, q, from);
            long now = now();
            if (from == 12 && Instant.ofEpochSecond(o.bookTime).atZone(ZoneId.systemDefault()).toLocalDate().isAfter(LocalDate.now())) {
                throw new Fail("未到预约日期");
            }
            if (to == 3) {
                o.pickup = now;
                o.moved(q.d.lat == null ? o.depLat : q.d.lat, q.d.lat == null ? o.depLng : q.d.lng);
            } else if (to == 11) {
                o.arrived(now);
            }
            o.status = to;
            q.msg = done;
            return o("order_id", o.id, "status", to);
        });
    }

    private static List<Order> mine(Backend b, Req q) {
        List<Order> list = new ArrayList<>();
        for (Order o : b.orders.values()) {
            if (o.driverId.equals(q.d.id)) {
                list.add(o);
            }
        }
        return list;
    }

    private static Order own(Backend b, Req q, int... states) {
        Order o = b.orders.get(q.need("order_id", "缺少订单号"));
        if (o == null || !o.driverId.equals(q.d.id)) {
            throw new Fail("订单不存在");
        }
        if (!o.in(states)) {
            throw new Fail("订单状态不允许此操作");
        }
        return o;
    }

    /** Billed orders of the driver, today's only or all. */
    static int done(Backend b, Driver d, boolean today) {
        int n = 0;
        for (Order o : b.orders.values()) {
            if (o.driverId.equals(d.id) && o.in(5, 6, 7)
                    && (!today || Backend.time(o.confirmed, "yyyyMMdd").equals(Backend.time(now(), "yyyyMMdd")))) {
                n++;
            }
        }
        return n;
    }

    /** A page of rows; the data holds only the list and plain tokens (the app re-parses it from Map.toString). */
    static JSONObject page(List<JSONObject> rows, int page, int size, String key) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(size, 1)), to = Math.min(rows.size(), from + Math.max(size, 1));
        return o("has_more", to < rows.size(), key, new JSONArray(from < to ? rows.subList(from, to) : new ArrayList<JSONObject>()));
    }
}
