/*
 * Lets the user pick one of the mailboxes returned by EmailSetService.queryEmail and hands it back
 * to the caller. Tapping a row puts that EmailSetBean in the result intent under "bean", sets
 * result code 200 and finishes, so the caller must start this screen for a result to receive it.
 */
package com.welvatra.hx.outinfomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.outinfomation.adapter.EmailSetAdapter;
import com.welvatra.hx.outinfomation.pojo.EmailSetBean;
import com.welvatra.hx.outinfomation.service.EmailSetService;

import java.util.List;

public class EmailSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private List<EmailSetBean> list;
	private EmailSetService emailService;
	private EmailSetAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		View view=getLayoutInflater().inflate(R.layout.emailsearch, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		super.mainView.addView(view, layoutParams);
		listView=(ListView)findViewById(R.id.emailsearchlistview);
		emailService=new EmailSetService(this);
		list=emailService.queryEmail();
		adapter=new EmailSetAdapter(this, list, 0);
		listView.setAdapter(adapter);
		adapter.setDataChanged(list);
		listView.setOnItemClickListener(this);
		this.setTitleText("邮箱选择");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In this plain ListView the position is the list index directly, with no shift by one.
		EmailSetBean bean=list.get(position);
		Intent intent=new Intent();
		intent.putExtra("bean", bean);
		setResult(200, intent);
		finish();
		
	}
	
	

}
