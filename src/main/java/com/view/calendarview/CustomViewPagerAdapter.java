package com.view.calendarview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;

/**
 * Pager adapter over a few reused views: page p shows view p % n, so a long run of pages (months)
 * needs only n views. The pager keeps at most three pages alive, so n of five never puts one view
 * on two live pages.
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {
	/** Pages either side of the one CalendarDialog opens (498). */
	public static final int PAGE_COUNT = 1000;

	private V[] m_arrayViews;
	/** The page each view is on now, so a late destroyItem of an old page leaves it in place. */
	private IdentityHashMap<View, Integer> m_hmViewPage = new IdentityHashMap<View, Integer>();

	public CustomViewPagerAdapter(V[] arrayViews) {
		m_arrayViews = arrayViews;
	}

	public V[] getAllItems() {
		return m_arrayViews;
	}

	public V getItem(int s32Position) {
		return m_arrayViews[s32Position % m_arrayViews.length];
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int s32Position) {
		V view = getItem(s32Position);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		m_hmViewPage.put(view, s32Position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int s32Position, Object object) {
		View view = (View) object;
		Integer s32Page = m_hmViewPage.get(view);
		if (s32Page != null && s32Page == s32Position) {
			container.removeView(view);
			m_hmViewPage.remove(view);
		}
	}
}
