/*
 * Reads cookies from xUtils' persistent DbCookieStore. getCookir returns null when there are no
 * cookies, and getDriverId returns the value of the cookie named driver_id, or an empty string
 * when there is none.
 */
package com.elrivo.taxi.driver.utils;

import java.net.HttpCookie;
import java.util.Iterator;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;

public class CookieUtil {

    public static List<HttpCookie> getCookir() {
        DbCookieStore instance = DbCookieStore.INSTANCE;
        List<HttpCookie> cookies = instance.getCookies();
        // An empty list becomes null, so callers check only for null.
        if (cookies == null || cookies.size() <= 0){
            cookies = null;
        }
        return cookies;
    }

    /**
     *  获取司机的ID，从cookie中读取
     */
    public static String getDriverId (){
        String driver_id = "";
        List<HttpCookie> cookir = getCookir();
        if (cookir != null){
            for (Iterator<HttpCookie> iterator = cookir.iterator(); iterator.hasNext();) {
                HttpCookie next = iterator.next();
                String name = next.getName();
                // The first cookie with a matching name wins, and any later duplicates are
                // ignored.
                if (Const.Keys.driver_id.equals(name)){
                    driver_id = next.getValue();
                    break;
                }
            }
        }
        return driver_id;
    }
}
