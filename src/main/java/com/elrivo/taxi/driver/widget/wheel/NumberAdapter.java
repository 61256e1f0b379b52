/*
 * Shows each string in the platform's single-line activated list item with the text centred, so
 * the checked row of a single-choice list is drawn activated.
 */
package com.elrivo.taxi.driver.widget.wheel;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The labels of a WheelVerticalView, one centred row each; the chosen row shows activated.
 */
public class NumberAdapter extends ArrayAdapter<String> {

    public NumberAdapter(Activity activity, ArrayList<String> items) {
        super(activity, android.R.layout.simple_list_item_activated_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Gravity is applied on every call, both to new rows and to recycled convertView rows.
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
