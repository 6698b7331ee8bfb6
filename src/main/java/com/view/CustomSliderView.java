/*
 * An auto-scrolling image carousel that sizes itself to a 16:9 box, with a row of dot indicators.
 * setImagesRes or setImagesUrl inflates the layout, then builds count+2 ImageView pages: page 0 is
 * a copy of the last image and the last page is a copy of the first. A Handler-posted Runnable
 * advances the ViewPager, while touch and scroll-state callbacks pause and resume it through a
 * shared flag. When a scroll settles on a copy page, the pager jumps without animation to the
 * matching real page, so swiping appears endless.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendevel.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomSliderView extends FrameLayout {

	private ViewPager m_viewPager;

	private LinearLayout m_llDot;

	/**
	 * Holds count+2 pages: index 0 copies the last image, indices 1..count are the real images,
	 * and count+1 copies the first.
	 */
	private List<ImageView> m_listImageViews;

	/**
	 * Holds one dot per real image; dot i belongs to pager page i+1.
	 */
	private List<ImageView> m_listDots;

	/**
	 * Gate checked by task: cleared on touch-down and on drag, and set again when scrolling
	 * settles or play restarts.
	 */
	private boolean m_bIsAutoPlay;

	/**
	 * 当前的图片
	 */
	private int m_s32CurrentItem;

	/**
	 * 延时时间
	 */
	private int m_s32DelayTime;

	/**
	 * 图片数量
	 */
	private int m_s32Count;
	private Context m_context;
	private ItemClickListener m_itemClickListener;
	private Handler m_handler = new Handler();

	public CustomSliderView(Context context) {
		this(context, null);
	}

	public CustomSliderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		//初始化数据
		initData();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop only once images exist and there is more than one. The task is removed
		// first so it is never queued twice.
		if (m_viewPager != null && m_s32Count > 1) {
			m_handler.removeCallbacks(task);
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the posted loop so it does not keep running on the Handler while the view is
		// off-screen.
		m_handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int iWidth = measureWidth(widthMeasureSpec);
		// Height is 9/16 of the width, e.g. 1080 gives 607 after integer division. The width is
		// taken from the spec size in every mode.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(iWidth * 9 / 16, View.MeasureSpec.EXACTLY));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		// Both branches return the spec size, so the width is the spec size in every mode.
		if (specMode == View.MeasureSpec.EXACTLY) {//explicit value or FILL_PARENT
			result = specSize;
		} else {
			result = specSize;
		}
		return result;
	}

	/**
	 * 初始化列表和延时时间
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initData() {
		m_listImageViews = new ArrayList<ImageView>();
		m_listDots = new ArrayList<ImageView>();
		// Delay before the first advance after a start; later advances inside task wait 3000 ms.
		m_s32DelayTime = 2000;
	}

	/**
	 * 初始化布局，设置数据，启动轮播图
	 *
	 * @param imagesUrl
	 */
	public void setImagesUrl(List<String> imagesUrl, ItemClickListener itemClickListener) {
		// The listener must be stored before the pages are built, because click handlers are
		// attached only when it is non-null.
		this.m_itemClickListener = itemClickListener;
		initLayout();
		initImgFromNet(imagesUrl);
		showTime();
	}

	/**
	 * 初始化布局，设置数据，启动轮播图
	 *
	 * @param imagesRes
	 */
	public void setImagesRes(int[] imagesRes, ItemClickListener itemClickListener) {
		this.m_itemClickListener = itemClickListener;
		initLayout();
		initImgFromRes(imagesRes);
		showTime();
	}

	/**
	 * 初始化Layout
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initLayout() {
		// Clears the previous lists, the pending task and the children, so calling a setter again
		// rebuilds everything from scratch.
		m_listImageViews.clear();
		m_listDots.clear();
		m_handler.removeCallbacks(task);
		removeAllViews();

		View view = LayoutInflater.from(m_context).inflate(R.layout.layout_custom_slider_view, this);
		m_viewPager = (ViewPager) view.findViewById(R.id.vp);
		m_llDot = (LinearLayout) view.findViewById(R.id.ll_dot);
		m_llDot.removeAllViews();

		// Returns false so the ViewPager still receives the gesture and can swipe. The listener
		// only pauses play on down and reposts the task on up.
		m_viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						m_bIsAutoPlay = false;
						//移除任务
						m_handler.removeCallbacks(task);
						break;
					case MotionEvent.ACTION_UP:
						//开始任务
						startPlay();
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * 设置本地图片
	 *
	 * @param imagesRes 图片数组
	 */
	private void initImgFromRes(int[] imagesRes) {
		// At least one image is needed, since element 0 and element count-1 are read
		// unconditionally.
		m_s32Count = imagesRes.length;
		for (int i = 0; i < m_s32Count; i++) {
			//设置小点
			ImageView iv_dot = new ImageView(m_context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			iv_dot.setImageResource(R.drawable.dot_blur);
			m_llDot.addView(iv_dot, params);
			m_listDots.add(iv_dot);
		}

		m_listDots.get(0).setImageResource(R.drawable.dot_focus);
		//+ 2 的意思是在图片头尾都添加一张图片，最后一张图片放在头部，第一张图片放在最后面
		for (int i = 0; i <= m_s32Count + 1; i++) {
			final ImageView iv = new ImageView(m_context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				iv.setTag(m_s32Count - 1);
				iv.setImageResource(imagesRes[m_s32Count - 1]);//图片的最后一张，放在头部
			} else if (i == m_s32Count + 1) {
				iv.setTag(0);
				iv.setImageResource(imagesRes[0]);//图片的第一张，放在最后面
			} else {
				iv.setTag(i - 1);
				iv.setImageResource(imagesRes[i - 1]);
			}
			if (m_itemClickListener != null) {
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the real index, so a click on a copy page still reports
						// 0..count-1.
						m_itemClickListener.onItemClick(iv, Integer.parseInt(v.getTag().toString()));
					}
				});
			}
			m_listImageViews.add(iv);
		}
	}

	/**
	 * 设置网络图片
	 *
	 * @param imagesUrl 图片地址列表
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initImgFromNet(List<String> imagesUrl) {
		m_s32Count = imagesUrl.size();
		// BitmapUtils fetches each URL into its ImageView, so the pages exist at once while their
		// bitmaps arrive later.
		BitmapUtils m_utils = new BitmapUtils(m_context);
		for (int i = 0; i < m_s32Count; i++) {
			//设置小点
			ImageView iv_dot = new ImageView(m_context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			iv_dot.setImageResource(R.drawable.dot_blur);
			m_llDot.addView(iv_dot, params);
			m_listDots.add(iv_dot);
		}

		m_listDots.get(0).setImageResource(R.drawable.dot_focus);
		//+ 2 的意思是在图片头尾都添加一张图片，最后一张图片放在头部，第一张图片放在最后面
		for (int i = 0; i <= m_s32Count + 1; i++) {
			final ImageView imageView = new ImageView(m_context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				imageView.setTag(m_s32Count - 1);
				m_utils.display(imageView, imagesUrl.get(m_s32Count - 1));//图片的最后一张，放在头部
			} else if (i == m_s32Count + 1) {
				imageView.setTag(0);
				m_utils.display(imageView, imagesUrl.get(0));//图片的第一张，放在最后面
			} else {
				imageView.setTag(i - 1);
				m_utils.display(imageView, imagesUrl.get(i - 1));
			}
			if (m_itemClickListener != null) {
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_itemClickListener.onItemClick(imageView, Integer.parseInt(v.getTag().toString()));
					}
				});
			}

			m_listImageViews.add(imageView);
		}
	}

	public ViewPager getViewPager() {
		if (m_viewPager != null) {
			return m_viewPager;
		}
		return null;
	}

	/**
	 * 清除操作
	 */
	public void removeAll() {
		if (m_viewPager != null) {
			// Detaches the pages before the lists are emptied, so the adapter never reports a
			// count from a cleared list while still set.
			m_viewPager.setAdapter(null);
		}
		if (m_listImageViews != null) {
			m_listImageViews.clear();
		}
		if (m_listDots != null) {
			m_listDots.clear();
		}
		if (m_viewPager != null) {
			m_viewPager.removeAllViews();
		}
	}

	/**
	 * 设置轮播图基本信息
	 */
	private void showTime() {
		// The current item is set to 1 so the first real image shows; page 0 is only reached by
		// swiping backwards.
		m_viewPager.setAdapter(new CustomPagerAdapter());
		//设置ViewPager能够获取焦点
		m_viewPager.setFocusable(true);
		//直接到下标为1的地址开始轮播
		m_viewPager.setCurrentItem(1);//第一张图片下标为1
		m_s32CurrentItem = 1;
		//设置监听
		m_viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// With one image there is nothing to rotate, so the loop is not started.
		if (m_s32Count > 1) {
			startPlay();
		}
	}

	/**
	 * 开始轮播
	 */
	private void startPlay() {
		m_bIsAutoPlay = true;
		m_handler.postDelayed(task, m_s32DelayTime);
	}

	/**
	 * 异步任务
	 */
	private final Runnable task = new Runnable() {

		@Override
		public void run() {
			if (m_bIsAutoPlay) {
				// Example with count 3: 1→2, 2→3, 3→4 (the copy of the first image, animated), and
				// 4→4%4+1=1.
				m_s32CurrentItem = m_s32CurrentItem % (m_s32Count + 1) + 1;
				// Reaching 1 here means a jump from the trailing copy. It is made without
				// animation and task is reposted at once, so the next animated step follows
				// immediately.
				if (m_s32CurrentItem == 1) {
					m_viewPager.setCurrentItem(m_s32CurrentItem, false);
					m_handler.post(task);
				} else {
					m_viewPager.setCurrentItem(m_s32CurrentItem);
					m_handler.postDelayed(task, 3000);
				}
			}
		}
	};

	/**
	 * 外部点击监听
	 */
	public interface ItemClickListener {
		void onItemClick(ImageView imageView, int s32Position);
	}

	/**
	 * ViewPager的监听器
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
				// The values match ViewPager's SCROLL_STATE_DRAGGING (1), SETTLING (2) and IDLE
				// (0).
				case 1:// 手势滑动
					m_bIsAutoPlay = false;
					break;
				case 2:// 界面切换
					m_bIsAutoPlay = true;
					break;
				case 0:// 滑动结束
					// 当前为头部的副本（最后一张），则切换到真正的最后一张
					if (m_viewPager.getCurrentItem() == 0) {
						m_viewPager.setCurrentItem(m_s32Count, false);
					}
					// 当前为尾部的副本（第一张），则切换到真正的第一张
					else if (m_viewPager.getCurrentItem() == m_s32Count + 1) {
						m_viewPager.setCurrentItem(1, false);
					}
					// Syncs the counter so the next automatic step continues from where the user
					// stopped.
					m_s32CurrentItem = m_viewPager.getCurrentItem();
					m_bIsAutoPlay = true;
					break;
			}
		}

		// 当前界面滑动的时候调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 当新的界面被选中时调用
		@Override
		public void onPageSelected(int position) {
			// Dot i lights when position equals i+1. On the copy pages 0 and count+1 no dot
			// matches, so all dots stay blurred until the idle jump selects the real page.
			for (int i = 0; i < m_listDots.size(); i++) {
				if (i == position - 1) {
					m_listDots.get(i).setImageResource(R.drawable.dot_focus);
				} else {
					m_listDots.get(i).setImageResource(R.drawable.dot_blur);
				}
			}
		}
	}

	/**
	 * ViewPager的适配器
	 */
	class CustomPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count includes the two copy pages, for example 5 pages for 3 images.
			return m_listImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so identity is the match.
			return view == object;
		}

		//初始化图片
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each ImageView is built once and reused, so it is removed in destroyItem before it
			// can be added again.
			container.addView(m_listImageViews.get(position));
			return m_listImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; it stays in the list for later reuse.
			container.removeView(m_listImageViews.get(position));
		}
	}

}
