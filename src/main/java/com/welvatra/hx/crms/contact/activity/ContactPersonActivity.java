/*
 * Lists every stored contact, lets the user search them by name, and opens a tapped contact in
 * read-only form. onStart loads the full list from DataService into a fresh adapter. The title's
 * right button replaces both searchData and the adapter with the search results. The item listener
 * reads searchData by position, so searchData has to stay the same list the current adapter shows.
 * The left button closes the screen.
 */
package com.welvatra.hx.crms.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.contact.adaptor.ContactsListAdaptor;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;
import com.welvatra.hx.crms.contact.db.DataService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactPersonActivity extends BaseActivity {
	private View view;
	private EditText et_search;
	private ListView lv_contacts;
	private DataService service;
	private ContactsListAdaptor adapter;
	private final String TAG = "ContactPersonActivity";
	private List<ContactsInfo> searchData = new ArrayList<ContactsInfo>();
	String typeName = "0";
	String id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "is creat view");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		service = new DataService(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		setTitleText("联系人");
		view = getLayoutInflater().inflate(R.layout.search, null);
		mainView.addView(view, param);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads every contact each time the screen becomes visible, so returning from the detail
		// screen replaces any search result. An empty result also shows a toast.
		searchData = service.getAllContactsInfo();
		lv_contacts.setAdapter(new ContactsListAdaptor(this, searchData));
		if(searchData.isEmpty()){
			Toast.makeText(this, "无联系人", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, this);
		setTitleRightButton("查询",R.drawable.title_rightbutton_selector,this);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);

		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the "item" extra is passed, without "custom_id", so ContactsAddActivity
				// opens in its read-only view mode.
				Intent intent = new Intent(ContactPersonActivity.this,
						ContactsAddActivity.class);
				intent.putExtra("item", (Serializable) searchData.get(position));
				startActivity(intent);
			}

		});
	}

	/**
	 * Both title buttons were registered in initView with this activity as their listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtn:
			finish();
			break;

		case R.id.title_rightBtn:
			String name = et_search.getText().toString().trim();
			// A blank or whitespace-only query shows a toast and returns before super.onClick
			// runs.
			if (name!=null&&!name.equals("")) {
				List<ContactsInfo> result = service.search(name);
				if (result != null && result.size() > 0) {
					searchData = result;
					adapter = new ContactsListAdaptor(this, searchData);
					// The count replaces the typed query in the search box; for example, three
					// matches show 搜索到3个结果.
					et_search.setText("搜索到" + searchData.size() + "个结果");
					lv_contacts.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					// With no match, the list keeps showing its previous rows.
					et_search.setText("搜索到0个结果");
				}
			}else{
				Toast.makeText(ContactPersonActivity.this,"条件错误",Toast.LENGTH_SHORT).show();
				return;
			}			
			
			break;
		}
		// Reached after the back case, after a non-blank search, and for any other id.
		super.onClick(v);
	}
}
