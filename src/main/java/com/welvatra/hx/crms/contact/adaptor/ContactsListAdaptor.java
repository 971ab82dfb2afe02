/*
 * Feeds a list view with contact rows, each showing a name, a mobile number and a call icon.
 * getView makes at most one row view per position and keeps it in a per-position cache, so later
 * calls for that position reuse it and the convertView the list offers goes unused. Data comes
 * from the constructor or setData, and tapping the icon dials whatever number the row's phone text
 * shows.
 */
package com.welvatra.hx.crms.contact.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdaptor extends BaseAdapter {

	private Context mContext;
	/**
	 * Stays null with the one-argument constructor; getCount then reports no rows until setData
	 * supplies a list.
	 */
	private List<ContactsInfo> mData;
	/**
	 * Indexed by list position; slots between the old size and a new position hold null until that
	 * position's view is made.
	 */
	private List<View> views;
	private LayoutInflater inflater;

	public ContactsListAdaptor(Context context, List<ContactsInfo> mData) {
		this.mContext = context;
		// The cast means the context must be an Activity, or construction throws.
		inflater = ((Activity) (mContext)).getLayoutInflater();
		this.mData = mData;
		this.views = new ArrayList<View>();
	}

	public ContactsListAdaptor(Context context) {
		this.mContext = context;
		inflater = ((Activity) (mContext)).getLayoutInflater();
		this.views = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		if (position >= views.size()) {
			itemView = null;
		} else {
			itemView = views.get(position);
		}
		final ContactsInfo contact = mData.get(position);
		if (null == itemView) {
			itemView = inflater.inflate(R.layout.contacts_list_item, null);
			// Pads the cache so set() can target the position; e.g. size 2 and position 4 adds
			// three nulls, filling slots 2 to 4 before set(4).
			while (views.size() <= position) {
				views.add(null);
			}
			views.set(position, itemView);
		}
		TextView contact_name = (TextView) itemView
				.findViewById(R.id.contact_name);

		ImageView contact_call = (ImageView) itemView
				.findViewById(R.id.contact_call);
		final TextView contact_phone = (TextView) itemView
				.findViewById(R.id.contact_phone);
		// The literal text "null" is shown as an empty name.
		contact_name.setText(contact.getUser_name().equals("null")?"":contact.getUser_name());
		contact_call.setBackgroundResource(R.drawable.ec_icon_phone);
		if (contact.getMobile() != null) {
			contact_phone.setText(contact.getMobile().equals("null")?"":contact.getMobile());
		} else {
			contact_phone.setText("");
		}

		contact_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number is read from the phone text at click time, so an empty mobile gives a
				// "tel:" URI with no number.
				String number = contact_phone.getText().toString();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ number));
				mContext.startActivity(intent);
			}
		});
		return itemView;
	}

	/**
	 * Only swaps the list and notifies nobody; cached row views are kept but rebound on the next
	 * getView call.
	 */
	public void setData(List<ContactsInfo> mData) {
		this.mData = mData;
	}

}
