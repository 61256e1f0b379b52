// Stand-in for the AMap SDK class BitmapDescriptor: names the image resource of a marker.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
