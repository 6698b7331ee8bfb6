/*
 * A TextView that, once flagged through drawIndicator, paints a translucent filled circle over its
 * text on each draw. While flagged, it also builds its accessibility description from a
 * selected-state format string; both onDraw and getContentDescription read the same flag.
 */
package com.tech.custom.DateTimePicker.date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendevel.R;

/**
 * TextView used in date picker
 *
 */
public class TextViewWithCircularIndicator extends TextView {
	private final int				m_s32CircleColor;
	private final String			m_strItemIsSelectedText;
	private final int				m_s32Radius;
	private boolean 				m_bIsDrawCircle;
	private Paint 					m_paintCircle = new Paint();

	public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		m_s32CircleColor = res.getColor(R.color.blue);
		m_s32Radius = res.getDimensionPixelOffset(R.dimen.month_select_circle_radius);
		m_strItemIsSelectedText = context.getResources().getString(R.string.item_is_selected);
		init();
	}

	private void init() {
		m_paintCircle.setFakeBoldText(true);
		m_paintCircle.setAntiAlias(true);
		m_paintCircle.setColor(m_s32CircleColor);
		m_paintCircle.setTextAlign(Paint.Align.CENTER);
		m_paintCircle.setStyle(Paint.Style.FILL);
		// setAlpha must come after setColor, because setColor replaces the whole ARGB value and
		// would discard the alpha of 60 out of 255.
		m_paintCircle.setAlpha(60);
	}

	/**
	 * Draw the indicator Circle
	 */
	public void drawIndicator(boolean bDrawIndicator) {
		// Only stores the flag; it takes effect on the next onDraw, which this method does not
		// request.
		m_bIsDrawCircle = bDrawIndicator;
	}

	@Override
	public CharSequence getContentDescription() {
		CharSequence text = getText();
		if (m_bIsDrawCircle) {
			// The resource string serves as a format pattern with the current text as its single
			// argument.
			text = String.format(m_strItemIsSelectedText, text);
		}
		return text;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bIsDrawCircle) {
			int s32Width = getWidth();
			int s32Heigth = getHeight();
			// Half the shorter side keeps the circle inside the view, e.g. an 80 by 60 view gets
			// radius 30 centred at (40, 30); drawn after super.onDraw, it covers the text.
			int s32Radius = Math.min(s32Width, s32Heigth) / 2;
			canvas.drawCircle(s32Width / 2, s32Heigth / 2, s32Radius, m_paintCircle);
		}
	}
}
