package com.elrivo.taxi.driver.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * FlowLayout of tags from a TagAdapter; a click toggles a tag's selection (shown through the
 * view's selected state), and getSelectedList() gives the selected positions in order.
 */
public class TagFlowLayout extends FlowLayout {
    private final Set<Integer> mSelected = new TreeSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        mSelected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        mSelected.add(position);
                    } else {
                        mSelected.remove(position);
                    }
                }
            });
            addView(tag);
        }
    }

    public Set<Integer> getSelectedList() {
        return mSelected;
    }
}
