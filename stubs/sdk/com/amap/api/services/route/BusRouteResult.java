// Stand-in for the AMap SDK class BusRouteResult (no search of this kind is made).
package com.amap.api.services.route;

public class BusRouteResult {
}
