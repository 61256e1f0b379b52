// Part of the stand-in for the app's backend server: wallet, income, withdrawals, profile, ranking, messages, feedback, info pages, sharing and agent payments.
package backend;

import static backend.Backend.now;
import static backend.Backend.o;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Money {
    private Money() {
    }

    static void install(Http h, Backend b) {
        h.auth("/driver/user/wallet", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Driver.Entry e : q.d.wallet) {
                rows.add(0, o("date", e.time, "record_type", String.valueOf(e.type), "amount", Backend.money(e.amount)));
            }
            return o("withdraw_amount", Backend.money(q.d.balance()), "finance", Trips.page(rows, q.num("page", 1), 10, "rows"));
        });
        h.auth("/driver/user/wallet/get_bank_info", q -> q.d.isVerify == 1
                ? o("pay_bank_name", q.d.idName, "pay_bank_account", q.d.bankCard)
                : o("pay_bank_name", "请先实名认证", "pay_bank_account", ""));
        h.auth("/driver/user/wallet/withdraw", q -> {
            if (q.d.isVerify != 1) {
                throw new Fail("请先实名认证");
            }
            if (!q.p("pay_bank_name").equals(q.d.idName)) {
                throw new Fail("开户名须与实名认证姓名一致");
            }
            String card = q.p("pay_bank_account");
            if (!card.matches("\\d{16,22}")) {
                throw new Fail("请输入正确的银行卡号");
            }
            BigDecimal price;
            try {
                price = new BigDecimal(q.p("price"));
            } catch (NumberFormatException e) {
                throw new Fail("请输入正确的提现金额");
            }
            if (price.signum() <= 0 || price.scale() > 2) {
                throw new Fail("请输入正确的提现金额");
            }
            if (price.compareTo(q.d.balance()) > 0) {
                throw new Fail("可提现余额不足");
            }
            q.d.bankCard = card;
            q.d.wallet.add(new Driver.Entry(now(), 2, price, "提现"));
            b.message(q.d, "提现申请已提交：" + Backend.money(price) + "元");
            q.msg = "提现申请已提交，预计1-3个工作日到账";
            return o("withdraw_amount", Backend.money(q.d.balance()));
        });
        h.open("/driver/user/wallet/wallet_tips", q -> o("html", "<p>收入在账单确认后计入钱包，可随时申请提现。</p><p>提现需先实名认证，开户名须与认证姓名一致。</p>"));
        h.auth("/driver/user/account/my", q -> o("nickname", q.d.nickname, "avatar", q.d.avatar, "level_star", q.d.levelStar(),
                "count_finish", Trips.done(b, q.d, false), "is_work", q.d.isWork, "sex", q.d.sex, "age", q.d.age));
        h.auth("/driver/user/account/my_information", q -> o("avatar", q.d.avatar, "sex", q.d.sex, "nickname", q.d.nickname,
                "tel", q.d.phone, "number", q.d.number, "is_verify", q.d.isVerify));
        h.auth("/driver/user/account/edit_information", q -> {
            String nickname = q.p("nickname"), sex = q.p("sex"), age = q.p("age"), number = q.p("number");
            if (nickname.isEmpty() && sex.isEmpty() && age.isEmpty() && number.isEmpty()) {
                throw new Fail("请输入修改内容");
            }
            if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1") || nickname.length() > 20) {
                throw new Fail("资料格式有误");
            }
            q.d.nickname = nickname.isEmpty() ? q.d.nickname : nickname;
            q.d.sex = sex.isEmpty() ? q.d.sex : sex;
            q.d.age = age.isEmpty() ? q.d.age : age;
            q.d.number = number.isEmpty() ? q.d.number : number;
            q.msg = "修改成功";
            return null;
        });
        h.auth("/driver/user/account/my_ranking", q -> {
            List<Driver> ranked = new ArrayList<>(b.drivers.values());
            ranked.sort((x, y) -> Trips.done(b, y, false) - Trips.done(b, x, false));
            JSONArray list = new JSONArray();
            for (Driver d : ranked.subList(0, Math.min(10, ranked.size()))) {
                list.put(o("realname", d.nickname, "order_count", Trips.done(b, d, false), "level_star", d.levelStar(), "avatar", d.avatar));
            }
            return o("rank_number", ranked.indexOf(q.d) + 1, "level_star", q.d.levelStar(), "count_order", Trips.done(b, q.d, false), "rank_list", list);
        });
        h.auth("/driver/user/account/message", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Message m : q.d.messages) {
                rows.add(0, o("send_date", m.time, "content", m.content));
            }
            return Trips.page(rows, q.num("page", 1), q.num("page_count", 10), "rows");
        });
        h.auth("/driver/user/account/suggestion", q -> {
            String content = q.need("content", "请输入您宝贵的意见");
            if (content.length() > 500) {
                throw new Fail("意见内容不能超过500字");
            }
            q.d.feedback.add(new Feedback(now(), content));
            q.msg = "感谢您的宝贵意见";
            return null;
        });
        h.auth("/driver/user/account/suggestion_list", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Feedback f : q.d.feedback) {
                rows.add(0, o("content", f.content, "date", String.valueOf(f.time), "reply", f.reply,
                        "reply_date", f.reply.isEmpty() ? "" : String.valueOf(f.replyTime)));
            }
            return Trips.page(rows, q.num("page", 1), 10, "rows").getJSONArray("rows");
        });
        h.open("/driver/user/account/company", q -> o("tel", "400-000-0000", "email", "service@api.example",
                "website", "http://api.example", "address", "示例市示例路1号"));
        h.open("/driver/user/account/law", q -> b.pages.get("law"));
        h.open("/driver/user/account/driver_helper", q -> new JSONArray().put("//api.example/upload/guide_1.png")
                .put("//api.example/upload/guide_2.png").put("//api.example/upload/guide_3.png"));
        h.open("/driver/system/app_update", q -> o("ver", b.app[0], "content", b.app[1], "status", b.app[2], "url", b.app[3]));
        h.auth("/driver/user/account/share", q -> {
            b.files.put("qr_" + q.d.id + ".png", Backend.PLACEHOLDER);
            return o("qrcode", "//api.example/upload/qr_" + q.d.id + ".png", "title", "邀请您成为司机",
                    "url", "http://api.example/page/share?driver=" + q.d.id, "content", q.d.nickname + "邀请您加入，注册后即可接单",
                    "logo_img", "//api.example/upload/logo.png");
        });
        for (String n : new String[]{"1", "2"}) {
            h.auth("/driver/user/account/share_proxy/" + n, q -> o("title", "邀请您成为司机", "url", "http://api.example/page/share?driver=" + q.d.id + "&t=" + n,
                    "img", "//api.example/upload/logo.png", "content", q.d.nickname + "邀请您加入", "agent_level", q.d.agentLevel,
                    "user_url", "//api.example/page/agent", "partner_url", "//api.example/page/partner"));
        }
        h.auth("/driver/user/account/my_income", q -> {
            BigDecimal all = BigDecimal.ZERO, month = BigDecimal.ZERO;
            List<JSONObject> rows = new ArrayList<>();
            for (Driver.Entry e : q.d.wallet) {
                if (e.type == 1) {
                    all = all.add(e.amount);
                    month = Backend.time(e.time, "yyyyMM").equals(Backend.time(now(), "yyyyMM")) ? month.add(e.amount) : month;
                    rows.add(0, o("time", String.valueOf(e.time), "realname", e.name, "amount", Backend.money(e.amount)));
                }
            }
            int page = Math.max(1, q.num("page", 1));
            JSONObject p = Trips.page(rows, page, 10, "lists");
            return o("income", o("income_amount", Backend.money(all), "recommend_num", String.valueOf(rows.size()), "this_month_amount", Backend.money(month)),
                    "lists", p.getJSONArray("lists"), "next_page", p.getBoolean("has_more") ? page + 1 : 0);
        });
        h.auth("/driver/pay/proxy", q -> {
            int type = q.num("order_type", 0), pay = q.num("pay_type", 0);
            if (type != 1 && type != 2 || pay != 1 && pay != 2) {
                throw new Fail("参数有误");
            }
            if (q.d.agentLevel >= type) {
                throw new Fail("您已是" + (q.d.agentLevel == 2 ? "合伙人" : "代理商"));
            }
            String no = "P" + now() + b.next(), amount = type == 1 ? "1" : "3000";
            q.d.payments.add(o("no", no, "order_type", type, "pay_type", pay, "amount", amount, "paid", false));
            q.msg = "订单已创建";
            return o("order_no", no, "alipay", "out_trade_no=\"" + no + "\"&subject=\"" + (type == 1 ? "代理商" : "合伙人") + "\"&total_fee=\"" + amount + "\"",
                    "wxpay", o("appid", "", "partnerid", "", "package", "Sign=WXPay", "noncestr", Long.toHexString(b.random.nextLong()),
                            "prepayid", no, "timestamp", String.valueOf(now()), "sign", ""));
        });
    }
}
