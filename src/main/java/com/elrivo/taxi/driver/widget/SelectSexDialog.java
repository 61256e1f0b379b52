/*
 * Same bottom popup as the age picker, but its wheel offers two fixed strings. Confirm passes the
 * selected string to the listener and then dismisses. Cancel, or a release below the panel, only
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

public class SelectSexDialog extends PopupWindow {
	
	private Activity activity;
	private LinearLayout ll_popup;
	
	public OnChooseSexListener onChooseSexListener;
	
	public SelectSexDialog(Activity activity){
		this.activity=activity;
		View view =LayoutInflater.from(activity).inflate(R.layout.popwindow_sex, null);
		final WheelVerticalView tipWheel = (WheelVerticalView) view
				.findViewById(R.id.wheel);
		final ArrayList<String> tipList = new ArrayList<>();
		// List order sets wheel order: index 0 is the first string and index 1 the second.
		tipList.add("男");
		tipList.add("女");
		NumberAdapter tipAdapter = new NumberAdapter(activity, tipList);
		tipWheel.setViewAdapter(tipAdapter);
		
		
		
		ll_popup=view.findViewById(R.id._popup);
	
		
		this.setAnimationStyle(R.style.AnimBottom);
	
		// The width spans the parent while the height wraps the inflated layout.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable background with outside-touchable lets taps outside the window
		// dismiss it.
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
				// The panel height is read at touch time, after layout, so a y greater than it
				// means the release landed in the parent area below the panel.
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
				// Clearing after dismiss stops any animation still attached to the panel.
				ll_popup.clearAnimation();
			}
		});
		date_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sex = tipList.get(tipWheel.getCurrentItem());
				// onChooseSexListener must be set before confirm is tapped, as it is called
				// without a check.
				onChooseSexListener.chooseSex(sex);
				dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		
	}
	
	
	public void setOnChooseSexListener(
			OnChooseSexListener onChooseSexListener) {
		this.onChooseSexListener = onChooseSexListener;
	}


	public interface OnChooseSexListener {
		public void chooseSex(String sex);
	}
	
}
