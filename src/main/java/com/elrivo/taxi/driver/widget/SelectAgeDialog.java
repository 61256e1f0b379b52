/*
 * Shows a bottom popup with a vertical wheel of five age options and cancel and confirm buttons.
 * Confirm reads the wheel's current index from the same list that fed the adapter, passes that
 * string to the registered listener, then dismisses. Cancel, or a release below the panel, only
 * dismisses.
 */
package com.elrivo.taxi.driver.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.widget.wheel.NumberAdapter;
import com.elrivo.taxi.driver.widget.wheel.WheelVerticalView;

import java.util.ArrayList;

public class SelectAgeDialog extends PopupWindow {
	
	private Activity activity;
	private LinearLayout ll_popup;
	
	public OnChooseAgeListener onChooseAgeListener;
	
	public SelectAgeDialog(Activity activity){
		this.activity=activity;
		View view =LayoutInflater.from(activity).inflate(R.layout.popwindow_age, null);
		final WheelVerticalView tipWheel = (WheelVerticalView) view
				.findViewById(R.id.wheel);
		final ArrayList<String> tipList = new ArrayList<>();
		// Steps through 50, 60, 70, 80 and 90, joining each with the common_hou string, so wheel
		// index 2 maps to the entry for 70.
		for(int i= 50;i <= 90;i= i+10){
			tipList.add(i +activity.getResources().getString(R.string.common_hou));
		}
		
		NumberAdapter	tipAdapter = new NumberAdapter(activity, tipList);
		
		tipWheel.setViewAdapter(tipAdapter);
		
		
		ll_popup=view.findViewById(R.id._popup);
	
		
		this.setAnimationStyle(R.style.AnimBottom);
	
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets taps outside the window
		// dismiss it, and focusable lets the popup take key input such as back.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		
		RelativeLayout parent=view.findViewById(R.id.parent);
		TextView date_cancel=view.findViewById(R.id.date_cancel);
		TextView date_confirm=view.findViewById(R.id.date_confirm);
		
		//点击弹出内容以下的区域时关闭
		parent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release point's y, in the parent's coordinates, with the panel
				// height, so only a release below the panel closes the popup; returning true
				// consumes every touch on the parent.
				int height=ll_popup.getHeight();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y>height){
						dismiss();
						ll_popup.clearAnimation();
						
					}
				}
				return true;
			}
		});
		date_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				ll_popup.clearAnimation();
			}
		});
		date_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A listener must be registered before confirm is tapped, since it is called
				// without a check.
				String age = tipList.get(tipWheel.getCurrentItem());
				onChooseAgeListener.chooseAge(age);
				dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		
	}
	
	
	public void setOnChooseAgeListener(OnChooseAgeListener onChooseAgeListener) {
		this.onChooseAgeListener = onChooseAgeListener;
	}


	public interface OnChooseAgeListener {
		public void chooseAge(String age);
	}
	
}
