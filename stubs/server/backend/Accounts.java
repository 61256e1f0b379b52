// Part of the stand-in for the app's backend server: SMS codes, registration, login and devices, passwords, uploads, identity, OCR.
package backend;

import static backend.Backend.o;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {
    private Accounts() {
    }

    static void install(Http h, Backend b) {
        h.open("/common/login/get_sms_code", q -> {
            String phone = phone(q);
            int type = q.num("sms_type", 0);
            if (type != 3 && type != 4 && type != 6) {
                throw new Fail("短信类型有误");
            }
            if (type == 3 && b.byPhone(phone) != null) {
                throw new Fail("该手机号已注册，请直接登录");
            }
            if (type != 3 && b.byPhone(phone) == null) {
                throw new Fail("该手机号尚未注册");
            }
            b.sendSms(phone, type);
            q.msg = "验证码已发送";
            return null;
        });
        h.open("/common/login/chk_sms_code", q -> {
            b.checkSms(phone(q), q.num("sms_type", 0), q.p("sms_code"), false);
            q.msg = "验证成功";
            return null;
        });
        h.open("/common/register/driver_register", q -> {
            String phone = phone(q), password = password(q, "password");
            if (b.byPhone(phone) != null) {
                throw new Fail("该手机号已注册，请直接登录");
            }
            String realname = q.need("realname", "请输入姓名"), number = q.need("number", "请输入车牌号");
            int type = q.num("work_mode", 0);
            if (type < 1 || type > 4) {
                throw new Fail("请选择车辆类型");
            }
            b.checkSms(phone, 3, q.p("phone_code"), true);
            Driver d = new Driver(b.next(), phone, password, b.next());
            d.realname = realname;
            d.nickname = realname;
            d.sex = sex(q);
            d.number = number;
            d.carModel = q.p("car_model");
            d.companyId = q.p("car_company_id");
            d.carTypeId = String.valueOf(type);
            b.drivers.put(d.id, d);
            b.openSession(q, d, null);
            q.msg = "注册成功";
            return o("driver_id", d.id, "car_id", d.carId, "car_type_id", d.carTypeId, "status", d.loginStatus());
        });
        h.open("/common/register/get_company_list", q -> new JSONArray(Arrays.asList(
                o("id", "1", "name", "城市出租汽车公司"), o("id", "2", "name", "快捷汽车服务公司"), o("id", "3", "name", "旅游客运公司"))));
        h.open("/common/login/driver_login", q -> {
            Driver d = b.byPhone(phone(q));
            if (d == null || !d.password.equals(q.p("password"))) {
                throw new Fail("账号或密码错误");
            }
            String device = q.p("device_id");
            if (d.device != null && !d.device.equals(device)) {
                throw new Fail(1, "账号在其他设备已经登录，请验证手机号", o("data", "device_false"));
            }
            d.device = device;
            b.openSession(q, d, device);
            q.msg = "登录成功";
            return d.user();
        });
        h.open("/common/login/driver_forget_pwd", q -> {
            Driver d = registered(b, q);
            String password = password(q, "password");
            b.checkSms(d.phone, 4, q.p("sms_code"), true);
            d.password = password;
            q.msg = "密码修改成功";
            return null;
        });
        h.open("/common/login/driver_reset_device", q -> {
            Driver d = registered(b, q);
            b.checkSms(d.phone, 6, q.p("sms_code"), true);
            d.device = null;
            q.msg = "验证成功，请重新登录";
            return null;
        });
        h.auth("/common/login/driver_reset_pwd", q -> {
            if (!q.d.password.equals(q.p("old_password"))) {
                throw new Fail("原密码错误");
            }
            String password = password(q, "password");
            if (!password.equals(q.p("password2"))) {
                throw new Fail("两次输入的密码不一致");
            }
            q.d.password = password;
            q.msg = "密码修改成功";
            return null;
        });
        // A phone whose session was replaced by a login elsewhere (code 100) may still log out.
        h.open("/common/login/driver_logout", q -> {
            if (q.d != null) {
                q.d.setWork(false, System.currentTimeMillis());
                b.closeSessions(q.d);
            }
            q.msg = "已退出登录";
            return null;
        });
        h.auth("/common/register/driver_info_submit", q -> {
            String realname = q.need("realname", "请输入姓名"), number = q.need("number", "请输入车牌号");
            int type = q.num("car_type_id", 0);
            if (type < 1 || type > 3) {
                throw new Fail("请选择车辆类型");
            }
            q.d.realname = realname;
            q.d.nickname = q.d.nickname.isEmpty() || q.d.nickname.equals("driver") ? realname : q.d.nickname;
            q.d.sex = sex(q);
            q.d.number = number;
            q.d.carTypeId = String.valueOf(type);
            q.d.infoSubmitted = true;
            q.msg = "提交成功";
            return null;
        });
        h.auth("/user/system/upload_img", q -> {
            mine(q);
            byte[] data = q.files.get("upfile");
            int type = q.num("img_type", 0);
            if (data == null || data.length == 0) {
                throw new Fail("请选择图片");
            }
            if (type < 2 || type > 8) {
                throw new Fail("图片类型有误");
            }
            String file = String.valueOf(q.fileNames.get("upfile")), ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg";
            String url = b.saveFile("d" + q.d.id + "_" + type + "_" + b.next() + ext.toLowerCase(), data);
            if (type == 2) {
                q.d.avatar = url;
            } else {
                q.d.photos.put(type, url);
            }
            q.msg = "上传成功";
            return o("img_url", url);
        });
        h.auth("/common/register/finish", q -> {
            mine(q);
            if (q.d.passed || q.d.finished) {
                throw new Fail(q.d.passed ? "资料已审核通过" : "资料已提交，请等待审核");
            }
            if (!q.d.photos.keySet().containsAll(Arrays.asList(4, 5, 7, 8))) {
                throw new Fail("请上传完整的证件照片");
            }
            q.d.finished = true;
            q.msg = "资料已提交，请等待审核";
            return null;
        });
        h.auth("/driver/user/account/driver_verify", q -> {
            String name = q.need("realname", "请输入真实姓名"), card = q.p("id_card");
            if (!card.matches("\\d{17}[\\dXx]|\\d{15}")) {
                throw new Fail("请输入正确的身份证号");
            }
            if (q.d.isVerify == 1) {
                throw new Fail("已通过实名认证");
            }
            q.d.idName = name;
            q.d.idCard = card.toUpperCase();
            q.d.isVerify = 2;
            q.msg = "提交成功，请等待审核";
            return null;
        });
        h.auth("/driver/user/account/driver_verify_info", q -> o("realname", q.d.idName, "id_card", q.d.idCard, "is_verify", q.d.isVerify));
        h.open("/ocr/idcard", q -> {
            String url = new JSONObject(q.body.isEmpty() ? "{}" : q.body).optString("url_list");
            byte[] image = url.contains("/upload/") ? b.files.get(url.substring(url.indexOf("/upload/") + 8)) : null;
            JSONObject item = o("code", -1, "message", "图片下载失败", "url", url);
            if (q.authorization.equals("null") || q.authorization.isEmpty()) {
                Backend.put(item, "code", -2, "message", "签名为空");
            } else if (image != null) {
                String text = new String(image, java.nio.charset.StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=([^\\s;&,\"]+)").matcher(text), id = Pattern.compile("id=(\\d{17}[\\dXx]|\\d{15})").matcher(text);
                Backend.put(item, "code", -3, "message", "未识别到身份证信息");
                if (name.find() && id.find()) {
                    Backend.put(item, "code", 0, "message", "OK", "data", o("name", name.group(1), "id", id.group(1)));
                }
            }
            return new Http.Raw(o("code", 0, "message", "OK", "result_list", new JSONArray().put(item)).toString());
        });
    }

    private static String phone(Req q) {
        String phone = q.p("username");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return phone;
    }

    private static String password(Req q, String key) {
        String password = q.p(key);
        if (password.length() < 6) {
            throw new Fail("密码不能少于6位");
        }
        return password;
    }

    private static String sex(Req q) {
        return "0".equals(q.p("sex")) ? "0" : "1";
    }

    private static Driver registered(Backend b, Req q) {
        Driver d = b.byPhone(phone(q));
        if (d == null) {
            throw new Fail("该手机号尚未注册");
        }
        return d;
    }

    /** Ids the app sends along must be the logged-in driver's own. */
    static void mine(Req q) {
        if (!q.p("driver_id").isEmpty() && !q.p("driver_id").equals(q.d.id) || !q.p("car_id").isEmpty() && !q.p("car_id").equals(q.d.carId)) {
            throw new Fail("账号信息不符");
        }
    }
}
