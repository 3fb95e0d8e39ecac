/*
 * Supplies a ViewPager with one LayoutOne fragment per banner, built from the banner at the
 * requested position. The page count is fixed when the adapter is constructed.
 */
package com.talvanor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talvanor.fragment.LayoutOne;
import com.talvanor.model.Banners;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	private Context _context;
	/**
	 * This adapter's page count, the size of its own banner list.
	 */
	public int totalPage = 0;
	ArrayList<Banners> listBanners;

	public ViewPagerAdapter(Context context, FragmentManager fm, ArrayList<Banners> listBanners) {
		super(fm);
		this._context = context;
		this.listBanners =listBanners;
		// The size is read once here, so later changes to the passed list do not change getCount.
		totalPage = listBanners.size();

	}

	@Override
	public Fragment getItem(int position) {

		return LayoutOne.newInstance( _context, listBanners.get(position));

	}

	@Override
	public int getCount() {
		return totalPage;
	}

}
