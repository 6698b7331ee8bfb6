package com.quarevex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment of the list, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> m_listFragment;

	public FragmentAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);
		m_listFragment = listFragment;
	}

	@Override
	public Fragment getItem(int s32Position) {
		return m_listFragment.get(s32Position);
	}

	@Override
	public int getCount() {
		return m_listFragment == null ? 0 : m_listFragment.size();
	}
}
