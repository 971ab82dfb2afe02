/*
 * Shows one outgoing or incoming document and moves it through an approval chain. onCreate binds
 * the views and the UI-thread handler, reads the list item from the intent, then fetches details.
 * The network callback parses the attachments and a PostDetailBean, then posts message 1 so the
 * handler fills the views. The status string "0" to "5" decides both which history rows setStatus
 * reveals and which field and next status sendMsg submits. onActivityResult fills personBean and
 * strContent from the picker and editor screens, and the submit methods read them.
 */
package com.welvatra.hx.postcome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.notice.view.NoticeAttachListView;
import com.welvatra.hx.postcome.adapter.AttachmentListAdapter;
import com.welvatra.hx.postcome.bean.PostComBean;
import com.welvatra.hx.postcome.bean.PostDetailBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ComItemActivity extends BaseActivity {

	
	private static final String TAG = "ComItemActivity";
	/**
	 * The list item passed in under "bean". Its id keys every request, and its status picks the
	 * branch taken in sendMsg.
	 */
	private PostComBean bean;
	private TextView subject;
	private TextView  messageNumber,docType,confidential,urgencyLevel;
	private TextView  postperson;
	private TextView  selectperson;
	private Handler handler;
	private PostDetailBean detailBean;
	private ProgressDialog pd;
	/**
	 * Name and time pairs for each finished stage of the chain, filled by setStatus from
	 * detailBean.
	 */
	private TextView diaryAuthTv,draftTime,sytyUser,sytyTime,auditUser,auditTime,signPostUser,signPostTime,
	dispatchUser,dispatchTime,signReceiveUser;
	private LinearLayout diaryAuthLayout;
	private TextView diaryContentTv;
	private RelativeLayout lin_sytyUser,lin_auditUser,lin_signPostUser,lin_dispatchUser,lin_signReceiveUser,re_selectperson;
	/**
	 * Set only when the person tree returns result code 1, and null until then. sendMsg reads its
	 * user id as the next handler.
	 */
	private PersonBean personBean;
	private Button contentclick;
	/**
	 * Text returned by the content editor. It is sent as dealSuggestion, or as receiptNumber at
	 * status "5". It starts empty, so the status-5 check rejects submitting before any text is
	 * entered.
	 */
	private String strContent = "";
	/**
	 * Attachments parsed inside the network callback and read later in initDetailData. It stays
	 * null when the response has no "attachments" key.
	 */
	List<AttachmentBean> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = getLayoutInflater().inflate(R.layout.post_item, null); 
		this.mainView.addView(mainView);
		setTitleText("发文");
		setTitleLeftButton(getString(R.string.app_back), R.drawable.title_leftbutton_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComItemActivity.this.finish();
			}
		});
		
		/**
		 * 右侧审核按钮
		 */
		setTitleRightButton("审核", R.drawable.title_rightbutton_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
		
		/**
		 * 右侧拒审按钮
		 */
		setTitleRight1Button("拒审", R.drawable.title_rightbutton_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuse();
			}
		});
		// The order is needed: initView creates the views and the handler, initData loads bean,
		// and getDetail uses both bean.getId() and the handler.
		initView();
		initData();
		getDetail();
	}
	/**
	 * 点击拒审提交数据
	 */
	void refuse(){
		// A recipient must have been picked before rejecting. The request itself sends only the
		// id, the comment and status "0".
		if(postperson.getText().toString().trim().equals(""))
			Toast.makeText(ComItemActivity.this, "请填写收发人", Toast.LENGTH_SHORT).show();
		else{
			final HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("id", bean.getId());
			requestMap.put("dealSuggestion", strContent);
			requestMap.put("status", "0");
			try {
				ServerAdaptor.getInstance(this).doAction(1, "com.welvatra.client.action.DocumentAction$disposeMyDispatch", requestMap,
						new ServiceSyncListener() {
							@Override
							public void onError(ActionResponse returnObject) {
								super.onError(returnObject);
								// onError only logs, so the screen stays open and the user can
								// press the button again.
								Log.e(TAG, "--------------------------------error");
							}
							@Override
							public void onSuccess(ActionResponse returnObject) {
								Log.e(TAG, "--------------------------------onSuccess");
								Toast.makeText(ComItemActivity.this, "拒审成功", Toast.LENGTH_SHORT).show();
								// The caller receives result code 10 before this screen closes.
								setResult(10);
								ComItemActivity.this.finish();
							}
						});
			} catch (MAdaptorException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 *发送审批信息 
	 */
	void sendMsg(){
		// Status "5" is the last step: no next person is chosen. The entered text goes to
		// disposeMyReceipt as the receipt number, with the current user as registerUserId.
		if(bean.getStatus().trim().equals("5")){
			if(strContent.equals("")){
				Toast.makeText(ComItemActivity.this, "请填写收文字号", Toast.LENGTH_SHORT).show();
			}
			else{
				final HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("id", bean.getId());
				requestMap.put("status", "5");
				requestMap.put("receiptNumber", strContent);
				requestMap.put("registerUserId",Constants.userId);
				try {
					ServerAdaptor.getInstance(this).doAction(1, "com.welvatra.client.action.DocumentAction$disposeMyReceipt", requestMap,
							new ServiceSyncListener() {
								@Override
								public void onError(ActionResponse returnObject) {
									super.onError(returnObject);
									Log.e(TAG, "--------------------------------error");
								}
								@Override
								public void onSuccess(ActionResponse returnObject) {
									Log.e(TAG, "--------------------------------onSuccess");
									Toast.makeText(ComItemActivity.this, "审核成功", Toast.LENGTH_SHORT).show();
									setResult(10);
									ComItemActivity.this.finish();
								}
							});
				} catch (MAdaptorException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			
			// Statuses other than "5" need a chosen person, because its user id is sent as the
			// next stage's handler.
			if(postperson.getText().toString().trim().equals(""))
				Toast.makeText(ComItemActivity.this, "请填写收发人", Toast.LENGTH_SHORT).show();
			else{
				final HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("id", bean.getId());
				requestMap.put("dealSuggestion", strContent);
				// Current status maps to a field and a next status: "0" to sytyUserId and "1", "1"
				// to auditUserId and "2", "2" to signPostUserId and "3", "3" to dispatchUserId and
				// "4", "4" to signReceiveUserId and "5". Any other status sends only id and
				// dealSuggestion. These comparisons do not trim, unlike the status-5 check above.
				if(bean.getStatus().equals("1")){
					requestMap.put("auditUserId", personBean.getUserId());
					requestMap.put("status", "2");
				}
				else if(bean.getStatus().equals("2")){
					requestMap.put("signPostUserId", personBean.getUserId());
					requestMap.put("status", "3");
				}
				else if(bean.getStatus().equals("3")){
					requestMap.put("dispatchUserId", personBean.getUserId());
					requestMap.put("status", "4");
				}
				else if(bean.getStatus().equals("4")){
					requestMap.put("signReceiveUserId", personBean.getUserId());
					requestMap.put("status", "5");
				}
				else if(bean.getStatus().equals("0")){
					requestMap.put("status", "1");
					requestMap.put("sytyUserId", personBean.getUserId());
				}
				try {
					ServerAdaptor.getInstance(this).doAction(1, "com.welvatra.client.action.DocumentAction$disposeMyDispatch", requestMap,
							new ServiceSyncListener() {
								@Override
								public void onError(ActionResponse returnObject) {
									super.onError(returnObject);
									Log.e(TAG, "--------------------------------error");
								}
								@Override
								public void onSuccess(ActionResponse returnObject) {
									Log.e(TAG, "--------------------------------onSuccess");
									Toast.makeText(ComItemActivity.this, "审核成功", Toast.LENGTH_SHORT).show();
									// Unlike the other success paths, no result code is set here
									// before finishing.
									ComItemActivity.this.finish();
								}
							});
				} catch (MAdaptorException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 初始化数据
	 */
	void initData(){
		Intent intent = getIntent();
		// getDetail reads bean.getId() right after this, so the intent must carry a PostComBean
		// under "bean".
		bean = (PostComBean)intent.getSerializableExtra("bean");
		contentclick = (Button) findViewById(R.id.contentclick);
		contentclick.setOnClickListener(new contentClick());
	}
	class contentClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Passes the current strContent under "content". The editor's reply comes back through
			// onActivityResult with request code 2 and result code 3.
			Intent intent = new Intent(ComItemActivity.this, MeetingContnetActivity.class);
			intent.putExtra("content", strContent);
			startActivityForResult(intent, 2);
		
		}
		
	}
	/**
	 * 加载详情数据
	 */
	void initDetailData()
	{
        // Runs on the UI thread through handler message 1. detailBean stays null when the response
        // data was null or not a JSONObject, and then no view is filled.
        if(detailBean == null)
        	return;
        subject.setText(detailBean.getSubject());
        messageNumber.setText(detailBean.getMessageNumber());
        docType.setText(detailBean.getDocType());
        confidential.setText(detailBean.getConfidential());
        urgencyLevel.setText(detailBean.getUrgencyLevel());
        // getStatus must be non-null, because setStatus calls trim on it.
        setStatus(detailBean.getStatus());
        // The attachment list gets an adapter only when at least one attachment was parsed;
        // otherwise it is left as it is.
        if(list != null && !list.isEmpty()){
			NoticeAttachListView  attachmentListView = (NoticeAttachListView)findViewById(R.id.attachmentListView);
			attachmentListView.setAdapter(new AttachmentListAdapter(this, list));
		}
		
	}
	void setStatus(String status)
	{
		// Each status reveals the rows for the stages already done and relabels the person picker
		// for the next role. For example, "3" shows the draft, syty, audit and sign-post rows and
		// asks for the next person. The checks are separate ifs, but their values differ, so at
		// most one block runs.
		if (status.trim().equals("0")) {
			diaryAuthLayout.setVisibility(View.VISIBLE);
			diaryAuthTv.setText(detailBean.getDraftUser());
			draftTime.setText(detailBean.getDraftTime());
			selectperson.setText("请选择核稿人:");
		}
		if (status.trim().equals("1")) {
			diaryAuthLayout.setVisibility(View.VISIBLE);
			lin_sytyUser.setVisibility(View.VISIBLE);
			diaryAuthTv.setText(detailBean.getDraftUser());
			draftTime.setText(detailBean.getDraftTime());
			sytyUser.setText(detailBean.getSytyUser());
			sytyTime.setText(detailBean.getSytyTime());
			selectperson.setText("请选择审核人:");
		}
		if (status.trim().equals("2")) {
			diaryAuthLayout.setVisibility(View.VISIBLE);
			lin_sytyUser.setVisibility(View.VISIBLE);
			lin_auditUser.setVisibility(View.VISIBLE);
			diaryAuthTv.setText(detailBean.getDraftUser());
			draftTime.setText(detailBean.getDraftTime());
			sytyUser.setText(detailBean.getSytyUser());
			sytyTime.setText(detailBean.getSytyTime());
			auditUser.setText(detailBean.getAuditUser());
			auditTime.setText(detailBean.getAuditTime());
			selectperson.setText("请选择签发人:");
		}
		if (status.trim().equals("3")) {
			diaryAuthLayout.setVisibility(View.VISIBLE);
			lin_sytyUser.setVisibility(View.VISIBLE);
			lin_auditUser.setVisibility(View.VISIBLE);
			lin_signPostUser.setVisibility(View.VISIBLE);
			diaryAuthTv.setText(detailBean.getDraftUser());
			draftTime.setText(detailBean.getDraftTime());
			sytyUser.setText(detailBean.getSytyUser());
			sytyTime.setText(detailBean.getSytyTime());
			auditUser.setText(detailBean.getAuditUser());
			auditTime.setText(detailBean.getAuditTime());
			signPostUser.setText(detailBean.getSignPostUser());
			signPostTime.setText(detailBean.getSignPostTime());
			selectperson.setText("请选择发文人:");
		}
		if (status.trim().equals("4")) {
			diaryAuthLayout.setVisibility(View.VISIBLE);
			lin_sytyUser.setVisibility(View.VISIBLE);
			lin_auditUser.setVisibility(View.VISIBLE);
			lin_signPostUser.setVisibility(View.VISIBLE);
			lin_dispatchUser.setVisibility(View.VISIBLE);
			diaryAuthTv.setText(detailBean.getDraftUser());
			draftTime.setText(detailBean.getDraftTime());
			sytyUser.setText(detailBean.getSytyUser());
			sytyTime.setText(detailBean.getSytyTime());
			auditUser.setText(detailBean.getAuditUser());
			auditTime.setText(detailBean.getAuditTime());
			signPostUser.setText(detailBean.getSignPostUser());
			signPostTime.setText(detailBean.getSignPostTime());
			dispatchUser.setText(detailBean.getDispatchUser());
			dispatchTime.setText(detailBean.getDispatchTime());
			selectperson.setText("请选择签收人:");
		}
		// The last stage needs a receipt number rather than a person, so the picker row is hidden.
		if (status.trim().equals("5")) {
			re_selectperson.setVisibility(View.GONE);
			diaryAuthLayout.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 初始化控件
	 */
	void initView(){
		// Views are looked up inside BaseActivity's mainView, where onCreate has already added the
		// post_item layout.
		diaryAuthLayout = (LinearLayout) mainView.findViewById(R.id.diaryAuthLayout);
		lin_sytyUser = (RelativeLayout) mainView.findViewById(R.id.lin_sytyUser);
		lin_auditUser = (RelativeLayout) mainView.findViewById(R.id.lin_auditUser);
		lin_signPostUser = (RelativeLayout) mainView.findViewById(R.id.lin_signPostUser);
		lin_dispatchUser = (RelativeLayout) mainView.findViewById(R.id.lin_dispatchUser);
		lin_signReceiveUser = (RelativeLayout) mainView.findViewById(R.id.lin_signReceiveUser);
		re_selectperson = (RelativeLayout) mainView.findViewById(R.id.re_selectperson);
		
		subject = (TextView)mainView.findViewById(R.id.subject);
		messageNumber = (TextView)mainView.findViewById(R.id.messageNumber);
		diaryContentTv = (TextView)mainView.findViewById(R.id.diaryContentTv);
		docType = (TextView)mainView.findViewById(R.id.docType);
		confidential = (TextView)mainView.findViewById(R.id.confidential);
		urgencyLevel = (TextView)mainView.findViewById(R.id.urgencyLevel);
		diaryAuthTv = (TextView)mainView.findViewById(R.id.diaryAuthTv);
		draftTime = (TextView)mainView.findViewById(R.id.draftTime);
		sytyUser = (TextView)mainView.findViewById(R.id.sytyUser);
		sytyTime = (TextView)mainView.findViewById(R.id.sytyTime);
		auditUser = (TextView)mainView.findViewById(R.id.auditUser);
		auditTime = (TextView)mainView.findViewById(R.id.auditTime);
		signPostUser = (TextView)mainView.findViewById(R.id.signPostUser);
		signPostTime = (TextView)mainView.findViewById(R.id.signPostTime);
		dispatchUser = (TextView)mainView.findViewById(R.id.dispatchUser);
		dispatchTime = (TextView)mainView.findViewById(R.id.dispatchTime);
		signReceiveUser = (TextView)mainView.findViewById(R.id.signReceiveUser);
		postperson=(TextView)mainView.findViewById(R.id.postperson);
		selectperson=(TextView)mainView.findViewById(R.id.selectperson);
		selectperson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the person tree with request code 0 and the extra "ComePost" set to
				// "come". A chosen person comes back with result code 1 under "sendPerson".
				Intent intent=new Intent(ComItemActivity.this,ComePersonTreeActicity.class);
				intent.putExtra("ComePost", "come");
				startActivityForResult(intent,0);
			
			}
		});
		// Created on the main thread, so handleMessage runs there and may touch views. Message 1
		// means details arrived and also dismisses the progress dialog. Message 2 means the
		// request could not be sent.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==1){
					initDetailData();
					if(pd != null && pd.isShowing()){
						pd.dismiss();
					}
				}
				if(msg.what == 2){
					Toast.makeText(ComItemActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
	}
	/**
	 * 获取详情数据
	 */
	@SuppressWarnings("deprecation")
	void getDetail(){
		// The progress dialog can be cancelled. It is dismissed in onError, or by the handler
		// after message 1.
		pd = ProgressDialog.show(this, "", "数据获取中", true,true);
		final HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("id", bean.getId());
		try {
			ServerAdaptor.getInstance(this).doAction(1, "com.welvatra.client.action.DocumentAction$getDocContent", requestMap,
					new ServiceSyncListener() {
						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if(pd != null && pd.isShowing()){
								pd.dismiss();
							}
							Log.e(TAG, "--------------------------------error");
						}
						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Attachments are parsed in their own try, so a bad attachment array
							// is only printed and the detail bean is still built from the same
							// JSON.
							Object jsonData = returnObject.getData();
							Log.e(TAG, "--------------------------------onSuccess");
							if(jsonData!=null)
							{
								if(jsonData instanceof JSONObject)
								{
									try {
										JSONObject json = (JSONObject)jsonData;
										if(json.has("attachments")){
											JSONArray ary= json.getJSONArray("attachments");
											list = AttachmentJsonUtil.getAttachList(ary);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									detailBean = new PostDetailBean((JSONObject)jsonData);
								}
							}
							Log.e(TAG, "------------------success");
							// Sent even when the data was null or not a JSONObject. initDetailData
							// then returns early, but the handler still dismisses the dialog.
							handler.sendEmptyMessage(1);
						}
					});
		} catch (MAdaptorException e) {
			// Reached only when doAction throws while sending. The failure toast is shown through
			// the handler.
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 with result 1 carries the chosen person, and request 2 with result 3 carries
		// the edited text. Any other combination, such as a cancelled picker, leaves personBean
		// and strContent unchanged.
		if(requestCode==0 && resultCode==1){
			personBean = ((PersonBean)data.getSerializableExtra("sendPerson"));
			postperson.setText(personBean.getName());
		}
		if(requestCode == 2 && resultCode == 3){
			strContent = data.getStringExtra("content");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
