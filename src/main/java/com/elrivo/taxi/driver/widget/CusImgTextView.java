/*
 * Draws one bitmap with a line of text below it, the pair centred in the view. The image size,
 * text size, colour, gap, image and text are read from XML attributes. Measuring takes the
 * parent's size whenever the parent gives one and falls back to 100 px otherwise.
 */
package com.elrivo.taxi.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.elrivo.taxi.driver.R;

import org.xutils.common.util.DensityUtil;

public class CusImgTextView extends View {
	private Bitmap mImgSrc;
	private float mImgWidh;
	private float mImgHeight;
	private String mText;
	private float mTextSize;
	private float mMaginImgText;
	private int mTextColo;
	private Paint mImgPaint;
	private Paint mTextPaint;
	
	
	public CusImgTextView(Context context) {
		this(context, null);
	}


	public CusImgTextView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public CusImgTextView(Context context,
			AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs,defStyleAttr);
	}


	private void init(Context context,
			AttributeSet attrs, int defStyleAttr) {
		
		TypedArray tArr=context.obtainStyledAttributes(attrs,R.styleable.CusImgTextView,defStyleAttr,0);
		
		// Defaults are a 20dp image, 16dp text and a 10dp gap.
		mImgWidh=tArr.getDimension(R.styleable.CusImgTextView_imgWidth,DensityUtil.dip2px(20));
		mImgHeight=tArr.getDimension(R.styleable.CusImgTextView_imgHeight,DensityUtil.dip2px(20));
		// imgSrc must be set to a bitmap drawable, since the result is cast and unwrapped here.
		mImgSrc=((BitmapDrawable) tArr.getDrawable(R.styleable.CusImgTextView_imgSrc)).getBitmap();
		mTextSize=tArr.getDimension(R.styleable.CusImgTextView_imgTextSize,DensityUtil.dip2px(16));
		mTextColo=tArr.getColor(R.styleable.CusImgTextView_imgTextColor,Color.BLACK);
		mText=tArr.getString(R.styleable.CusImgTextView_imgText);
		mMaginImgText=tArr.getDimension(R.styleable.CusImgTextView_imgTextMargin, DensityUtil.dip2px(10));
		
		tArr.recycle();
		
		mImgPaint=new Paint();
		mTextPaint=new Paint();
		// The text paint is configured once here and reused by every draw.
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(mTextColo);
	}

	/**
	 * 测量宽度
	 * @param measureSpec
	 * @return
	 */
	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// 100 px is kept only in UNSPECIFIED mode; AT_MOST and EXACTLY both take the spec size, so
		// wrap_content fills the space offered.
		int result = 100;
		
		switch (mode) {
		case MeasureSpec.AT_MOST:
			result = size;
			break;
		case MeasureSpec.EXACTLY:
			result = size;
			break;

		}
		return result;
		
	}
	/**
	 * 测量高度
	 * @param measureSpec
	 * @return
	 */
	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// Same rule as measureWidth, applied to the height.
		int result = 100;
		
		switch (mode) {
		case MeasureSpec.AT_MOST:
			result=size;
			break;
		case MeasureSpec.EXACTLY:
			result = size;
			break;

		}
		return result;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthSize = measureWidth(widthMeasureSpec);
		final int heightSize = measureHeight(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	
	@Override
		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);
			
			// The image, the gap and one text line of mTextSize height are stacked and the stack
			// centred: a height of 100, an image of 20, a gap of 10 and text of 16 give img_top
			// 27.
			float img_left=(getWidth()-mImgWidh)/2;
			float img_top=(getHeight()-mImgHeight-mMaginImgText-mTextSize)/2;
			
			
			canvas.drawBitmap(mImgSrc, img_left, img_top, mImgPaint);
			
			
			// The text width is estimated as text size times character count, e.g. 4 characters at
			// 16 px give 64, so in a 200 px view text_left is 68; imgText must be set, since its
			// length is read.
			float text_left=(getWidth()-mTextSize*mText.length())/2;
			// The baseline is (height - image - gap)/2 plus the image, the gap and half the text
			// size; with the numbers above that is 35+20+10+8 = 73.
			float text_top=(getHeight()-mImgHeight-mMaginImgText)/2+mImgHeight+mMaginImgText+mTextSize/2;
			
			canvas.drawText(mText, text_left,text_top, mTextPaint);
		}

		
		
}
