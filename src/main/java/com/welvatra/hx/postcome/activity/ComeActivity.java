/*
 * Lists the current user's pending received documents and opens one when it is tapped. onCreate
 * adds activity_post into the base container and requests the list. The response's
 * "receiptTodoList" array becomes PostComBean objects, which reach the UI thread through handler
 * message 1. That message creates the adapter the first time and refreshes it after that. Tapping
 * a row opens PostItemActivity with that bean, and result code 11 from any returning screen
 * reloads the list.
 */
package com.welvatra.hx.postcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.postcome.adapter.PostComAdapter;
import com.welvatra.hx.postcome.bean.PostComBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComeActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "ComeActivity";
	private ListView post_listview;
	private Handler handler;
	private PostComAdapter adapter;
	private List<PostComBean> beans = new ArrayList<PostComBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View news_mainView = getLayoutInflater().inflate( R.layout.activity_post, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(news_mainView, layoutParams);
		setTitleText("收文");
		setTitleLeftButton(getString(R.string.app_back),R.drawable.title_leftbutton_selector, new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
		initView();
		// onActivityResult calls this again with the same argument to refresh the list.
		getNews("");
	}
	
	void getNews(String lastTime){
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("clientUpdateTime", lastTime);
		requestMap.put("userId", Constants.userId);
		doAsyncJsonAction("淡定", "com.welvatra.client.action.DocumentAction$getMyReceiptTodoList",requestMap);
	}
	
	private void doAsyncJsonAction(final String msgWhat, String method,
			final HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(this).doAction(1, method, map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Log.e(TAG, "kkaissssssssssssssssssssss");
							// The payload is cast to JSONObject. If "receiptTodoList" is missing,
							// array stays null, the instanceof check fails, and beans keeps its
							// previous contents.
							JSONObject data = (JSONObject) returnObject.getData();
							JSONArray array = null;
							try {
								array = data.getJSONArray("receiptTodoList");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (array instanceof JSONArray) {
								beans = PostComBean.jsonToList(array);
								System.out.println("333333333333");
								Log.e(TAG, "----------------------"+beans.size());
							}
							// Sent even when no list was parsed, so the adapter is still created
							// or refreshed with whatever beans holds.
							handler.sendEmptyMessage(1);
						}
						@Override
						public void onError(ActionResponse returnObject) {
							// Errors are only logged; the list keeps its last contents.
							Log.i(TAG, "error" + returnObject.getMessage());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void initView(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what ==1){
					// The adapter is built once. Later loads reassign beans, so the new list is
					// handed over through setDataChanged.
					if(adapter==null){
						adapter=new PostComAdapter(ComeActivity.this, beans);
						post_listview.setAdapter(adapter);
					}else{
						adapter.setDataChanged(beans);
					}
				}
				switch (msg.what) {

				}
			}
		};
		
		post_listview=(ListView) findViewById(R.id.post_listview);
		post_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position is looked up in beans, the list last given to the adapter.
		PostComBean bean = beans.get(position);
		Intent intent = new Intent();
		intent.putExtra("bean", bean);
		intent.setClass(this, PostItemActivity.class);
		startActivityForResult(intent,2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any returning activity that sets result 11 reloads the
		// list.
		if(resultCode == 11){
			getNews("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
