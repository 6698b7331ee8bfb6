/*
 * Draws the scanning overlay from CameraManager's framing rectangle, used directly as view
 * coordinates, and animates it by redrawing itself. Each onDraw paints a mask around the frame,
 * the frame border and its corner marks, then a scan line at m_s32ScanLineTop, moves the line down
 * and schedules the next redraw of the frame area after ANIMATION_DELAY_MS. drawViewfinder() sets
 * the line to -1 so the next draw starts it at the frame top.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * 扫描框视图：盖在相机预览上，扫描框外面画半透明遮罩，框上画四个角和一条上下移动的扫描线。
 * The frame is CameraManager's framing rectangle; nothing is drawn before CameraManager.init().
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 15L;
	/**
	 * Colors are ARGB ints with alpha in the top byte, so the mask is a partly transparent black.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0x80FFFFFF;
	private static final int CORNER_COLOR = 0xFF00C853;
	private static final int SCAN_LINE_COLOR = 0xFF00C853;
	// 以下尺寸单位为dp
	private static final int CORNER_LENGTH_DP = 16;
	private static final int CORNER_WIDTH_DP = 3;
	private static final int SCAN_LINE_HEIGHT_DP = 2;
	private static final int SCAN_LINE_SPEED_DP = 3;

	private final Paint m_paint;
	private final float m_fDensity;
	// 扫描线当前的上边位置，-1表示从扫描框顶部重新开始
	private int m_s32ScanLineTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_fDensity = context.getResources().getDisplayMetrics().density;
		m_s32ScanLineTop = -1;
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int s32Width = getWidth();
		int s32Height = getHeight();

		// 扫描框外的遮罩
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(MASK_COLOR);
		// Four rectangles: full width above, beside the frame left and right, full width below;
		// together they cover everything but the frame.
		canvas.drawRect(0, 0, s32Width, frame.top, m_paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, m_paint);
		canvas.drawRect(frame.right, frame.top, s32Width, frame.bottom, m_paint);
		canvas.drawRect(0, frame.bottom, s32Width, s32Height, m_paint);

		// 扫描框边线
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(1);
		m_paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, m_paint);

		// 四个角
		int s32CornerLength = dp(CORNER_LENGTH_DP);
		int s32CornerWidth = dp(CORNER_WIDTH_DP);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(CORNER_COLOR);
		// Each corner is two bars of corner length by corner width, one horizontal and one
		// vertical, drawn inside the frame.
		canvas.drawRect(frame.left, frame.top, frame.left + s32CornerLength, frame.top + s32CornerWidth, m_paint);
		canvas.drawRect(frame.left, frame.top, frame.left + s32CornerWidth, frame.top + s32CornerLength, m_paint);
		canvas.drawRect(frame.right - s32CornerLength, frame.top, frame.right, frame.top + s32CornerWidth, m_paint);
		canvas.drawRect(frame.right - s32CornerWidth, frame.top, frame.right, frame.top + s32CornerLength, m_paint);
		canvas.drawRect(frame.left, frame.bottom - s32CornerWidth, frame.left + s32CornerLength, frame.bottom, m_paint);
		canvas.drawRect(frame.left, frame.bottom - s32CornerLength, frame.left + s32CornerWidth, frame.bottom, m_paint);
		canvas.drawRect(frame.right - s32CornerLength, frame.bottom - s32CornerWidth, frame.right, frame.bottom, m_paint);
		canvas.drawRect(frame.right - s32CornerWidth, frame.bottom - s32CornerLength, frame.right, frame.bottom, m_paint);

		// 扫描线，从上往下移动，到底后回到顶部
		int s32LineHeight = dp(SCAN_LINE_HEIGHT_DP);
		// -1 is above any frame top, so a reset lands here too. Example with frame top 424, bottom
		// 856 and a 4-pixel line: the line restarts once its top reaches 853.
		if (m_s32ScanLineTop < frame.top || m_s32ScanLineTop + s32LineHeight > frame.bottom) {
			m_s32ScanLineTop = frame.top;
		}
		m_paint.setColor(SCAN_LINE_COLOR);
		// Inset by the corner width so the line stays between the vertical corner bars.
		canvas.drawRect(frame.left + s32CornerWidth, m_s32ScanLineTop,
				frame.right - s32CornerWidth, m_s32ScanLineTop + s32LineHeight, m_paint);
		// At density 1.5 dp(3) = (int)(4.5 + 0.5) = 5 pixels per frame; the max keeps the line
		// moving when rounding gives 0 at low density.
		m_s32ScanLineTop += Math.max(1, dp(SCAN_LINE_SPEED_DP));

		// 只刷新扫描框区域
		postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * 重新开始扫描时调用：扫描线回到顶部并重画
	 */
	public void drawViewfinder() {
		m_s32ScanLineTop = -1;
		invalidate();
	}

	private int dp(int s32Dp) {
		// Rounds to the nearest pixel: 3 dp at density 2.625 gives (int)(7.875 + 0.5) = 8.
		return (int) (s32Dp * m_fDensity + 0.5f);
	}
}
