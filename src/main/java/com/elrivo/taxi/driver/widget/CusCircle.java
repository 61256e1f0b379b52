/*
 * Draws a filled, anti-aliased circle with optional bold white text centred in it. Colour, radius
 * and text come from XML attributes or from setters. The setters only store values, so a change
 * appears on the next redraw.
 */
package com.elrivo.taxi.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elrivo.taxi.driver.R;

public class CusCircle extends View {

	/**
	 * 圆的颜色
	 */
	private int circleColor;

	/**
	 * 圆的半径
	 */
	private float circleRadius;
	/**
	 * 圆的画笔属性
	 */
	private Paint mPiant;
	/** 中间的字体 */
	private String text = "";
	/** 文字画笔 */
	private Paint mTextPiant;

	public CusCircle(Context context) {
		this(context, null);
	}

	public CusCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CusCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CusCircle);

		// Defaults are red and a 5dp radius.
		circleColor = a.getColor(R.styleable.CusCircle_circleColor, Color.RED);

		circleRadius = a.getDimension(R.styleable.CusCircle_circleRadius,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						getResources().getDisplayMetrics()));
		// The text is null when the attribute is absent; the isEmpty check in onDraw covers that
		// case.
		text = a.getString(R.styleable.CusCircle_circleText);

		a.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPiant = new Paint();
		mPiant.setColor(circleColor);
		mPiant.setStyle(Paint.Style.FILL);
		mPiant.setAntiAlias(true);

		// Half the width serves as both the x and the y of the centre.
		int centre = getWidth() / 2;
		
		canvas.drawCircle(centre, centre, circleRadius, mPiant);

		if (!TextUtils.isEmpty(text)) {

			mTextPiant = new Paint();

			mTextPiant.setColor(Color.WHITE);

			// The text size is three fifths of the radius, e.g. 12 px for a 20 px radius.
			mTextPiant.setTextSize(circleRadius * 3 / 5);
			Paint.FontMetricsInt fontMetrics = mTextPiant.getFontMetricsInt();
			// Centres the text's top-to-bottom box vertically: a height of 40 with top -10 and
			// bottom 3 gives (40-3-10)/2+10 = 23 under integer division.
			int baseline = (getMeasuredHeight() - fontMetrics.bottom
					+ fontMetrics.top)
					/ 2 - fontMetrics.top;
			mTextPiant.setTypeface(Typeface.DEFAULT_BOLD);
			// The width is measured after the bold typeface is set, so it matches what is drawn,
			// and shifting left by half of it centres the text.
			float length = mTextPiant.measureText(text);
			canvas.drawText(text, centre - length / 2, baseline, mTextPiant);
		}

	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setCircleRadius(float radius) {
		this.circleRadius = radius;

	}
	public void setText(String text){
		this.text=text;
	}

}
