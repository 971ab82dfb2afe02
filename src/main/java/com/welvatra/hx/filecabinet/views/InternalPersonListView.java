/*
 * A ListView that, when built with a list of PersonBean, shows those people through an
 * InternalPersonListAdapter, with a line drawable as the divider and a transparent cache color
 * hint. The context-only constructor sets up none of this and leaves the adapter unset.
 */
package com.welvatra.hx.filecabinet.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.adapter.InternalPersonListAdapter;

import java.util.List;

/**
 * 公司人员
 */
public class InternalPersonListView extends ListView{
    private static final String TAG = "InternalPersonListView";
    private List<PersonBean> personList;
    private InternalPersonListAdapter adapter;

    public InternalPersonListView(Context context) {
        super(context);
    }
    public InternalPersonListView(Context context,List<PersonBean> personList) {
        super(context);
        this.personList=personList;
        Drawable d = getResources().getDrawable(R.drawable.line);
        setDivider(d);
        adapter = new InternalPersonListAdapter(context,personList);
        // Color.alpha(0) evaluates to 0, so the cache hint is fully transparent and the list's
        // scroll cache does not paint an opaque background behind the rows.
        this.setCacheColorHint(Color.alpha(0));
        this.setAdapter(adapter);
    }
	public List<PersonBean> getPersonList() {
		return personList;
	}
	/**
	 * Only replaces the field; the adapter keeps the list object it was constructed with.
	 */
	public void setPersonList(List<PersonBean> personList) {
		this.personList = personList;
	}
   
}
