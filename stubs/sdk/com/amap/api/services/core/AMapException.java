// Stand-in for the AMap SDK class AMapException: the code a search reports on success.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
