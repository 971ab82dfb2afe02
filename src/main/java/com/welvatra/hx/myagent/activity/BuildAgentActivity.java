/*
 * Builds a workflow-start form at run time from a server definition and posts the values the user
 * enters. On creation it fetches the form for the process type passed in the intent. It then adds
 * one row per field to a container, giving each input widget the id 88000 plus the field's
 * position. The operator picker and the person and department selector rows open a contact tree.
 * onActivityResult writes the chosen names into the rows and keeps the recipient ids. The right
 * title button runs doNextFlow, which reads each widget back by the same id formula and posts the
 * values with the recipient. Attachment results also come back through onActivityResult and update
 * a static list shown by the chooser adapter.
 */
package com.welvatra.hx.myagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.information.activity.InfoAttachmentOperateActivity;
import com.welvatra.hx.information.adapter.InfoImageChooseAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.myagent.bean.MyAgentDtBean;
import com.welvatra.hx.myagent.bean.MyAgentExecuteBean;
import com.welvatra.hx.myagent.bean.SQAgentTypeBean;
import com.welvatra.hx.task.view.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the item-click listener for attachment entries, opening the tapped attachment in
 * InfoAttachmentOperateActivity with an operate type chosen from its file extension.
 */
public class BuildAgentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String SM_TAG = "BuildAgentActivity";
	
	private InfoImageChooseAdapter fileChooseAdapter;
	/**
	 * Public and static, so every holder sees the list of the most recently created instance;
	 * initView replaces it with a fresh empty list each time the activity is created.
	 */
	public static List<InfoAttachmentBean> attachmentList;
	private StringBuffer attachments;
	private ProgressDialog pd = null;
	/**
	 * A field used as the loop index both when rows are built and when values are collected;
	 * because widget ids come from it, both loops must walk myAgentDetailBeans in the same order.
	 */
	private int i = 0;
	/**
	 * requestMap carries the form fetch and is later reused for the start request; requestMap1 is
	 * sent as paramMap, requestMap2 as variables and requestMap3 as details.
	 */
	private HashMap<String, Object> requestMap = null;
	private HashMap<String, Object> requestMap1 = null;
	private HashMap<String, Object> requestMap2 = null;
	private HashMap<String, Object> requestMap3 = null;
	private PersonBean personBean;
	private TextView textView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	
	private EditText editText;
	private CheckBox cBox;
	private PersonService personService;
	private MyAgentExecuteBean myAgentExecuteBean;
	private MyAgentDtBean myAgentDtBean;
	private SQAgentTypeBean sqAgentTypeBean;
	private String[] arr = null;
	private String[] crr = null;
	private int[] brr = null;
	/**
	 * Set by an operator pick or a user-selector pick; of the three, only recipientUserIds goes
	 * into the start request.
	 */
	private String recipientUserIds;
	private String recipientGroupIds;
	private String recipientUserNames;
	private InfoAttachmentBean infoAttachmentBean;
	private Intent intent;
	private LinearLayout linearLayout;
	/**
	 * Main-form fields followed by sub-form fields; a field's index in this list fixes its widget
	 * id.
	 */
	private List<MyAgentDtBean> myAgentDetailBeans;
	private TextView operator_tx, operator_name;
	private ImageView select_operator, imageView1, imageView2;
	/**
	 * Shared by every added row and divider: full width, height wrapped to content.
	 */
	private RelativeLayout.LayoutParams layoutParams1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	initView();
    }
    
	private void initView(){
    	
    	// The intent must carry a SQAgentTypeBean under "sqAgentTypeBean"; its defId is used both
    	// to fetch the form and to start the flow.
    	sqAgentTypeBean = (SQAgentTypeBean) getIntent().getSerializableExtra("sqAgentTypeBean");
    	
    	View contentView = getLayoutInflater().inflate(R.layout.agent_sq_execute_detail, null);
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	// mainView comes from BaseActivity; the layout is inflated without a parent and added at
    	// full size.
    	mainView.addView(contentView,layoutParams);
    	setTitleText("发起流程");
    	setTitleLeftButtonBack("",R.drawable.back_selector, buttonClickListener);
    	// Both title buttons route through buttonClickListener, which tells them apart by view id.
    	setTitleRightButton("发起",R.drawable.title_rightbutton_selector,buttonClickListener);
    	
    	linearLayout = (LinearLayout) findViewById(R.id.execute_agent_detail);
    	layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	myAgentExecuteBean = new MyAgentExecuteBean();
    	// Must exist before the server reply arrives, since onSuccess appends the parsed fields to
    	// it.
    	myAgentDetailBeans = new ArrayList<MyAgentDtBean>();
    	myAgentDtBean = new MyAgentDtBean();
    	
    	// 附件列表 构造适配器 准备数据
    	attachments = new StringBuffer();
    	fileChooseAdapter = new InfoImageChooseAdapter(this);
    	
    	// Replacing the static list drops any attachments held from an earlier instance.
    	attachmentList = new ArrayList<InfoAttachmentBean>();
    	
    	operator_tx = (TextView) findViewById(R.id.operator_tx);
    	operator_name = (TextView) findViewById(R.id.operator_name);
    	select_operator = (ImageView) findViewById(R.id.select_operator);
    	
    	// The maps are created before getAgentSQDetail, which fills requestMap.
    	requestMap = new HashMap<String, Object>();
		requestMap1 = new HashMap<String, Object>();
		requestMap2 = new HashMap<String, Object>();
		requestMap3 = new HashMap<String, Object>();
    	
		 // Only starts the asynchronous fetch; the field rows appear later, when onSuccess runs.
		 getAgentSQDetail();
		 
		 
		 select_operator.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(BuildAgentActivity.this,ContactPersonTreeActicity.class);
				 // The operator picker uses request code 0 with flag "0"; its result is handled by
				 // the requestCode 0 branch of onActivityResult when resultCode is 1.
				 intent.putExtra("flag", "0");
				 startActivityForResult(intent, 0);
			 }
		 });
		 
		 
		 textView1 = (TextView) findViewById(1);
		 textView2 = (TextView) findViewById(2);
		 
	}
    
    /**
     * Fills requestMap with user, party and process definition id, then shows a cancelable
     * progress dialog stored in pd so the listener can dismiss it.
     */
    private void getAgentSQDetail(){
    	requestMap.put("userId", Constants.userId);
    	requestMap.put("partyId", Constants.partyId);
    	requestMap.put("defId", sqAgentTypeBean.getDefId());
    	pd = ProgressDialog.show(BuildAgentActivity.this, "", "数据获取中", true, true);
    	doAsyncJsonAction(Constants.UrlHead+"client.action.AppFlowAction$getProForm", requestMap);
    }
    
