/*
 * Draws a row of five star bitmaps, each square at the given pixel height, and lets touches choose
 * how many are lit. A touch records its x position and sets the count to -1. The next onDraw turns
 * that x into a count of 1 to 5, paints that many selected stars over the unselected row, and
 * reports the count to the listener when it differs from the last drawn count. setStarNum sets the
 * count directly, and setmTouchEnable can stop touches from changing it.
 */
package com.elrivo.taxi.driver.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.view.MotionEvent;
import android.view.View;

import com.elrivo.taxi.driver.R;

/**
 * 五星评价控件 
 */
public class CommentView extends View
{
	/** 图片 */
	private Bitmap notSelectBitmap;
	private Bitmap selectBitmap;
	/** 高度和总宽度 */
	private int bHeight, width;	
	/** 星星个数 */
	private int number = -1;
	/** 上次星星个数 */
	private int priversNum = -1;
	/** 间距 */
	private int space;
	/** 图片位置坐标 */
	private int position2, position3, position4, position5;
	/** 触摸位置的横坐标 */
	private int touchX;	
	
	private boolean mTouchEnable = true;
	
	private final Paint mPaint;

	public CommentView(Context context, int height)
	{
		super(context);

		this.bHeight = height;
		this.space = 0;
		// With space 0 the width is five heights, e.g. a height of 40 gives 200.
		width = bHeight * 5 + space * 4;
		notSelectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_star_unselected);
		notSelectBitmap = ThumbnailUtils.extractThumbnail(notSelectBitmap, bHeight, bHeight);
		selectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_star_lg);
		selectBitmap = ThumbnailUtils.extractThumbnail(selectBitmap, bHeight, bHeight);

		// Left edges of stars two to five; with a height of 40 they are 40, 80, 120 and 160, and
		// the first star sits at 0.
		position2 = space + bHeight;
		position3 = space * 2 + bHeight * 2;
		position4 = space * 3 + bHeight * 3;
		position5 = space * 4 + bHeight * 4;
		mPaint = new Paint();
	}

	/**
	 * 设置初始星星个数
	 */
	public void setStarNum(int num)
	{
		// Passing -1 makes the next draw recompute the count from the last touchX.
		this.number = num;
		invalidate();
	}

	public void setmTouchEnable(boolean mTouchEnable)
	{
		this.mTouchEnable = mTouchEnable;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(notSelectBitmap, 0, 0, mPaint);
		canvas.drawBitmap(notSelectBitmap, position2, 0, mPaint);
		canvas.drawBitmap(notSelectBitmap, position3, 0, mPaint);
		canvas.drawBitmap(notSelectBitmap, position4, 0, mPaint);
		canvas.drawBitmap(notSelectBitmap, position5, 0, mPaint);

		// Each band runs from one star's left edge to the next, so touchX 95 with a height of 40
		// falls in 80..120 and lights three stars. A negative touchX matches no band and the count
		// stays -1. Before any touch touchX is 0, so the first draw lights one star.
		if (-1 == number)
		{
			if (touchX >= 0 && touchX < position2)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				number = 1;
			} else if (touchX >= position2 && touchX < position3)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				number = 2;
			} else if (touchX >= position3 && touchX < position4)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position3, 0, mPaint);
			
				number = 3;
			} else if (touchX >= position4 && touchX < position5)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position3, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position4, 0, mPaint);
				number = 4;
			} else if (touchX >= position5)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position3, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position4, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position5, 0, mPaint);

				number = 5;
			}
		} else
		{
			// Any count other than 1 to 5 leaves every star unselected.
			if (1 == number)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);

			} else if (2 == number)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
			} else if (3 == number)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position3, 0, mPaint);
			} else if (4 == number)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position3, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position4, 0, mPaint);
			} else if (5 == number)
			{
				canvas.drawBitmap(selectBitmap, 0, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position2, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position3, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position4, 0, mPaint);
				canvas.drawBitmap(selectBitmap, position5, 0, mPaint);
			}
		}
		// The count from a touch is only settled during drawing, so listeners hear of it here
		// rather than in onTouchEvent.
		if (number != priversNum)
		{
			if(mListener != null)
				mListener.onChange(number);
		}
		priversNum = number;
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored; the view is always five stars wide and one star high.
		setMeasuredDimension(width, bHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mTouchEnable)
		{
			// Down, move and up events all update touchX, so dragging changes the count live;
			// returning true keeps the move events coming.
			touchX = (int) event.getX();
			number = -1;
			invalidate();
			return true;
		}else
		{
			return false;
		}
	}

	public int getStartNum()
	{
		return number;
	}

	private onChangeListener mListener;
	public void setOnChangeListener(onChangeListener listener){
		mListener = listener;
	}
	public interface onChangeListener{
		public void onChange(int starNum);
	}

}
