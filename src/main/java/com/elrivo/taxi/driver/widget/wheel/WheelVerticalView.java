package com.elrivo.taxi.driver.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A vertical list to pick one value from: a tap chooses a row; the first row is chosen at start.
 */
public class WheelVerticalView extends ListView {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setViewAdapter(NumberAdapter adapter) {
        setAdapter(adapter);
        setItemChecked(0, true);
    }

    public int getCurrentItem() {
        return Math.max(getCheckedItemPosition(), 0);
    }
}
