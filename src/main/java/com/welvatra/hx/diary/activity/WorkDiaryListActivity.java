/*
 * Shows diary entries in a pull-to-refresh list, with two title tabs that each load a different
 * set from the local DiaryService store. On creation it loads the first tab from the database and,
 * if that is empty, asks the server for entries; the server callback passes the response as a JSON
 * string to a Handler, which parses it, stores the entries with their attachments and reloads the
 * first tab. Tapping an entry opens its detail screen, the title button opens the write screen,
 * and a result code of 1 from either starts another fetch. A long press offers deletion, which
 * removes the entry on the server, then in the database and the list. The fields diaryList,
 * diaryListAdapter and pd are shared by all these paths and are replaced as a whole rather than
 * updated in place.
 */
package com.welvatra.hx.diary.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.service.AttachmentBeanService;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.adapter.DiaryListAdapter;
import com.welvatra.hx.diary.pojo.ReviewBean;
import com.welvatra.hx.diary.pojo.ReviewBeanJsonUtil;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.hx.diary.pojo.WorkDiaryBeanJsonUtil;
import com.welvatra.hx.diary.service.DiaryService;
import com.welvatra.hx.data.view.ContactBottomGroupView;
import com.welvatra.hx.login.activity.TeLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkDiaryListActivity extends BaseActivity implements
        AdapterView.OnItemLongClickListener, RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "WorkDiaryListActivity";
    private RefreshListView workdiaryListView;
    private DiaryListAdapter diaryListAdapter;
    /**
     * Reassigned, not refilled, on every tab switch and on each parsed server response, so each
     * adapter is built over the list that was current when it was created.
     */
    private List<WorkDiaryBean> diaryList = new ArrayList<WorkDiaryBean>();
    private DiaryService diaryService;
    private AttachmentBeanService attachBeanService;
    private WorkDiaryBean workDiaryBean;
    private RadioGroup topRadioGroup;
    private RadioButton radioButton,radioButton2;
    /**
     * The message code that doAsyncJsonAction sends on success and that the handler's second case
     * parses.
     */
    private final int HANDLER_REQUEST_WORK_SUCCESS = 201;
	/**
	 * Shared by the fetch and delete paths; a new dialog replaces the reference, so the callbacks
	 * can only dismiss the most recent one.
	 */
	private ProgressDialog pd;
    /**
     * Built in onCreate before init runs, because init hands it to the first adapters and may
     * start a fetch whose result is posted to it.
     */
    private Handler handler;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "in onCreate method");
        handler = buildHandler();
        init();
    }
	
    /**
     * 初始化页面
     */
    private void init() {
        // 获得ListView
        View listView = this.getLayoutInflater().inflate(
                R.layout.refresh_list_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The inflated layout is added to mainView first, so the findViewById on the next line can
        // find the list inside it.
        mainView.addView(listView, layoutParams);
        workdiaryListView = (RefreshListView) findViewById(R.id.refreshListView);
      
        // The tab group is inside the title view rather than the inflated list layout, so it is
        // looked up there.
        topRadioGroup = (RadioGroup) titleView.findViewById(R.id.radiogroup);
        topRadioGroup.setVisibility(View.VISIBLE);
        topRadioGroup.setOnCheckedChangeListener(this);
        radioButton=(RadioButton)titleView.findViewById(R.id.gzrz_radio);
        radioButton2=(RadioButton)titleView.findViewById(R.id.grrz_radio);

        Drawable drawable = getResources().getDrawable(R.drawable.line);
        workdiaryListView.setDivider(drawable);
        workdiaryListView.setCacheColorHint(0);
  
        //OnclicksListener
        workdiaryListView.setOnItemClickListener(diaryItemClickListener);
        workdiaryListView.setOnItemLongClickListener(this);
        workdiaryListView.setOnRefreshListener(this);
        workdiaryListView.setOnLoadMoreListener(this);
        // 初始化数据库服务
        diaryService = new DiaryService(this);
        // 初始化附件服务
        attachBeanService = new AttachmentBeanService(this);        
        // 通过自定义的布局来实现按钮,这个是左边返回按钮      
        this.setTitleLeftButtonBack("", R.drawable.back_selector,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        WorkDiaryListActivity.this.finish();
                    }
                });
        // 这个是右边按钮      
        this.setTitleRightButtonSend("", R.drawable.send_selector, buttonClickListener);
        //选择工作日志
        onCheckedChanged(topRadioGroup,R.id.gzrz_radio);
         
        diaryList = diaryService.queryDiaryByUserId("1","0");
        diaryListAdapter = new DiaryListAdapter(this, diaryList,handler);
        workdiaryListView.setAdapter(diaryListAdapter);
        // Creation contacts the server only when the database has nothing for the first tab;
        // otherwise new entries arrive only through pull-to-refresh or a result code of 1.
        if(diaryList.size()==0)
        {
        	updateData();
        }
    }

    MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
       
	            // Only this id is handled; any other view using this listener is ignored.
	            case R.id.title_rightBtnSend1:
	            	//写日志
	                Intent intent = new Intent();
	                // The write screen gets flag 1 and the detail screen gets flag 2, and both use
	                // request code 0, which is the code onActivityResult checks.
	                intent.putExtra("flag", 1);
	                intent.setClass(WorkDiaryListActivity.this,
	                        WorkDiaryWriteActivity.class);
	                WorkDiaryListActivity.this.startActivityForResult(intent, 0);
	                break;
            }
        }
    };

    AdapterView.OnItemClickListener diaryItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Intent intent = new Intent();           
            // The list view's position is one more than the index into diaryList, so tapping
            // position 1 opens diaryList.get(0).
            workDiaryBean = diaryList.get(position-1);
             intent.putExtra("flag", 2);
            intent.setClass(WorkDiaryListActivity.this,DiaryReviewDetailActivity.class);
            intent.putExtra("diaryBean", workDiaryBean);
           
            WorkDiaryListActivity.this.startActivityForResult(intent, 0);
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens use request code 0, so a result code of 1 from either one refetches;
        // any other result leaves the list as it is.
        if (requestCode == 0
                && resultCode == 1) {
            // 设置最新的数据
        	Log.d(TAG, "in onActivityResult method");
            updateData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 会话过期对话框
     */
    public void sessionOverdueDialog() {
        // Pressing OK opens the login screen with sessionOverdue set to true; this activity itself
        // is not finished here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("会话已过期请重新登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(WorkDiaryListActivity.this,
                        TeLoginActivity.class);
                intent.putExtra("sessionOverdue", true);
                WorkDiaryListActivity.this.startActivity(intent);
            }
        });
        builder.create().show();
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The same offset of one as the tap handler; the value is kept in a final local so the
		// dialog callback can use it.
		final int itemposition=position;
		 
		 new AlertDialog.Builder(this)
		.setTitle("删除日志")
		.setItems(R.array.diaryItems, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		
		// Only the first choice acts; choosing any other item closes the dialog without changes.
		switch(which)
		{
		
			case 0:				    
		    	WorkDiaryBean item = diaryList.get(itemposition-1);
				delectDiary(item,itemposition-1);		    	
			
			break;
		}
		 }
		}
		).create().show();
			// Returning true consumes the long press, so the item click listener does not also
			// open the detail screen.
			return true;
	}

	@Override
	public void OnLoadMore() {
	}

	public void updateData() {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            // The same "0" key is passed to saveDiaryListByUserId when the response is stored, so
            // the time sent and the rows saved use the same key.
            requestMap.put("lastReceivedTime", diaryService.time("0"));
            requestMap.put("userId", Constants.userId);
            // The dialog is cancelable; backing out only hides it while the request keeps running,
            // which is why the callbacks check isShowing before dismissing.
            pd = ProgressDialog.show(this, "", "数据获取中", true, true);
            this.doAsyncJsonAction("工作日志更新中", Constants.UrlHead
                    + "client.action.JournalAction$journalList", requestMap);
    }

	@Override
	public void OnRefresh() {
	
		// Both server callbacks call onRefreshComplete, so the list's refreshing state ends on
		// success and on failure.
		updateData();
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first query argument is "1" for gzrz_radio and "0" for grrz_radio; each switch
		// rereads the database and builds a new adapter, so in-memory changes that were never
		// stored are lost.
		switch (checkedId) {
		case R.id.gzrz_radio:
			// Both buttons are set explicitly because this method is also called directly, when no
			// radio click has changed them.
			radioButton.setChecked(true);
			radioButton2.setChecked(false);
			diaryList = diaryService.queryDiaryByUserId("1","0");
	        diaryListAdapter = new DiaryListAdapter(this, diaryList,handler);
	        workdiaryListView.setAdapter(diaryListAdapter);
			break;
		case R.id.grrz_radio:
			radioButton.setChecked(false);
			radioButton2.setChecked(true);
			diaryList = diaryService.queryDiaryByUserId("0","0");
	        diaryListAdapter = new DiaryListAdapter(this, diaryList,handler);
	        workdiaryListView.setAdapter(diaryListAdapter);			
			break;
		}
	}
	
	/**
	 * Keeps the bottom button group it is given; its onClick does nothing.
	 */
	class WorkJournalButtonClickListener extends MOAOnClickListener {
		ContactBottomGroupView buttonGroup;

		public WorkJournalButtonClickListener(ContactBottomGroupView buttonGroup) {
			this.buttonGroup = buttonGroup;
		}

		@Override
		public void onClick(View v) {
		}
	}
	/**
	 * 删除日志方法
	 * @param workDiaryBean
	 * @param postion
	 */
	private void delectDiary(WorkDiaryBean workDiaryBean,int postion)
	{
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The server is sent the bean's getId, while the local delete after success uses
		// getPrimaryId.
		requestMap.put("journalId", workDiaryBean.getId());
		pd = ProgressDialog.show(this, "", "删除中。。", true, true);
		// Only the index is passed on; it is resolved against diaryList at the start of the next
		// method, before the request is sent.
		this.doAsyncJsonAction1("日志删除",
                Constants.UrlHead
                    + "client.action.JournalAction$cancleJournal", requestMap,postion);
	}
	private void doAsyncJsonAction1(String msgWhat, String method, HashMap<String, Object> map,final int postion) {
        // For example, deleting at list position 3 passes index 2, and diaryList.get(2) is taken
        // here, before the asynchronous call.
        final WorkDiaryBean item = diaryList.get(postion);
        try {
            ServerAdaptor.getInstance(this).doAction(1,
                method, map, new ServiceSyncListener() {
                    public void onSuccess(ActionResponse actionResponse) {                      
                       
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        //更新数据库
                        List<String> diaryListnew=new ArrayList<String>();
                        // The entry was taken when the delete was sent; if diaryList has since
                        // been replaced, it is not in the list and only the database row goes.
                        diaryListnew.add(item.getPrimaryId());                   
                        // deleteDiaryById takes a list of primary ids; here it always has a single
                        // element.
                        diaryService.deleteDiaryById(diaryListnew);
                        Toast.makeText(WorkDiaryListActivity.this, "日志删除成功", Toast.LENGTH_SHORT).show();
                        // remove(Object) matches by equals rather than by index, so a shift in
                        // positions does not change which entry is removed.
                        diaryList.remove(item);
                        // The adapter is rebuilt over the shortened list instead of only being
                        // notified.
                        diaryListAdapter = new DiaryListAdapter(WorkDiaryListActivity.this, diaryList,handler);
                        workdiaryListView.setAdapter(diaryListAdapter);
                        diaryListAdapter.notifyDataSetChanged();    
                    }

                    public void onError(ActionResponse actionResponse) {
                        // On failure nothing is deleted locally and the list is unchanged; the
                        // only trace is this log line.
                        Log.i(TAG,
                            "error" + actionResponse.getMessage());
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }                      
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doAsyncJsonAction(String msgWhat, String method, HashMap<String, Object> map) {
        try {
            ServerAdaptor.getInstance(this).doAction(1,
                method, map, new ServiceSyncListener() {
                    public void onSuccess(ActionResponse actionResponse) {

                        // 请求成功
                    	Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("respData", actionResponse.getData().toString());
                        msg.setData(bundle);
                        msg.what = HANDLER_REQUEST_WORK_SUCCESS;
                        handler.sendMessage(msg);
                        workdiaryListView.onRefreshComplete();
                        if (pd != null && pd.isShowing()) {
                            
                            pd.dismiss();
                        }
                    }

                    public void onError(ActionResponse actionResponse) {
                        Log.i(TAG,
                            "error" + actionResponse.getMessage());
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        workdiaryListView.onRefreshComplete();
                        // 3: 会话过期
                        if (actionResponse.getCode() != 3) {
                            MAMessage.ShowMessage(WorkDiaryListActivity.this, "数据传送失败", actionResponse.getMessage());
                        }

                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建Handler
     */
    private Handler buildHandler() {
        // A Handler created without an explicit Looper uses the Looper of the thread that creates
        // it, which is the onCreate thread.
        return new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {                
            	String jsonData = msg.getData().getString("respData");              
            	
                Intent intent = new Intent();
                switch (msg.what) {
                    // An empty string gives an empty review list, so the detail screen still
                    // opens; a JSON parse failure is only logged and nothing is opened.
                    case 0:
                        try {
                            ArrayList<ReviewBean> reviewList;
                            if ("".equals(jsonData)) {
                                reviewList = new ArrayList<ReviewBean>();
                            }
                            else {
                                JSONArray json = new JSONArray(jsonData);
                                // 将接收的数据转化为对象
                                reviewList = ReviewBeanJsonUtil.getreviewList(json);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("reviewList", reviewList);
                            intent.putExtras(bundle);
                            intent.setClass(WorkDiaryListActivity.this,
                                    DiaryReviewDetailActivity.class);
                            // 跳转到下一个画面
                            WorkDiaryListActivity.this.startActivity(intent);
                        } catch (JSONException e) {
                            Log.i(TAG, e.getMessage(), e);
                        }
                        break;
                        //post方式工作日志
                    case HANDLER_REQUEST_WORK_SUCCESS:
                    	try {
                    		// A null or empty response leaves the list and database untouched and
                    		// shows no toast.
                    		if(jsonData != null && !jsonData.equals("")) {
	                    		JSONArray json = new JSONArray(jsonData);               	                 
	                    		// diaryList now holds only the entries just received, until the
	                    		// reload below replaces it.
	                    		diaryList = WorkDiaryBeanJsonUtil.getDiaryList(json);	                   
	                    		// 存储附件,返回id
	                    		for(WorkDiaryBean bean : diaryList) {
	                    			// 存储
	                    			bean.setAttachmentIds(attachBeanService.saveAttachmentList(bean.getAttachBeans()));
	                    		}
	                    		// 保存数据
	                    		diaryService.saveDiaryListByUserId(diaryList,"0");
	                    		// After a successful refresh the view always switches to the first
	                    		// tab and reloads it from the database, whichever tab was showing.
	                    		onCheckedChanged(topRadioGroup, R.id.gzrz_radio);
	                    		if(diaryList.size()==0)
	                    		{
	                    			Toast.makeText(WorkDiaryListActivity.this, "暂无日志更新", Toast.LENGTH_SHORT).show();
	                    		}
                    		}
                    	}catch (Exception e) {
                            // Any failure in parsing or storing is logged here and the refresh
                            // ends without a message to the user.
                            Log.i(TAG, e.getMessage(), e);
                        }
                    	break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well; it is not
                // overridden, so it does nothing.
                return false;
            }
        });
    }
   
}
