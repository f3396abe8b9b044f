/*
 * Wraps a fixed list of page views for a ViewPager and, when built, wires the buttons found on any
 * page: enter broadcasts a message through AppModule, while login and register start their shells.
 * Each page's key object is the view itself, added to the container when shown and removed when
 * dropped.
 */
package com.iflytek.elpmobile.app.dictateword.welcomepage;

import java.util.List;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.user.login.ShellLoginFrame;
import com.iflytek.elpmobile.app.user.register.ShellRegisterFrame;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;

/**
 * Pages of the welcome guide, the last of them with the buttons that leave the welcome.
 */
public class EnterSofteAdapter extends PagerAdapter {

	private ShellEnterSofte mShell = null;
	private List<View> mViews = null;

	public EnterSofteAdapter(ShellEnterSofte shell, List<View> views) {
		mShell = shell;
		mViews = views;
		for (View view : views) {
			bindEnter(view);
		}
	}

	/**
	 * The end pages' buttons: enter sends 2104 from the first-run page and 2105 from the page shown
	 * to a saved user; login and register open their shells, which send 2104 when they succeed.
	 */
	private void bindEnter(View page) {
		if (page == null) {
			return;
		}
		View login = page.findViewById(R.id.enter_softeware_main_login);
		View register = page.findViewById(R.id.enter_softeware_main_register);
		View enter = page.findViewById(R.id.enter_softeware_main_jumpmain);
		// A page is told apart by whether it has a login button; a page without an enter button
		// gets no enter listener.
		final int tag = login != null ? 2104 : 2105;
		if (enter != null) {
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppModule.instace().broadcast(mShell, tag, null);
				}
			});
		}
		bindShell(login, ShellLoginFrame.class);
		bindShell(register, ShellRegisterFrame.class);
	}

	/**
	 * A null button, meaning the page has none, is left alone.
	 */
	private void bindShell(View button, final Class<?> shell) {
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShell.startActivity(new Intent(mShell, shell));
				}
			});
		}
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as its key, so identity is the test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent, so this relies on destroyItem having removed it before
		// the same page is shown again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
