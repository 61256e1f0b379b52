// Stand-in for the AMap SDK interface LocationSource: the map activates it while its location layer is on.
package com.amap.api.maps;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
    }
}
