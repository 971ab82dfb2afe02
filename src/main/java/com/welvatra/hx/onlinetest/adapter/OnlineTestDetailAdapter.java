/*
 * Supplies the pager with a new OnlineTestDetailFragment for each page index. The page count is 0
 * until setNum is called, so the pager shows no pages before then.
 */
package com.welvatra.hx.onlinetest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvatra.hx.onlinetest.fragment.OnlineTestDetailFragment;

public class OnlineTestDetailAdapter extends FragmentPagerAdapter {
	private int num = 0;
	public OnlineTestDetailAdapter(FragmentManager fm) {
		
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new OnlineTestDetailFragment(position);
		return fragment;
	}
	
	public int getCount() {
		
		return num;
	}
	
	public void setNum(int num){
		this.num = num;
	}
}
