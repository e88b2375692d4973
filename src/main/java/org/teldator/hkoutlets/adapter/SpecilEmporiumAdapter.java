/*
 * Pages a caller-filled list of prebuilt views in a ViewPager, attaching each view to the
 * container when its page is shown and removing it when the pager drops it. Because every item
 * reports POSITION_NONE, notifyDataSetChanged rebuilds all pages, so changes to mView take effect.
 */
package org.teldator.hkoutlets.adapter;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分页视图的适配器, 每页一个视图
 */
public class SpecilEmporiumAdapter extends PagerAdapter {
	public List<View> mView = new ArrayList<View>();

	@Override
	public int getCount() {
		return mView == null ? 0 : mView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mView.get(position);
		// A view that already has a parent is not added again, since ViewGroup.addView throws for
		// a child that is already attached.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
