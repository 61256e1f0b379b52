/*
 * Builds a bottom-anchored choice dialog in code. builder creates a vertical white list with thin
 * dividers that holds only a cancel row, and each addSheetItem inserts a row directly above that
 * cancel row. builder must run before any other method, since all of them use the dialog and
 * content it creates. Every row closes the dialog when clicked, and item rows then report their
 * position to their listener.
 */
package com.elrivo.taxi.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet of choices with a cancel item, built in code: new ActionSheetDialog(ctx).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        GradientDrawable line = new GradientDrawable();
        line.setColor(0xffdddddd);
        // A 1×1 grey shape gives each divider a thickness of one pixel; SHOW_DIVIDER_MIDDLE draws
        // dividers only between rows.
        line.setSize(1, 1);
        content.setDividerDrawable(line);
        content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        content.addView(item("取消", Color.DKGRAY));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // A transparent window background, bottom gravity and full-width layout make the sheet
        // span the screen at its bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds an item above the cancel item; its listener gets the item's number, counted from 1. */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The child count before insertion includes the cancel row, so the first item gets 1 and
        // the second 2.
        final int which = content.getChildCount();
        TextView tv = item(text, color.color);
        // Replaces the dismiss-only listener set in item, so this one dismisses first and then
        // reports which.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        // which - 1 is where the cancel row sits now; inserting there pushes cancel down, so it
        // stays last.
        content.addView(tv, which - 1);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView item(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        // 14 dp of padding on every side, converted to pixels.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        // Default action for every row is to close the dialog; only the cancel row keeps it.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return tv;
    }

    /**
     * Colors for sheet item text; the ARGB value goes straight to setTextColor.
     */
    public enum SheetItemColor {
        Blue(0xff037bff);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