/**
 * Passes 1 as the first argument along with the shared listener; an exception thrown while
 * starting the call is printed and not rethrown.
 */
private void doAsyncJsonAction(String action, HashMap<String, Object> map) {
		
		try {
			ServerAdaptor.getInstance(this).doAction(1, action, map, getAsyncJsonListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * onSuccess closes the dialog, parses the reply and builds one row per field; onError only
	 * closes the dialog.
	 */
	private ServiceSyncListener getAsyncJsonListener() {
		
		return new ServiceSyncListener() {
			
			@Override
			public void onSuccess(ActionResponse returnObject) {
				if(null != pd && pd.isShowing()) {
					pd.dismiss();
				}
				Gson gson = new Gson();
				// The backslash-stripped string is only logged; parsing below uses the unmodified
				// data string.
				String jsonString =  returnObject.getData().toString().replace("\\", "");
				Log.e("jsonString=====>", jsonString);
				
				try {
					// If parsing throws, the exception is printed and myAgentExecuteBean keeps its
					// previous value.
					myAgentExecuteBean = gson.fromJson(returnObject.getData().toString(), new TypeToken<MyAgentExecuteBean>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Main-form fields are added first, so a sub-form field's position, and therefore
				// its widget id, comes after all main-form fields.
				myAgentDetailBeans.addAll(myAgentExecuteBean.getMainform());
				myAgentDetailBeans.addAll(myAgentExecuteBean.getSubform());
				
				// Builds a horizontal row whose kind is chosen by xtype; an xtype not matched
				// below gets no row, though its position still counts toward later ids.
				for ( i=0;i<myAgentDetailBeans.size();i++) {
					
					myAgentDtBean = myAgentDetailBeans.get(i);
					arr = new String[myAgentDetailBeans.size()];
					arr[i] = myAgentDtBean.getKey();
					brr = new int[myAgentDetailBeans.size()];
					// Widget id is 88000 plus the position; for example the third field (i = 2)
					// gets id 88002, and doNextFlow finds it with the same formula.
					brr[i] = 88000+i;
					
					// getXtype must not be null, since equals is called on it.
					if (myAgentDtBean.getXtype().equals("userselector")) {
						LinearLayout linearLayout1 = new LinearLayout(BuildAgentActivity.this);
						linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout1.setPadding(0, 5, 0, 5);
						
						TextView textView = new TextView(BuildAgentActivity.this);
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						textView.setText(myAgentDtBean.getLabel()+":");
						// Each selector row holds the label at index 0, the value text at index 1
						// and the picker icon at index 2.
						linearLayout1.addView(textView,0);
						
						textView1 = new TextView(BuildAgentActivity.this);
						textView1.setTextColor(Color.BLACK);
						textView1.setTextSize(20);
						textView1.setText("");
						textView1.setId(brr[i]);
						linearLayout1.addView(textView1,1);
						
						imageView1 = new ImageView(BuildAgentActivity.this);
						imageView1.setBackgroundResource(R.drawable.info_chooseperson_img);
						linearLayout1.addView(imageView1,2);
						
						// Captures this row's TextView so a tap re-points textView1 to it before
						// launching the picker; with several user-selector rows, the result lands
						// in the row tapped last.
						final TextView rowText = textView1;
						imageView1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								textView1 = rowText;
								Intent intent = new Intent(BuildAgentActivity.this,ContactPersonTreeActicity.class);
								intent.putExtra("flag", "2");
								// Request code 2 with flag "2"; the result is written to
								// textView1, which is set to this row's TextView when tapped.
								startActivityForResult(intent, 2);
							}
						});
						
						// A divider image follows each row in the container.
						ImageView view = new ImageView(BuildAgentActivity.this);
						view.setBackgroundResource(R.drawable.line);
						
						linearLayout.addView(linearLayout1,layoutParams1);
						linearLayout.addView(view,layoutParams1);
						
						
					} else if(myAgentDtBean.getXtype().equals("depselector")){
						
						LinearLayout linearLayout2 = new LinearLayout(BuildAgentActivity.this);
						linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout2.setPadding(0, 5, 0, 5);
						
						textView = new TextView(BuildAgentActivity.this);
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						textView.setText(myAgentDtBean.getLabel()+":");
						linearLayout2.addView(textView,0);
						
						textView2 = new TextView(BuildAgentActivity.this);
						textView2.setTextColor(Color.BLACK);
						textView2.setTextSize(20);
						textView2.setText("");
						textView2.setId(brr[i]);
						linearLayout2.addView(textView2,1);
						
						imageView2 = new ImageView(BuildAgentActivity.this);
						imageView2.setBackgroundResource(R.drawable.info_chooseperson_img);
						imageView2.layout(0, 5, 0, 5);
						linearLayout2.addView(imageView2,2);
						
						// Same capture as the user selector: the tap re-points textView2 to this
						// row so the department result lands here.
						final TextView depText = textView2;
						imageView2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								textView2 = depText;
								Intent intent = new Intent(BuildAgentActivity.this,ContactPersonTreeActicity.class);
								intent.putExtra("flag", "3");
								// Request code 3 with flag "3"; the result is written to
								// textView2, which is set to this row's TextView when tapped.
								startActivityForResult(intent, 3);
							}
						});
						
						ImageView view = new ImageView(BuildAgentActivity.this);
						view.setBackgroundResource(R.drawable.line);
						
						linearLayout.addView(linearLayout2,layoutParams1);
						linearLayout.addView(view,layoutParams1);
						
					} else if(myAgentDtBean.getXtype().equals("checkbox")){
						
						LinearLayout linearLayout3 = new LinearLayout(BuildAgentActivity.this);
						linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout3.setPadding(0, 5, 0, 5);
						
						textView = new TextView(BuildAgentActivity.this);
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						textView.setText(myAgentDtBean.getLabel()+":");
						linearLayout3.addView(textView,0);
						
						cBox = new CheckBox(BuildAgentActivity.this);
						// The checkbox carries the field id so doNextFlow can read its checked
						// state; the label sits in the TextView beside it.
						cBox.setId(brr[i]);
						linearLayout3.addView(cBox,1);
						
						ImageView view = new ImageView(BuildAgentActivity.this);
						view.setBackgroundResource(R.drawable.line);
						
						linearLayout.addView(linearLayout3,layoutParams1);
						linearLayout.addView(view,layoutParams1);
						
					} else if(myAgentDtBean.getXtype().equals("datefield")){
						
						LinearLayout linearLayout4 = new LinearLayout(BuildAgentActivity.this);
						linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout4.setPadding(0, 5, 0, 5);
						
						textView = new TextView(BuildAgentActivity.this);
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						textView.setText(myAgentDtBean.getLabel()+":");
						linearLayout4.addView(textView,0);
						
						textView4 = new TextView(BuildAgentActivity.this);
						textView4.setTextColor(Color.BLACK);
						textView4.setTextSize(20);
						// The date field starts with the current time formatted as yyyy-MM-dd
						// HH:mm:ss in the default locale and time zone.
						Date date = new Date();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						textView4.setText(simpleDateFormat.format(date));
						textView4.setId(brr[i]);
						linearLayout4.addView(textView4,1);
						
						// The whole row is clickable, and TimeListener keeps this row's TextView
						// as the target for the picker.
						linearLayout4.setOnClickListener(new TimeListener(textView4));
						
						ImageView view = new ImageView(BuildAgentActivity.this);
						view.setBackgroundResource(R.drawable.line);
						
						linearLayout.addView(linearLayout4,layoutParams1);
						linearLayout.addView(view,layoutParams1);
						
					} else if (myAgentDtBean.getXtype().equals("textfield") || myAgentDtBean.getXtype().equals("numberfield") || myAgentDtBean.getXtype().equals("fckeditor")) {
						LinearLayout linearLayout5 = new LinearLayout(BuildAgentActivity.this);
						linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout5.setPadding(0, 5, 0, 5);
						
						textView = new TextView(BuildAgentActivity.this);
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						textView.setText(myAgentDtBean.getLabel()+":");
						linearLayout5.addView(textView,0);
						
						editText = new EditText(BuildAgentActivity.this);
						editText.setTextColor(Color.BLACK);
						editText.setTextSize(20);
						editText.setId(brr[i]);
						linearLayout5.addView(editText,1);
						
						ImageView view = new ImageView(BuildAgentActivity.this);
						view.setBackgroundResource(R.drawable.line);
						
						linearLayout.addView(linearLayout5,layoutParams1);
						linearLayout.addView(view,layoutParams1);
					}
				}
			}
			
			@Override
			public void onError(ActionResponse returnObject) {
				if(null != pd && pd.isShowing()) {
					pd.dismiss();
				}
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes attachmentList directly, so the adapter must show entries in list
		// order.
		infoAttachmentBean = attachmentList.get(position);
		intent = new Intent();
		intent.setClass(this, InfoAttachmentOperateActivity.class);
		intent.putExtra("bean", infoAttachmentBean);
		intent.putExtra("fileIndex", position);
		
		// Extensions are compared case-sensitively, so "JPG" falls through to the last branch with
		// operateType 3.
		String strFileType = infoAttachmentBean.getFileExt();
		// 如果是可以调用第三方软件打开的附件
		if (strFileType.equals("jpg") || strFileType.equals("png") ||
				strFileType.equals("pdf") ||
				strFileType.equals("xls") || strFileType.equals("xlsx") ||
				strFileType.equals("doc") || strFileType.equals("docx") ||
				strFileType.equals("txt") || 
				strFileType.equals("ppt") || strFileType.equals("pptx")) {
			intent.putExtra("operateType", 2); // 打开附件
			startActivityForResult(intent, 2);
		} else if (infoAttachmentBean.getFileExt().equals("amr")) {
			intent.putExtra("operateType", 4); // 录音文件播放
			startActivityForResult(intent, 4);
		} else {
			// Other extensions still use request code 2, so a removal reported from this screen is
			// handled by the same branch as an opened attachment.
			intent.putExtra("operateType", 3);
			startActivityForResult(intent, 2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 1 means a person was chosen; data must then be non-null.
		if(requestCode==0 && resultCode==1) {
			
			// An operator pick sets the same recipient fields as a user-selector pick.
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			recipientUserNames = personBean.getName();
			
			operator_name.setText(personBean.getName());
		}
		
		// The operator and user-selector branches overwrite the same recipient fields, so the last
		// person chosen wins; doNextFlow sends recipientUserIds as both flowAssignId and signUserIds.
		// A department pick only shows its name.
		if(requestCode==2 && resultCode==1) {
			
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			recipientUserIds = personBean.getUserId();
			recipientGroupIds = personBean.getGroupId();
			recipientUserNames = personBean.getName();
			// textView1 here is whichever user-selector row was tapped last.
			textView1.setText(personBean.getName());
		}
		
		if(requestCode==3 && resultCode==1) {
			
			personBean = (PersonBean) data.getSerializableExtra("sendPerson");
			// A department pick only updates the display; the recipient fields keep their values.
			textView2.setText(personBean.getName());
		}
		
		
		// 添加一张图片或一个文件成功后回调
		if (requestCode == 1 && resultCode == 2) {
			InfoAttachmentBean attachmentBean = (InfoAttachmentBean) data.getSerializableExtra("bean");
			String localPath = attachmentBean.getFileName();
			// Every chosen file name is appended with a trailing comma, even when its type is
			// rejected below; after a.jpg and b.zip the buffer reads "a.jpg,b.zip,".
			attachments.append(localPath).append(",");
			
			// 文件附件列表
			// 如果是可以调用第三方软件打开的附件
			if (attachmentBean.getFileExt().equals("jpg") || attachmentBean.getFileExt().equals("png") ||
					attachmentBean.getFileExt().equals("xls") || attachmentBean.getFileExt().equals("xlsx") ||
					attachmentBean.getFileExt().equals("doc") || attachmentBean.getFileExt().equals("docx") ||
					attachmentBean.getFileExt().equals("pdf") || 
					attachmentBean.getFileExt().equals("ppt") || attachmentBean.getFileExt().equals("pptx") ||
					attachmentBean.getFileExt().equals("txt")) {
				attachmentList.add(attachmentBean);
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else {
				// 显示暂不支持该格式的文件作为附件, 并生成Log
				if ("".equals(attachmentBean.getFileExt())) {
					Log.i(SM_TAG, "选择的文件格式异常");
				} else {
					Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		// 在第三方软件中查看回调
		if ((requestCode == 2 || requestCode == 4) && resultCode == 3) {
			// Request code 2 is shared with the user selector, so resultCode 3 is what marks a
			// removal. If the extra is absent, index 0 is removed.
			attachmentList.remove(data.getIntExtra("deleteIndex", 0));
			
			fileChooseAdapter.dataNotifyChange(attachmentList);
		}
		
		
		// The superclass is called after every branch, so it sees every result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Collects the form values, adds the fixed start flags and the recipient, then posts to
	 * doStartFlow. Everything runs inside one try, so a failed widget lookup or cast is only
	 * printed and no request is sent.
	 */
	private void doNextFlow() {
		try {
		
		// Each field's value goes under its key into both paramMap and variables with identical
		// values, read from that field's own widget (id 88000 plus its position). User and
		// department selector fields are not put in either map; the chosen person is sent only
		// through flowAssignId and signUserIds.
		for (i=0;i<myAgentDetailBeans.size();i++) {
			myAgentDtBean = myAgentDetailBeans.get(i);
			arr = new String[myAgentDetailBeans.size()];
			arr[i] = myAgentDtBean.getKey();
			crr = new String[myAgentDetailBeans.size()];
			crr[i] = myAgentDtBean.getLabel();
			if (myAgentDtBean.getXtype().equals("checkbox")) {
				// When checked, the field's label is sent as its value; otherwise an empty string is
				// sent.
				if (((CheckBox) findViewById(88000 + i)).isChecked()) {
					requestMap1.put(arr[i], crr[i].toString());
				} else {
					requestMap1.put(arr[i], "");
				}
			} else if(myAgentDtBean.getXtype().equals("datefield")){
				// Sends whatever the row shows: the initial timestamp, or the text the picker
				// wrote there.
				requestMap1.put(arr[i], ((TextView) findViewById(88000 + i)).getText().toString());
			} else if(myAgentDtBean.getXtype().equals("textfield") || myAgentDtBean.getXtype().equals("numberfield") || myAgentDtBean.getXtype().equals("fckeditor")){
				requestMap1.put(arr[i], ((EditText) findViewById(88000 + i)).getText().toString());
			}
			
			if (myAgentDtBean.getXtype().equals("checkbox")) {
				if (((CheckBox) findViewById(88000 + i)).isChecked()) {
					requestMap2.put(arr[i], crr[i].toString());
				} else {
					requestMap2.put(arr[i], "");
				}
			} else if(myAgentDtBean.getXtype().equals("datefield")){
				requestMap2.put(arr[i], ((TextView) findViewById(88000 + i)).getText().toString());
			} else if(myAgentDtBean.getXtype().equals("textfield") || myAgentDtBean.getXtype().equals("numberfield") || myAgentDtBean.getXtype().equals("fckeditor")){
				requestMap2.put(arr[i], ((EditText) findViewById(88000 + i)).getText().toString());
			}
		}
		
		// requestMap still holds the fetch entries; these puts overwrite userId, partyId and defId
		// with the same values. If no person was picked, recipientUserIds is null and both
		// assignment entries carry null.
		requestMap.put("defId", sqAgentTypeBean.getDefId());
		requestMap.put("flowAssignId", recipientUserIds);
		requestMap.put("isStartFlow", true);
		requestMap.put("StartFlow", true);
		requestMap.put("userId", Constants.userId);
		requestMap.put("partyId", Constants.partyId);
		requestMap.put("useTemplate", "first");
		requestMap.put("signUserIds", recipientUserIds);
		requestMap.put("paramMap", requestMap1);
		requestMap.put("variables", requestMap2);
		requestMap.put("details", requestMap3);
		// A new dialog replaces pd so the listener below can dismiss it.
		pd = ProgressDialog.show(BuildAgentActivity.this, "", "流程申請中", true, true);
		
		// On success the screen stays open and only a toast appears, so pressing the button again
		// sends another start request.
		ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.AppFlowAction$doStartFlow", requestMap, new ServiceSyncListener() {
				
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if(null != pd && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(BuildAgentActivity.this, "流程申请成功", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(ActionResponse returnObject) {
					if(null != pd && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(BuildAgentActivity.this, "流程申请失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按钮点击回调函数
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Title buttons are told apart only by view id, so they must carry title_leftBtnBack
			// and title_rightBtn; any other id is ignored.
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightBtn:
				doNextFlow();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a date-time picker for one date row, keeping that row's TextView as the target.
	 */
	class TimeListener implements View.OnClickListener{
		
		TextView timeStr;
		public TimeListener(TextView timestr) {
			timeStr = timestr;
		}
		@Override
		public void onClick(View v) {
			// A new picker dialog is built on each tap and handed the row's TextView along with 0.
			DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(BuildAgentActivity.this);
			dateTimePicKDialog.dateTimePicKDialog(timeStr, 0);
		}
	}

}
