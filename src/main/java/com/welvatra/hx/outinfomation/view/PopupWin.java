/*
 * Wraps a PopupWindow whose content view holds two ListViews, a main one and a child one. The
 * constructor finds both by id, and each setter method that takes a ListAdapter puts it on one of
 * those lists.
 */
package com.welvatra.hx.outinfomation.view;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.chinamobile.salary.R;

public class PopupWin extends PopupWindow { 
    private View contentView;
    private ListView listView;
    private ListView listViewChlid;
    
    /**
     * The given view must contain views with ids listView and listViewChlid. Otherwise
     * findViewById returns null, and the adapter setters then fail with a NullPointerException.
     */
    public PopupWin(View view, int width, int height){
    	super(view, width, height);
    	contentView = view;
    	listView = (ListView)contentView.findViewById(R.id.listView);
    	listViewChlid = (ListView)contentView.findViewById(R.id.listViewChlid);
    } 
    
    /**
     * Applies the adapter to whatever ListView is currently stored, which setListView may have
     * replaced.
     */
    public void setListViewAdapter(ListAdapter adapter){
    	this.listView.setAdapter(adapter);
    	
    }
    
    public void setListViewChlid(ListAdapter adapter){
    	this.listViewChlid.setAdapter(adapter);
    }

	public ListView getListView() {
		return listView;
	}
	/**
	 * Swaps only the stored reference; the popup's displayed content view is not changed.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ListView getListViewChlid() {
		return listViewChlid;
	}

	public void setListViewChlid(ListView listViewChlid) {
		this.listViewChlid = listViewChlid;
	} 

}
