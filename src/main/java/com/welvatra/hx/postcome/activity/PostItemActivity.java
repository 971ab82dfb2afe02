/*
 * Shows one received document, passed in as a serialized bean under "bean", and submits the user's
 * handling of it. onCreate builds the views, creates the handler and calls getDetail. getDetail
 * fetches the content and attachments; message 1 then fills the views and sets the form fields
 * from the document's status. Child pickers and a text editor return results to onActivityResult.
 * That method stores personId, main_departId, cc_departId and strContent, which sendMsg later
 * packs into the dispose request according to the status. A successful submit sets result 11 and
 * finishes.
 */
package com.welvatra.hx.postcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.postcome.adapter.AttachmentListAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.notice.view.NoticeAttachListView;
import com.welvatra.hx.postcome.bean.PostComBean;
import com.welvatra.hx.postcome.bean.PostDetailBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostItemActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "PostItemActivity";
	
	/**
	 * Comes from the launching intent. Its id keys both the detail request and the submit request,
	 * and its status chooses the fields that sendMsg sends.
	 */
	private PostComBean bean;
	
	private TextView subject,
	messageNumber,
	docType,confidential,urgencyLevel,
	tv_send_department,
	tv_cc_department;
	
	/**
	 * Stays null until the detail response holds a JSONObject. initDetailData returns early while
	 * it is null.
	 */
	private PostDetailBean detailBean;
	
	private RelativeLayout host_department,
	will_department,
	re_selectperson;
	
	private TextView select_hostdepart,
	select_willdepart;
	
	
	private Handler handler;

	private TextView diaryContentTv;


	private String strContent = "";
	

	
	private TextView postperson,selectperson;
	
	/**
	 * These start as empty strings, so a value the user never picked is sent as empty text rather
	 * than null.
	 */
	private String selectPerson = "",cc_depart="",main_depart = "",personId = "",
					   main_departId="",cc_departId="";
	/**
	 * Filled only when the detail response has an "attachments" array.
	 */
	List<AttachmentBean> list;
	
	private PersonBean personBean;
	
	private Button contentclick;
	private TextView hostdepartment,willdepartment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View mainView = getLayoutInflater().inflate(
                R.layout.come_item, null);
        this.mainView.addView(mainView);
        setTitleText("收文");
        bean = (PostComBean)getIntent().getSerializableExtra("bean");
		setTitleRightButton("提交", com.chinamobile.salary.R.drawable.title_rightbutton_selector,
				new View.OnClickListener() {

					public void onClick(View v) {
						
						sendMsg();
					}
				});
		
		initView();
		
		// getDetail posts message 1 or 2 to this handler, so it is assigned before the request is
		// sent.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 1:
					initDetailData();
					break;
				case 2:
					
					break;
		
				}
			}
			
		};
		getDetail();
		
	}
	
	/**
	 * The fields sent depend on the status string, which is compared as text, so "5.5" is its own
	 * value. Statuses 10, 9, 8 and 5 send personId, the user picked with the person picker.
	 * Statuses 7, 6 and 5.5 add nothing beyond id, dealSuggestion and status.
	 */
	void sendMsg()
	{
		HashMap<String,Object> requestMap = new HashMap<String,Object>();
		requestMap.put("id", bean.getId());
		requestMap.put("dealSuggestion", strContent);
		requestMap.put("status", bean.getStatus());
		// For example, status "8" sends six keys: id, dealSuggestion, status, undertakeUserId,
		// mainSendDeptId and ccDeptId. A status outside the listed strings sends only the first
		// three.
		if(bean.getStatus().equals("10"))
		{
			requestMap.put("readUserId", personId);
		}else if(bean.getStatus().equals("9"))
		{
			requestMap.put("operatorUserId", personId);
		}else if(bean.getStatus().equals("8"))
		{
			requestMap.put("undertakeUserId", personId);
			requestMap.put("mainSendDeptId", main_departId);
			requestMap.put("ccDeptId", cc_departId);
		}else if(bean.getStatus().equals("7")) 
		{
			
		}else if(bean.getStatus().equals("6"))
		{
			
		}else if(bean.getStatus().equals("5.5"))
		{
			
		}else if(bean.getStatus().equals("5"))
		{
			requestMap.put("registerUserId", personId);
			requestMap.put("receiptNumber", "");
		}
		
		try {
			ServerAdaptor.getInstance(PostItemActivity.this).doAction(
					1,
					"com.welvatra.client.action.DocumentAction$disposeMyReceipt",
					requestMap, new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							Log.e(TAG, "--------------------------------error");
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							Log.e(TAG, "--------------------------------onSuccess");
							Toast.makeText(PostItemActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							// Result code 11 tells the launching activity that the submit
							// succeeded before this screen closes.
							setResult(11);
							finish();
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
		}
	}
	
	void initView()
	{
		
		contentclick = (Button)mainView.findViewById(R.id.contentclick);
		// The editor is opened with request code 2. onActivityResult reads its text back only when
		// it answers with result code 3.
		contentclick.setOnClickListener(new contentClick());
		
		hostdepartment = (TextView)mainView.findViewById(R.id.hostdepartment);
		willdepartment = (TextView)mainView.findViewById(R.id.willdepartment);
		
		host_department = (RelativeLayout)mainView.findViewById(R.id.host_department);
		will_department = (RelativeLayout)mainView.findViewById(R.id.will_department);
		re_selectperson = (RelativeLayout)mainView.findViewById(R.id.re_selectperson);
		// Both rows use this activity as their listener, so their clicks reach onClick below and
		// fall through to the base class.
		host_department.setOnClickListener(this);
		will_department.setOnClickListener(this);
		
		tv_send_department = (TextView)mainView.findViewById(R.id.tv_send_department);
		
		tv_cc_department = (TextView)mainView.findViewById(R.id.tv_cc_department);
		
		subject = (TextView)mainView.findViewById(R.id.subject);
		
		messageNumber = (TextView)mainView.findViewById(R.id.messageNumber);
		
		diaryContentTv = (TextView)mainView.findViewById(R.id.diaryContentTv);
		
		docType = (TextView)mainView.findViewById(R.id.docType);
		
		confidential = (TextView)mainView.findViewById(R.id.confidential);
		
		urgencyLevel = (TextView)mainView.findViewById(R.id.urgencyLevel);
		
		selectperson = (TextView)mainView.findViewById(R.id.selectperson);
		
		postperson = (TextView)mainView.findViewById(R.id.postperson);
		
		selectperson.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(PostItemActivity.this,ComePersonTreeActicity.class);
				intent.putExtra("ComePost", "come");
				// Shares request code 0 with the host-department picker; onActivityResult tells
				// them apart by the result code, 1 here versus 3.
				startActivityForResult(intent, 0);
			}

			
		});
		
		select_hostdepart = (TextView)mainView.findViewById(R.id.select_hostdepart);
		select_hostdepart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(PostItemActivity.this,DepartPersonTreeActicity.class);
				intent.putExtra("ComePost", "main");
				startActivityForResult(intent, 0);
			}

			
		});
		
		select_willdepart = (TextView)mainView.findViewById(R.id.select_willdepart);
		select_willdepart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(PostItemActivity.this,DepartPersonTreeActicity.class);
				intent.putExtra("ComePost", "cc");
				// Request code 1 with result 3 marks the cc department, so its group id goes into
				// cc_departId.
				startActivityForResult(intent, 1);
			}

			
		});
		
		
	}
	
	void initDetailData()
	{
		if (detailBean == null)
			return;
		subject.setText(detailBean.getSubject());
		
		messageNumber.setText(detailBean.getMessageNumber());
		
		docType.setText(detailBean.getDocType());
		
		confidential.setText(detailBean.getConfidential());
		
		urgencyLevel.setText(detailBean.getUrgencyLevel());
		
		tv_send_department.setText(detailBean.getMainSendDept());
		
		tv_cc_department.setText(detailBean.getCcDept());
		setStatus( detailBean.getStatus());
		
		// The attachment list is bound only when at least one attachment was parsed; otherwise the
		// view keeps whatever the layout gives it.
		if(list!= null&&!list.isEmpty())
		{
			NoticeAttachListView attachmentListView = (NoticeAttachListView) findViewById(R.id.attachmentListView);
			attachmentListView.setAdapter(new AttachmentListAdapter(PostItemActivity.this, list));
		}
	}
	
	
	/**
	 * Matches exact strings, as sendMsg does. Status 8 reveals the two department rows, 7 and 6
	 * hide the person row, and any other value leaves the layout defaults.
	 */
	void setStatus(String status)
	{
		if(status.equals("10"))
		{
			selectperson.setText("请选择阅批人:");
		}else if(status.equals("9"))
		{
			selectperson.setText("请选择分办人:");
		}else if(status.equals("8"))
		{
			selectperson.setText("请选择承办人:");
			host_department.setVisibility(View.VISIBLE);
			will_department.setVisibility(View.VISIBLE);
		}else if(status.equals("7"))
		{
			re_selectperson.setVisibility(View.GONE);
		}else if(status.equals("6"))
		{
			re_selectperson.setVisibility(View.GONE);
		}else if(status.equals("5.5"))
		{
			selectperson.setText("请选择拟办人:");
		}else if(status.equals("5"))
		{
			selectperson.setText("请选择登记人:");
		}
	}
	
	
	void getDetail()
	{
		HashMap<String,Object> requestMap = new HashMap<String,Object>();
		requestMap.put("id", bean.getId());
		
		try {
			ServerAdaptor.getInstance(PostItemActivity.this).doAction(1, "com.welvatra.client.action.DocumentAction$getDocContent",
					requestMap, new ServiceSyncListener(){

						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							Log.e(TAG, "--------------------------------error");
						}
						public void onSuccess(ActionResponse returnObject) {
							
							
							Object jsonData = returnObject.getData();
							Log.e(TAG, "--------------------------------onSuccess");
							// Attachment parsing sits in its own try block, so a malformed array
							// is only printed and detailBean is still built from the same object.
							if ((null != jsonData) && (jsonData instanceof JSONObject)) {
								try {
									JSONObject json = (JSONObject) jsonData;
									if (!json.has("attachments")) {
										
									} else {
										JSONArray ary = json.getJSONArray("attachments");
										list = AttachmentJsonUtil.getAttachList(ary);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								detailBean = new PostDetailBean((JSONObject)jsonData);
							}
							Log.e(TAG,"------------------success");
							// Sent even when the data is not a JSONObject; initDetailData then
							// finds detailBean null and does nothing.
							handler.sendEmptyMessage(1);
						}
						
						
					});
		} catch (MAdaptorException e) {
			// Message 2 has an empty case in the handler, so a failed request leaves the screen
			// unfilled.
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
		
	}
	
	
    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data){
    	
    	// Result code 1 comes from the person picker, and its user id becomes personId for status
    	// 10, 9, 8 or 5.
    	if(requestCode == 0&&resultCode == 1)
    	{
    		// The department pickers also write into personBean, so sendMsg submits personId.
    		personBean = (PersonBean)data.getSerializableExtra("sendPerson");
    		
        	postperson.setText(personBean.getName());
        	personId = personBean.getUserId();
    	}
    	
    	// The host-department picker answers with result 3 on request code 0. It stores the group
    	// id in main_departId and leaves personId unchanged.
    	if(requestCode == 0&&resultCode == 3)
    	{
    		personBean = (PersonBean)data.getSerializableExtra("sendPerson");
    		
    		hostdepartment.setText(personBean.getName());
    		main_departId = personBean.getGroupId();
        	Log.e(TAG,"personId"+main_departId);

    	}
    	
    	if(requestCode == 1&&resultCode == 3)
    	{
    		personBean = (PersonBean)data.getSerializableExtra("sendPerson");
    		
    		willdepartment.setText(personBean.getName());
    		cc_departId = personBean.getGroupId();
        	Log.e(TAG,"personId"+cc_departId);
    	}
    	
    	if(requestCode == 2&&resultCode == 3)
    	{
    		// The edited suggestion replaces strContent. It is sent as dealSuggestion and passed
    		// back to the editor the next time it opens.
    		strContent = data.getStringExtra("content");
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	

	class contentClick implements View.OnClickListener{

		/**
		 * Passes the current text so the editor opens with what was entered before.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(PostItemActivity.this,MeetingContnetActivity.class);
			intent.putExtra("content", strContent);
			startActivityForResult(intent, 2);
		}
		
	}

	/**
	 * No id has its own case, so every click handled here is forwarded to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
	
		
		default:
			super.onClick(v);
			break;
		}
	
	}
    
    


}
