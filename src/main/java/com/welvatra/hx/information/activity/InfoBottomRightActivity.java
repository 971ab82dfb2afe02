/*
 * Offers a single delete item for the InformationBean passed in under the "infobean" extra.
 * Tapping it deletes that record through InformationService by its primary id, returns result code
 * 10 to the caller and closes the screen.
 */
package com.welvatra.hx.information.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.service.InformationService;

import java.util.ArrayList;
import java.util.List;

public class InfoBottomRightActivity extends BaseActivity{
	private RelativeLayout delete;
	private Intent intent;
	private InformationBean informationBean;
	private Handler handler;
	private InformationService informationService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_left);
		intent=getIntent();
		informationBean=(InformationBean)intent.getSerializableExtra("infobean");
		initView();
	}
	
	private void initView(){
		// Created in initView so it exists before the delete listener can fire.
		informationService = new InformationService(this);
		delete = (RelativeLayout)findViewById(R.id.shanchu);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// deleteInfoById takes a list of ids, so the one record is wrapped in a
				// single-element list.
				List<String> deleteList = new ArrayList<String>();
				deleteList.add(informationBean.getPrimaryId());
				informationService.deleteInfoById(deleteList);
				// The result code is set before finish so the caller's onActivityResult receives
				// 10.
				InfoBottomRightActivity.this.setResult(10);
				InfoBottomRightActivity.this.finish();
			}
		});
	}

}
