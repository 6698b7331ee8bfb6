/*
 * Draws an arc inside a centred square and moves a thumb drawable around it as a spinning
 * indicator. XML attributes or built-in defaults set the arc geometry, colours and thumb.
 * onMeasure derives the centre, radius and arc rectangle, and onDraw paints the arc and then the
 * thumb. While the view is attached, a background thread advances a counter every 10 ms and passes
 * it to updateProgress, which clamps it, turns it into a sweep angle, moves the thumb and requests
 * a redraw; detaching interrupts that thread.
 */
package com.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendevel.R;

public class MyView extends View {

	private static final String TAG = MyView.class.getSimpleName();

	/**
	 * Sentinel value that updateProgress ignores.
	 */
	private static int INVALID_PROGRESS_VALUE = -1;

	// The initial rotational offset -90 means we start at 12 o'clock
	private final int mAngleOffset = -90;

	/**
	 * The Drawable for the seek arc thumbnail
	 */
	private Drawable mThumb;

	/**
	 * The Maximum value that this SeekArc can be set to
	 */
	private int mMax = 360;

	/**
	 * The Current value that the SeekArc is set to
	 */
	private int mProgress = 0;
	/**
	 * Counter advanced by the animation loop; mProgress holds the clamped value that was actually
	 * applied.
	 */
	private int progress = 0;
	/**
	 * The width of the progress line for this SeekArc
	 */
	private int mProgressWidth = 4;
	Paint paint;

	/**
	 * The Width of the background arc for the SeekArc
	 */
	private int mArcWidth = 2;

	/**
	 * The Angle to start drawing this Arc from
	 */
	private int mStartAngle = 0;

	/**
	 * The Angle through which to draw the arc
	 */
	private int mSweepAngle = 360;

	/**
	 * The rotation of the SeekArc- 0 is twelve o'clock
	 */
	private int mRotation = 0;

	/**
	 * Give the SeekArc rounded edges
	 */
	private boolean mRoundedEdges = false;

	/**
	 * Enable touch inside the SeekArc
	 */
	private boolean mTouchInside = true;

	/**
	 * Will the progress increase clockwise or anti-clockwise
	 */
	private boolean mClockwise = true;

	// Internal variables
	private int mArcRadius = 0;
	private float mProgressSweep = 0;
	private RectF mArcRect = new RectF();
	private Paint mArcPaint;
	private Paint mProgressPaint;
	/**
	 * Centre of the view, set in onMeasure.
	 */
	private int mTranslateX;
	private int mTranslateY;
	/**
	 * Offset of the thumb from the arc centre; onDraw subtracts it from the centre.
	 */
	private int mThumbXPos;
	private int mThumbYPos;
	private double mTouchAngle;
	private float mTouchIgnoreRadius;
	private Runnable mAnimTask;
	private Thread mAnimThread;

