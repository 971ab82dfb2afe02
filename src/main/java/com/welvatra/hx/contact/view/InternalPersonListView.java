/*
 * Shows PersonBean entries through an InternalPersonListAdapter, with a line divider and a
 * transparent cache hint; the one-argument constructor skips all of this and sets no adapter.
 */
package com.welvatra.hx.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.adapter.InternalPersonListAdapter;
import com.welvatra.hx.contact.bean.PersonBean;

import java.util.List;

public class InternalPersonListView extends ListView {
	private static final String TAG = "InternalPersonListView";
	private List<PersonBean> personList;
	private InternalPersonListAdapter adapter;
	
	public InternalPersonListView(Context context) {
		super(context);
	}

	public InternalPersonListView(Context context, List<PersonBean> persons) {
		super(context);
		this.personList = persons;
		this.setDivider(this.getResources().getDrawable(R.drawable.line));
		adapter = new InternalPersonListAdapter(context, persons);
		// Color.alpha(0) yields 0, which gives a fully transparent cache hint.
		this.setCacheColorHint(Color.alpha(0));
		this.setAdapter(adapter);
	}
	
	public List<PersonBean> getPersonList() {
		return personList;
	}

	/**
	 * Swaps only this field; nothing here hands the new list to the adapter or refreshes the view.
	 */
	public void setPersonList(List<PersonBean> personList) {
		this.personList = personList;
	}
}
