/*
 * Shows a list of documents fetched from the server and opens one when it is tapped. onCreate
 * builds the screen and a back button, initView creates the handler and the list, and getNews
 * sends the request. The async callback replaces the beans field and posts message 1, and the
 * handler then binds or refreshes the adapter. Returning from the opened item with request code 2
 * fetches the list again.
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

public class PostActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "PostActivity";

    private ListView post_listview;

    private PostComAdapter adapter;

    /**
     * Starts empty and is replaced, not appended to, on each successful fetch; item taps index
     * into it.
     */
    private List<PostComBean> beans = new ArrayList<PostComBean>();

    /**
     * Created in initView before the first request, because the fetch callback always posts to it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	 View news_mainView = getLayoutInflater().inflate(
                 R.layout.activity_post, null);
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         mainView.addView(news_mainView, layoutParams);
         setTitleText("发文");
         setTitleLeftButton(getString(R.string.app_back), 
                R.drawable.title_leftbutton_selector, new View.OnClickListener() {
    
    			public void onClick(View v) {
    				finish();
    			}

    			
    		});
         
    	
    	// initView must run first so that both the handler and the list view exist when getNews is
    	// called.
    	initView();
    	getNews("");
    }
    
    void initView()
    {
    	
    	handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 1:
					// The first message builds the adapter around the current list. Later messages
					// pass the new list through setDataChanged, because the beans field now points
					// to a different list than the one the adapter was built with.
					if(adapter == null)
					{
						adapter = new PostComAdapter(PostActivity.this,beans);
						post_listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else
						adapter.setDataChanged(beans);			
					break;
				case 2:
					
					break;
				}
			}
    		
    	};
    	
    	post_listview = (ListView)findViewById(R.id.post_listview);
    	post_listview.setOnItemClickListener(this);
    	
    }
    
    
    /**
     * Builds the request from the given time and the logged-in user id, then sends it through
     * doAsyncJsonAction.
     */
    void getNews(String  time)
    {
    	HashMap<String, Object> requestMap = new HashMap<String, Object>();
    	requestMap.put("clientUpdateTime", time);
    	requestMap.put("userId", Constants.userId);
    	
    	doAsyncJsonAction("淡定", "com.welvatra.client.action.DocumentAction$getMyDispatchTodoList", requestMap);
    	
    }
    
    private void doAsyncJsonAction(final String msgWhat,
			String actionId, HashMap<String, Object> requestMap) {
		try {

			ServerAdaptor.getInstance(PostActivity.this).doAction(
					1, actionId, requestMap,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							Log.e(TAG,"kkaissssssssssssssssssssss");
							JSONObject json =  (JSONObject)returnObject.getData();
							JSONArray jsonArray = null;
							try {
								// If the key is missing, the exception is printed and jsonArray
								// stays null. The instanceof check below then fails, beans keeps
								// its old contents, and message 1 redraws the old list.
								jsonArray = json.getJSONArray("dispatchTodoList");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(jsonArray instanceof JSONArray)
							{
								beans = PostComBean.jsonToList(jsonArray);
								System.out.println("333333333333");
								Log.e(TAG,"----------------------"+beans.size());

							}
							handler.sendEmptyMessage(1);
							
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Log.i(TAG, "error" + returnObject.getMessage());

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position is used directly as an index into beans. This matches the rows only while the
	 * adapter holds that same list.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
            long id) {
    	
    	PostComBean bean = beans.get(position);
    	Intent intent = new Intent();
    	intent.putExtra("bean", bean);
    	intent.setClass(PostActivity.this,ComItemActivity.class);
    	startActivityForResult(intent, 2);
    }
    
  
    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data){
    	// Any result code reloads the list, so a status change made in the opened item shows up on
    	// return.
    	if(requestCode == 2)
    	{
    		System.out.println("44444444444444");
    		getNews("");
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    

}
