package com.elrivo.taxi.driver.event;

/**
 * Carries the chosen cancel reasons' ids, comma-separated.
 */
public class CancleOrderResonseEvent {
    private String resenseList;

    public CancleOrderResonseEvent(String resenseList) {
        this.resenseList = resenseList;
    }

    public String getResenseList() {
        return resenseList;
    }
}
