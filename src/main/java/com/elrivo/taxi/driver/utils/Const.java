/*
 * Holds string constants for the server: base URLs, the Socket.IO address, HTTP endpoints in
 * Action and request parameter names in Keys. Each endpoint joins a base URL with a path in a
 * constant expression, so Java inlines it into callers at compile time. Changing a base URL
 * therefore needs every user recompiled, and it moves every endpoint built on that base.
 */
package com.elrivo.taxi.driver.utils;

/**
 * 常量类
 */
public class Const {

    //http协议
    public static final String PROTOCOL = "http:";
    /**
     * Among Action entries, only uploadImg and updatePwdWithOldPwd use BASE_URL; the rest use
     * ACCOUNt_BASEURL. Both currently hold the same value, so the endpoints resolve alike, but
     * they can be pointed at different servers.
     */
    public static final String BASE_URL = "https://api.example";
    public static final String ACCOUNt_BASEURL = "https://api.example";
    /**
     * Plain http on port 6007. SocketService connects here first, and server-supplied hosts take
     * over after connect errors.
     */
    public static final String SOCKET_URL = "http://api.example:6007";


    /**
     * 访问的接口类
     */
    public static final class Action {
        /**
         * Full endpoint URLs for xUtils requests, grouped by the comment banners below.
         */
        public static final String uploadImg = BASE_URL + "/user/system/upload_img";
        //----------公共接口-----------//
        public static final String login = ACCOUNt_BASEURL + "/common/login/driver_login";
        /**
         * Posted by ConnectUtil.doLogout, which SocketService calls when a code 100 message
         * arrives.
         */
        public static final String logout = ACCOUNt_BASEURL + "/common/login/driver_logout";
        public static final String sendCode = ACCOUNt_BASEURL + "/common/login/get_sms_code";
        public static final String checkCode = ACCOUNt_BASEURL + "/common/login/chk_sms_code";
        public static final String register = ACCOUNt_BASEURL + "/common/register/driver_register";
        public static final String register2 = ACCOUNt_BASEURL + "/common/register/finish";
        public static final String updatePwd = ACCOUNt_BASEURL + "/common/login/driver_forget_pwd";
        //-----------订单模块---------//
        public static final String getSocketHost = "";
        /**
         * LocationService posts latitude, longitude and address here on every position fix.
         */
        public static final String updatePosition = ACCOUNt_BASEURL + "/driver/user/account/location";
        public static final String index = ACCOUNt_BASEURL + "/driver/user/myorder/main";
        public static final String orderDetail = ACCOUNt_BASEURL + "/driver/user/myorder/order_detail";
        public static final String currentOrder = ACCOUNt_BASEURL + "/driver/user/myorder/current_order";
        /**
         * orderFeeDetail and priceDetail resolve to the same fee_detail path, so either name
         * reaches the same endpoint.
         */
        public static final String orderFeeDetail = ACCOUNt_BASEURL + "/driver/express/orders/fee_detail";
        public static final String orderConfirm = ACCOUNt_BASEURL + "/driver/express/orders/fee_confirm";
        public static final String my_income = ACCOUNt_BASEURL + "/driver/user/account/my_income";
        public static final String driveHistory = ACCOUNt_BASEURL + "/driver/express/orders/walking_location";
        public static final String comment = ACCOUNt_BASEURL + "/driver/user/myorder/assessment";
        public static final String share = ACCOUNt_BASEURL + "/driver/user/account/share";
        public static final String get_cancel_order_label = ACCOUNt_BASEURL + "/driver/system/cancel_order_labels";
        public static final String cancelOrder = ACCOUNt_BASEURL + "/driver/express/orders/cancel";
        /**
         * Target of ConnectUtil.doGuist, posted with an empty ReParam.
         */
        public static final String guist = ACCOUNt_BASEURL + "/driver/user/account/driver_helper";

        //---------司机个人中心模块-------------//
        public static final String personInofs = ACCOUNt_BASEURL + "/driver/user/account/my_information";
        public static final String updateInfo = ACCOUNt_BASEURL + "/driver/user/account/edit_information";
        public static final String updatePwdWithOldPwd = BASE_URL + "/common/login/driver_reset_pwd";
        public static final String myLevel = ACCOUNt_BASEURL + "/driver/user/account/my_ranking";
        public static final String agreeStartOrder = ACCOUNt_BASEURL + "/driver/express/orders/start_now";
        public static final String priceDetail = ACCOUNt_BASEURL + "/driver/express/orders/fee_detail";
        public static final String work = ACCOUNt_BASEURL + "/driver/user/account/is_work";
        public static final String personInfo = ACCOUNt_BASEURL + "/driver/user/account/my";
        public static final String arriveDeparture = ACCOUNt_BASEURL + "/driver/user/account/came";
        public static final String arriveDestination = ACCOUNt_BASEURL + "/driver/user/account/arrival";
        public static final String robOrder = ACCOUNt_BASEURL + "/driver/user/account/order_confirm";
        /**
         * share_proxy1 and share_proxy2 differ only in their last path segment.
         */
        public static final String share_proxy1 = ACCOUNt_BASEURL + "/driver/user/account/share_proxy/1";
        public static final String share_proxy2 = ACCOUNt_BASEURL + "/driver/user/account/share_proxy/2";

