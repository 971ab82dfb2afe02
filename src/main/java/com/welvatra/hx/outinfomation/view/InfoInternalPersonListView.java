/*
 * Shows a list of PersonBean entries as a ListView. The constructor that takes a list builds an
 * InfoInternalPersonListAdapter over it and attaches it; the single-argument constructor attaches
 * no adapter.
 */
package com.welvatra.hx.outinfomation.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.adapter.InfoInternalPersonListAdapter;

import java.util.List;

public class InfoInternalPersonListView extends ListView{
	private final static String TAG = "InternalPersonListView";
	private List<PersonBean> personList;
	private InfoInternalPersonListAdapter adapter;
	
	public InfoInternalPersonListView(Context context){
		super(context);
	};
	/**
	 * Sets a drawable divider and a transparent cache color hint before attaching the adapter
	 * built from the given list.
	 */
	public InfoInternalPersonListView(Context context, List<PersonBean> personList){
		super(context);
		this.personList = personList;
		this.setDivider(this.getResources().getDrawable(R.drawable.line)); 
		adapter = new InfoInternalPersonListAdapter(context, personList);  
		// Color.alpha(0) is the alpha byte of the int 0, which is 0, so the cache hint becomes
		// fully transparent.
		this.setCacheColorHint(Color.alpha(0));
		this.setAdapter(adapter);
	}
	public List<PersonBean> getPersonList() {
		return personList;
	}
	/**
	 * Only replaces the stored reference; the adapter created in the constructor keeps the list it
	 * was given.
	 */
	public void setPersonList(List<PersonBean> personList) {
		this.personList = personList;
	}
	
	
}
