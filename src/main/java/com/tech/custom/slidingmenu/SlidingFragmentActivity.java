package com.tech.custom.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView gives the content above,
 * setBehindContentView the menu behind it. Nothing touches the window before the first of the
 * two, so window features may still be requested after onCreate of this class. Back closes an
 * open menu before it leaves the screen.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu m_slidingMenu;
	private boolean m_bIsAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int s32LayoutResId) {
		setContentView(getLayoutInflater().inflate(s32LayoutResId, m_slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		m_slidingMenu.setContent(view);
		attachSlidingMenu();
	}

	public void setBehindContentView(int s32LayoutResId) {
		setBehindContentView(getLayoutInflater().inflate(s32LayoutResId, m_slidingMenu, false));
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		m_slidingMenu.setMenu(view);
		attachSlidingMenu();
	}

	/**
	 * Puts the sliding menu into the window the first time content or menu is set.
	 */
	private void attachSlidingMenu() {
		if (!m_bIsAttached) {
			m_bIsAttached = true;
			super.setContentView(m_slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public SlidingMenu getSlidingMenu() {
		return m_slidingMenu;
	}

	public void toggle() {
		m_slidingMenu.toggle();
	}

	public void showMenu() {
		m_slidingMenu.showMenu();
	}

	public void showContent() {
		m_slidingMenu.showContent();
	}

	@Override
	public void onBackPressed() {
		if (m_slidingMenu != null && m_slidingMenu.isMenuShowing()) {
			m_slidingMenu.showContent();
			return;
		}
		super.onBackPressed();
	}
}