        //----------提现模块--------------//
        public static final String myWallet = ACCOUNt_BASEURL + "/driver/user/wallet";
        public static final String withDraw = ACCOUNt_BASEURL + "/driver/user/wallet/withdraw";
        public static final String withDrawInfo = ACCOUNt_BASEURL + "/driver/user/wallet/get_bank_info";

        //-------------订单模块--------------//
        public static final String myOrders = ACCOUNt_BASEURL + "/driver/user/myorder";
        public static final String deleteOrders = ACCOUNt_BASEURL + "/driver/user/myorder/order_del";
        public static final String receivePassenger = ACCOUNt_BASEURL + "/driver/user/account/shuttle_guests";
        public static final String walletTips = ACCOUNt_BASEURL + "/driver/user/wallet/wallet_tips";

        //------------其他--------------//
        public static final String feelback = ACCOUNt_BASEURL + "/driver/user/account/suggestion";
        public static final String about = ACCOUNt_BASEURL + "/driver/user/account/company";
        public static final String law = ACCOUNt_BASEURL + "/driver/user/account/law";
        public static final String message = ACCOUNt_BASEURL + "/driver/user/account/message";

        //--------认证模块-----------//
        public static final String labels = ACCOUNt_BASEURL + "/driver/system/labels";
        public static final String getCompanyList = ACCOUNt_BASEURL + "/common/register/get_company_list";

        public static final String proxyPay = ACCOUNt_BASEURL + "/driver/pay/proxy";
        /**
         * Uses the common/register path like register and register2, unlike the
         * driver/user/account entries.
         */
        public static final String driver_info_submit = ACCOUNt_BASEURL + "/common/register/driver_info_submit";
        public static final String authenticate = ACCOUNt_BASEURL + "/driver/user/account/driver_verify";
        public static final String authInfo = ACCOUNt_BASEURL + "/driver/user/account/driver_verify_info";
        public static final String updaDevice = ACCOUNt_BASEURL + "/common/login/driver_reset_device";
        public static final String check_app_update = ACCOUNt_BASEURL + "/driver/system/app_update";

        public static final String start_book_order = ACCOUNt_BASEURL + "/driver/user/account/start_book_order";
        public static final String get_suggestion_list = ACCOUNt_BASEURL + "/driver/user/account/suggestion_list";
    }

    /**
     * action需要传的参数key
     */
    public static final class Keys {
        /**
         * Parameter names for request bodies and keys for reading response maps. Each value is the
         * same as its field name, except where a comment below says otherwise.
         */
        public static final String data = "data";
        public static final String id = "id";
        public static final String status ="status";
        public static final String username ="username";
        public static final String phone_code = "phone_code";
        public static final String sms_code = "sms_code";
        public static final String nickname = "nickname";
        public static final String password = "password";
        public static final String type = "type";
        public static final String sex  = "sex";
        public static final String is_work = "is_work";
        public static final String driver_id = "driver_id";

        public static final String keyword = "keyword";
        public static final String order_id = "order_id";

        public static final String upfile = "upfile";
        public static final String car_id = "car_id";
        public static final String name = "name";
        public static final String img_type = "img_type";
        public static final String order_type = "order_type";
        public static final String avatar = "avatar";
        public static final String level_star = "level_star";
        public static final String limitSize = "limitSize";
        /**
         * A value rather than a key: page size "20", meant to be sent under limitSize.
         */
        public static final String limitSizeV = "20";
        public static final String startIndex = "startIndex";
        public static final String realname = "realname";
        public static final String sms_type = "sms_type";
        public static final String book_time = "book_time";
        public static final String is_book = "is_book";


        //经纬度
        public static final String latitude = "latitude";
        public static final String longitude = "longitude";
        public static final String dep_latitude = "dep_latitude";
        public static final String dep_longitude = "dep_longitude";
        public static final String des_latitude = "des_latitude";
        public static final String des_longitude = "des_longitude";
        public static final String address = "address";
        public static final String departure = "departure";
        public static final String destination = "destination";

        /**
         * Same text as the key SocketService writes into socket message maps, with values 1, 2, 4
         * or 5.
         */
        public static final String fromType = "fromType";

        public static final String device_id = "device_id";
        /**
         * The only int in Keys; the other entries are strings.
         */
        public static final int pic_selector = 9;

        public static final String page_count = "page_count";
        public static final String page = "page";
        public static final String order_amount = "order_amount";
        public static final String distance = "distance";

    }
}
