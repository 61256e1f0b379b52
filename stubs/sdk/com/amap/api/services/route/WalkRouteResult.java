// Stand-in for the AMap SDK class WalkRouteResult (no search of this kind is made).
package com.amap.api.services.route;

public class WalkRouteResult {
}
