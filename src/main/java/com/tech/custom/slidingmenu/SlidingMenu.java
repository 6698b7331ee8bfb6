package com.tech.custom.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A left side menu behind the content. The content slides right to uncover the menu; the menu
 * takes the whole width less the behind offset, so that much of the content stays in sight.
 * While the menu is open, a tap on the content closes it. Dragging opens or closes it as the
 * touch mode allows.
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * Dragging opens the menu only when it starts within a margin of the left edge.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	/**
	 * Dragging opens the menu from anywhere on the content.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/**
	 * The menu opens only through showMenu or toggle.
	 */
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_DP = 48;
	private static final int ANIM_DURATION = 250;

	private View m_viewMenu;
	private View m_viewContent;

	private int m_s32TouchModeAbove = TOUCHMODE_MARGIN;
	private int m_s32BehindOffset = 0;
	private int m_s32ShadowWidth = 0;
	private Drawable m_drawableShadow;
	private float m_fFadeDegree = 0;
	private Paint m_paintFade = new Paint();

	/**
	 * How far the content is moved right now, from 0 (closed) to the menu width (open).
	 */
	private float m_fOffset = 0;
	private boolean m_bIsMenuShowing = false;
	private ValueAnimator m_animator;

	private int m_s32TouchSlop;
	private int m_s32Margin;
	private float m_fDownX;
	private float m_fDownY;
	private float m_fDownOffset;
	private boolean m_bAllowDrag;
	private boolean m_bIsDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_s32Margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		m_paintFade.setColor(Color.BLACK);
	}

	/**
	 * The view shown behind the content.
	 */
	public void setMenu(View view) {
		if (m_viewMenu != null) {
			removeView(m_viewMenu);
		}
		m_viewMenu = view;
		// Index 0 keeps the menu below the content.
		addView(m_viewMenu, 0);
	}

	public View getMenu() {
		return m_viewMenu;
	}

	public void setContent(View view) {
		if (m_viewContent != null) {
			removeView(m_viewContent);
		}
		m_viewContent = view;
		addView(m_viewContent);
		m_viewContent.setTranslationX(m_fOffset);
	}

	public View getContent() {
		return m_viewContent;
	}

	/**
	 * One of TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE.
	 */
	public void setTouchModeAbove(int s32Mode) {
		m_s32TouchModeAbove = s32Mode;
	}

	public void setShadowWidthRes(int s32ResId) {
		setShadowWidth(getResources().getDimensionPixelSize(s32ResId));
	}

	public void setShadowWidth(int s32Width) {
		m_s32ShadowWidth = s32Width;
		invalidate();
	}

	/**
	 * Drawn along the left edge of the content, over the menu.
	 */
	public void setShadowDrawable(int s32ResId) {
		m_drawableShadow = getResources().getDrawable(s32ResId);
		invalidate();
	}

	/**
	 * How much of the content stays in sight while the menu is open.
	 */
	public void setBehindOffsetRes(int s32ResId) {
		setBehindOffset(getResources().getDimensionPixelOffset(s32ResId));
	}

	public void setBehindOffset(int s32Offset) {
		m_s32BehindOffset = s32Offset;
		requestLayout();
	}

	/**
	 * How dark the menu is while closed, from 0 (not darkened) to 1 (black); it lightens as it
	 * opens.
	 */
	public void setFadeDegree(float fDegree) {
		if (fDegree < 0 || fDegree > 1) {
			throw new IllegalArgumentException("fade degree must be between 0 and 1: " + fDegree);
		}
		m_fFadeDegree = fDegree;
		invalidate();
	}

	public boolean isMenuShowing() {
		return m_bIsMenuShowing;
	}

	public void showMenu() {
		m_bIsMenuShowing = true;
		animateTo(getMenuWidth());
	}

	public void showContent() {
		m_bIsMenuShowing = false;
		animateTo(0);
	}

	public void toggle() {
		if (m_bIsMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - m_s32BehindOffset);
	}

	private void setOffset(float fOffset) {
		m_fOffset = fOffset;
		if (m_viewContent != null) {
			m_viewContent.setTranslationX(fOffset);
		}
		if (m_viewMenu != null) {
			m_viewMenu.setVisibility(fOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	private void animateTo(float fTarget) {
		if (m_animator != null) {
			m_animator.cancel();
		}
		// Before the first layout the width is unknown; the offset is then set in onLayout.
		if (getWidth() == 0) {
			m_fOffset = fTarget;
			return;
		}
		m_animator = ValueAnimator.ofFloat(m_fOffset, fTarget);
		m_animator.setDuration(ANIM_DURATION);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		m_animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				m_animator = null;
			}
		});
		m_animator.start();
	}

	@Override
	protected void onMeasure(int s32WidthMeasureSpec, int s32HeightMeasureSpec) {
		int s32Width = getDefaultSize(0, s32WidthMeasureSpec);
		int s32Height = getDefaultSize(0, s32HeightMeasureSpec);
		setMeasuredDimension(s32Width, s32Height);
		int s32MenuWidth = Math.max(0, s32Width - m_s32BehindOffset);
		int s32HeightSpec = MeasureSpec.makeMeasureSpec(s32Height, MeasureSpec.EXACTLY);
		if (m_viewMenu != null) {
			m_viewMenu.measure(MeasureSpec.makeMeasureSpec(s32MenuWidth, MeasureSpec.EXACTLY), s32HeightSpec);
		}
		if (m_viewContent != null) {
			m_viewContent.measure(MeasureSpec.makeMeasureSpec(s32Width, MeasureSpec.EXACTLY), s32HeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean bChanged, int s32Left, int s32Top, int s32Right, int s32Bottom) {
		int s32Width = s32Right - s32Left;
		int s32Height = s32Bottom - s32Top;
		if (m_viewMenu != null) {
			m_viewMenu.layout(0, 0, m_viewMenu.getMeasuredWidth(), s32Height);
		}
		if (m_viewContent != null) {
			m_viewContent.layout(0, 0, s32Width, s32Height);
		}
		// Keeps the open or closed state when the size changes.
		if (m_animator == null && !m_bIsDragging) {
			setOffset(m_bIsMenuShowing ? Math.max(0, s32Width - m_s32BehindOffset) : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long s64Time = getDrawingTime();
		float fMenuWidth = getMenuWidth();
		if (m_viewMenu != null && m_viewMenu.getVisibility() == View.VISIBLE) {
			drawChild(canvas, m_viewMenu, s64Time);
			if (m_fFadeDegree > 0 && fMenuWidth > 0) {
				float fOpen = Math.min(1, m_fOffset / fMenuWidth);
				m_paintFade.setAlpha((int) (m_fFadeDegree * (1 - fOpen) * 255));
				canvas.drawRect(0, 0, m_fOffset, getHeight(), m_paintFade);
			}
		}
		if (m_viewContent != null) {
			if (m_drawableShadow != null && m_s32ShadowWidth > 0 && m_fOffset > 0) {
				int s32Left = (int) m_fOffset;
				m_drawableShadow.setBounds(s32Left - m_s32ShadowWidth, 0, s32Left, getHeight());
				m_drawableShadow.draw(canvas);
			}
			drawChild(canvas, m_viewContent, s64Time);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownX = ev.getX();
			m_fDownY = ev.getY();
			m_fDownOffset = m_fOffset;
			m_bIsDragging = false;
			if (m_bIsMenuShowing) {
				// A touch on the part of the content still in sight belongs to the menu: it
				// closes or drags it, and never reaches the content.
				m_bAllowDrag = m_fDownX >= m_fOffset;
				return m_bAllowDrag;
			}
			m_bAllowDrag = m_s32TouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (m_s32TouchModeAbove == TOUCHMODE_MARGIN && m_fDownX <= m_s32Margin);
			return false;

		case MotionEvent.ACTION_MOVE:
			if (m_bAllowDrag && startDragIfMoved(ev)) {
				return true;
			}
			return false;

		default:
			return m_bIsDragging;
		}
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float fDx = ev.getX() - m_fDownX;
		float fDy = ev.getY() - m_fDownY;
		if (!m_bIsDragging && Math.abs(fDx) > m_s32TouchSlop && Math.abs(fDx) > Math.abs(fDy)) {
			m_bIsDragging = true;
			if (m_animator != null) {
				m_animator.cancel();
				m_animator = null;
			}
			m_fDownX = ev.getX();
			m_fDownOffset = m_fOffset;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return m_bIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			m_fDownX = ev.getX();
			m_fDownY = ev.getY();
			m_fDownOffset = m_fOffset;
			m_bIsDragging = false;
			m_bAllowDrag = m_bIsMenuShowing ? m_fDownX >= m_fOffset
					: (m_s32TouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (m_s32TouchModeAbove == TOUCHMODE_MARGIN && m_fDownX <= m_s32Margin));
			return m_bAllowDrag;

		case MotionEvent.ACTION_MOVE:
			if (!m_bAllowDrag) {
				return false;
			}
			if (startDragIfMoved(ev)) {
				float fOffset = m_fDownOffset + ev.getX() - m_fDownX;
				setOffset(Math.max(0, Math.min(getMenuWidth(), fOffset)));
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (m_bIsDragging) {
				m_bIsDragging = false;
				// Settles on the nearer side.
				if (m_fOffset > getMenuWidth() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (m_bAllowDrag && m_bIsMenuShowing) {
				showContent();
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			if (m_bIsDragging) {
				m_bIsDragging = false;
				if (m_bIsMenuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			return true;

		default:
			return m_bAllowDrag;
		}
	}
}
