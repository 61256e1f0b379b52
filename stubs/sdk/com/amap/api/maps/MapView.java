// Stand-in for the AMap SDK class MapView: a plain view holding an AMap; it draws no map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final AMap mMap = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE6EBE0);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return mMap;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.setMyLocationEnabled(false);
        mMap.clear();
    }
}