    /**
     * Steps progress from 0 to 360 once, 10 ms apart, and then ends.
     */
    Thread thread = new Thread(){

        @Override
        public void run() {
            for(int i=0; i<=360;i++){
                try {
                    sleep(10);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                updateProgress(i,true);

            }
            super.run();
        }
    };

	public MyView(Context context) {
		super(context);
		init(context, null, 0);
	}

	/**
	 * Style defaults come from the seekArcStyle theme attribute; the one-argument constructor
	 * passes null attrs, so only the built-in defaults apply there.
	 */
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, R.attr.seekArcStyle);
	}

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

        final Resources res = getResources();
        float density = context.getResources().getDisplayMetrics().density;
        // Default colours, used unless the attributes override them.
        int arcColor = res.getColor(android.R.color.holo_red_dark);
        int progressColor = res.getColor(android.R.color.holo_orange_dark);

        paint = new Paint();
        paint.setColor(progressColor);
        paint.setStrokeJoin(Paint.Join.ROUND);

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(5);

        mThumb = res.getDrawable(R.drawable.seek_arc_control_selector);

		// 在xml里设置的属性值在这里获取----begin

		if (attrs != null) {

			// Attribute initialization
			final TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SeekArc, defStyle, 0);

			// Attributes are read by index from the styled array; each one keeps the field's
			// current default when it is absent.
			Drawable thumb = a.getDrawable(10);
			if (thumb != null) {

				mThumb = thumb;
			}

			mMax = a.getInteger(100, mMax);

			mProgress = a.getInteger(3, mProgress);

			mProgressWidth = (int) a.getDimension(
					5, mProgressWidth);

			mArcWidth = (int) a.getDimension(1,
					mArcWidth);

			mStartAngle = a.getInt(8, mStartAngle);

			mSweepAngle = a.getInt(9, mSweepAngle);

			mRotation = a.getInt(6, mRotation);

			mRoundedEdges = a.getBoolean(7,
					mRoundedEdges);

			mTouchInside = a.getBoolean(12,
					mTouchInside);

			mClockwise = a.getBoolean(2, mClockwise);

			arcColor = a.getColor(0, arcColor);

			progressColor = a.getColor(4,
					progressColor);

			a.recycle();
		}

		// Bounds are centred on the origin, so once onDraw translates the canvas, the thumb's
		// centre lands on the computed point.
		int thumbHalfheight = mThumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth = mThumb.getIntrinsicWidth() / 2;
		mThumb.setBounds(-thumbHalfWidth, -thumbHalfheight, thumbHalfWidth,
				thumbHalfheight);

		// 在xml里设置的属性值在这里获取----end

		// 创建画笔对象并设置其属性----begin

		mArcPaint = new Paint();
		mArcPaint.setColor(arcColor);
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(mArcWidth);

		mProgressPaint = new Paint();
		mProgressPaint.setColor(progressColor);
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mProgressWidth);

		// 创建画笔对象并设置其属性----end

		// Keep the thumb running around the arc
		mAnimTask = new Thread(){

			@Override
			public void run() {
                // Runs while the view is attached to a window. Each step waits 10 ms, so one lap
                // of 360 steps takes about 3.6 s.
                while (!Thread.currentThread().isInterrupted()) {
                    // Values run 1 to 359 and then reset to 0 before the update, whatever mMax is;
                    // if mMax is below 360, updateProgress clamps and the thumb waits at the arc
                    // end until the wrap.
                    progress++;
                    try {
                        sleep(10);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                        // Catching the exception clears the interrupt flag, so returning here is
                        // what ends the loop when the interrupt arrives during sleep.
                        return;
                    }
                    if(progress==360){
                        progress = 0;
                    }

                    updateProgress(progress, true);

                }
			}
		};
    }

	/**
	 * Sets the seek arc drawable
	 */

    public void setDrawable(Drawable Thumb){
        // Recentres the new drawable's bounds on the origin, as init does; it does not trigger a
        // redraw itself.
        this.mThumb = Thumb;
        int thumbHalfheight = mThumb.getIntrinsicHeight() / 2;
        int thumbHalfWidth = mThumb.getIntrinsicWidth() / 2;
        mThumb.setBounds(-thumbHalfWidth, -thumbHalfheight, thumbHalfWidth, thumbHalfheight);
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fresh Thread wraps mAnimTask on each attach, because a Java Thread object cannot be
		// started twice.
		mAnimThread = new Thread(mAnimTask);
		mAnimThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimThread != null) {
			// Interrupting the thread ends the animation loop in mAnimTask.
			mAnimThread.interrupt();
			mAnimThread = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
        RectF arcRect = new RectF(10,10,300,300 );

		// Draw the arcs
		final int arcStart = mStartAngle - 90 + mRotation;
		// Canvas angles start at 3 o'clock, so subtracting 90 starts the arc at 12 o'clock; with
		// the defaults (start 0, rotation 0, sweep 360), a full circle is drawn from -90.
		final int arcSweep = mSweepAngle;
        canvas.drawArc(mArcRect, arcStart, arcSweep, false, mArcPaint);

		// Draw the thumb nail
		canvas.translate(mTranslateX - mThumbXPos, mTranslateY - mThumbYPos);
        // The canvas has been moved to the centre minus the thumb offset, so the origin-centred
        // thumb is drawn centred on its point on the arc.
        mThumb.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int min = Math.min(width, height);
        mTranslateX = (int)(width*0.5f);
        mTranslateY = (int)(height*0.5f);

		// The diameter is the smaller side minus the left padding. For 400 by 300 with no padding,
		// that gives diameter 300, radius 150, left 50 and top 0, so the rect runs from 50,0 to
		// 350,300.
		final int arcDiameter = min - getPaddingLeft();
		mArcRadius = arcDiameter / 2;
		final float top = height / 2 - (arcDiameter / 2);
		final float left = width / 2 - (arcDiameter / 2);

		mArcRect.set(left, top, left + arcDiameter, top + arcDiameter);

		// Uses the same angle sum as updateThumbPosition, so a re-measure keeps the thumb at its
		// current sweep.
		int arcStart = (int) mProgressSweep + mStartAngle + mRotation + 90;
		mThumbXPos = (int) (mArcRadius * Math.cos(Math.toRadians(arcStart)));
		mThumbYPos = (int) (mArcRadius * Math.sin(Math.toRadians(arcStart)));

		// Recomputed here because the ignore radius depends on mArcRadius, which is known only
		// after measuring.
		setTouchInSide(mTouchInside);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Passes the view's drawable state, such as pressed, to a stateful thumb like a selector,
		// then redraws.
		if (mThumb != null && mThumb.isStateful()) {
			int[] state = getDrawableState();
			mThumb.setState(state);
		}
		invalidate();
	}

	/**
	 * Sets the touch sensitivity
	 * 
	 * @param isEnabled
	 *            Is touch enabled.
	 */
	public void setTouchInSide(boolean isEnabled) {
		int thumbHalfheight = mThumb.getIntrinsicHeight() / 2;
		int thumbHalfWidth = mThumb.getIntrinsicWidth() / 2;
		mTouchInside = isEnabled;
		if (mTouchInside) {
			// With radius 150 and a 40 by 40 thumb, touch inside gives 150 / 4 = 37.5; otherwise
			// the result is 150 - 20 = 130.
			mTouchIgnoreRadius = (float) mArcRadius / 4;
		} else {
			mTouchIgnoreRadius = (float) mArcRadius - Math.min(thumbHalfWidth,
					thumbHalfheight);
		}
	}

	/**
	 * Recompute the thumb position from the current progress sweep
	 */
	private void updateThumbPosition() {
		// With the defaults, sweep 0 gives angle 90 (cos 0, sin 1), so onDraw subtracts r from the
		// centre's y and the thumb sits at 12 o'clock. Sweep 90 gives angle 180 (cos -1), placing
		// it r to the right at 3 o'clock, so the thumb moves clockwise; positions are truncated to
		// int.
		int thumbAngle = (int) (mStartAngle + mProgressSweep + mRotation + 90);
		mThumbXPos = (int) (mArcRadius * Math.cos(Math.toRadians(thumbAngle)));
		mThumbYPos = (int) (mArcRadius * Math.sin(Math.toRadians(thumbAngle)));
	}

	private void updateProgress(int progress, boolean fromUser) {
		if (progress == INVALID_PROGRESS_VALUE) {
			return;
		}

		// Clamps to the range 0 to mMax, then scales to degrees: with mMax 360 and sweep 360,
		// progress 90 gives 90 degrees, and with mMax 100, progress 25 also gives 90.
		progress = (progress > mMax) ? mMax : progress;
		progress = (progress < 0) ? 0 : progress;
		mProgress = progress;
        
        mProgressSweep = (float) progress / mMax * mSweepAngle;

		updateThumbPosition();
		// Uses postInvalidate because the animation loop calls this from a background thread.
		postInvalidate();
	}
}
