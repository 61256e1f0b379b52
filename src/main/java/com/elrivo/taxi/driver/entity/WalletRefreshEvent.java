/*
 * Holds no fields; an instance carries meaning only through its type.
 */
package com.elrivo.taxi.driver.entity;

/**
 * @desc : 余额刷新Event
 */
public class WalletRefreshEvent {
    public WalletRefreshEvent(){
    }
}
