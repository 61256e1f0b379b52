/*
 * Serializable base holding a numeric code and a message string.
 */
package com.elrivo.taxi.driver.bean.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public int code;
    public String msg;
}
