/*
 * Shows one pending workflow task in detail and lets the user submit it forward or back. The task
 * arrives as a MyAgentBean extra, and doAsyncJsonAction asks the server for the task detail and
 * builds the screen from it: form rows, subform rows, attachment grid, flow list, countersign
 * opinions, handlers and a path spinner. doNextAsyncJsonAction sends the step and must run only
 * after that fetch has filled myAgentDetailBean and the trans lists. The spinner selection
 * (position1), the default handler ids (userIds) and any recipient picked in the contact tree
 * (recipientUserIds) are shared state that the submit reads. Tapping an attachment resolves its
 * server path, reuses a local copy or downloads one, and opens it with an external viewer.
 */
package com.welvatra.hx.myagent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.attachment.adapter.HuanAttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.HuanAttachmentBean;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.NestListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.PersonService;
import com.welvatra.hx.information.activity.ContactPersonTreeActicity;
import com.welvatra.hx.myagent.adapter.CounterPersonAdapter;
import com.welvatra.hx.myagent.adapter.CounterSignAdapter;
import com.welvatra.hx.myagent.adapter.MyAppFlowAdapter;
import com.welvatra.hx.myagent.bean.CounterSignBean;
import com.welvatra.hx.myagent.bean.MyAgentBean;
import com.welvatra.hx.myagent.bean.MyAgentDetailBean;
import com.welvatra.hx.myagent.bean.MyAgentDetailTransBean;
import com.welvatra.hx.myagent.bean.MyAgentDtBean;
import com.welvatra.hx.myagent.bean.MyAgentDtDataBean;
import com.welvatra.hx.myagent.bean.MyAgentDtSubformBean;
import com.welvatra.hx.myagent.bean.MyAgentTransPathBean;
import com.welvatra.hx.myagent.bean.MyAppFlowBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment-grid taps arrive through onItemClick; button taps are routed through
 * buttonClickListener.
 */
public class MyAgentDetailActivity extends BaseActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener ,Serializable{

	private Context context;
	private MyAgentBean myAgentBean;
	private List<MyAppFlowBean> myAppFlowBeans;
	private List<MyAgentDtBean> myAgentDetailBeans;
	private List<MyAgentDtSubformBean> myAgentDtSubformBeans;
	private MyAgentDetailBean myAgentDetailBean;
	private MyAgentDtDataBean myAgentDtDataBean;
	private List<MyAgentDtDataBean> myAgentDtDataBeans;
	private List<MyAgentTransPathBean> myAgentTransPathBeans;
	private MyAgentDtSubformBean myAgentDtSubformBean;
	private List<MyAgentDtDataBean> myAgentDtSubformDtailBeans;
	
	private ProgressDialog pd;
	private PersonService ps;
	/**
	 * Comma-separated handler ids of the chosen path, filled from the transPath data; sent in
	 * flowAssignId when no recipient was picked, and passed to the contact tree.
	 */
	private String userIds ="";
	/**
	 * Display text of handler names, each followed by a comma; reset before every rebuild.
	 */
	private String taskName ="";
	/**
	 * Reusable buffer for one subform data entry's rows, cleared before each entry is loaded.
	 */
	private List<MyAgentDtBean> rows;
	/**
	 * One shared width-filling, wrap-content params object used for every dynamically added row
	 * and separator line.
	 */
	private RelativeLayout.LayoutParams layoutParams1;
	
	
	private Button sendBtn,backBtn;
	private EditText fbplEt;
	private LinearLayout linearLayout,linear;
	private LinearLayout choosepersonlayout;//添加人员布局
	private LinearLayout layout2222;	
	private TextView choosePersonLayout; // 选择人员
	private TextView personNameTv; // 人员名字
	/**
	 * Sent under both "sms" and "sendMsg".
	 */
	private String sms;
	/**
	 * Sent under both "mail" and "sendMail".
	 */
	private String email;
	private TextView spinnerTextView,textview;
	/**
	 * Text of the selected spinner entry, compared with stripped transPath names to find the
	 * path's handlers.
	 */
	private String spinner1text;
	private Intent intent;
	/**
	 * Spinner labels in the same order as myAgentDetailTransBeans, so a spinner position is also
	 * an index into that list.
	 */
	private String[] spin;
	/**
	 * Index of the selected path, used by doNextAsyncJsonAction to pick destination and signal
	 * name. Being static, it is shared by all instances and is not reset when a new activity is
	 * created.
	 */
	private static  int position1=0;
	
	private List<MyAgentDetailTransBean> myAgentDetailTransBeans;

	private PersonBean personBean;
	private String recipientGroupIds = "";// 接受人群组ids
	/**
	 * Set from the contact-tree result; when non-empty it replaces userIds in a non-countersign
	 * submit.
	 */
	private String recipientUserIds = ""; // 接受人ids
	private String recipientUserNames = ""; //接受人name
	
	 private RadioGroup mRadioGroup;//会签意见选项
	 private RadioButton counter_agree;//同意 
	 private RadioButton counter_disagree;//不同意
	 private RadioButton counter_renunciation;//意见弃权
	 private LinearLayout linearlayout_counter;
	 private ImageView imagelinear,imagelinear1,imagelinear2,imagelinear3;
	 private NestListView counter_listview;//显示会签意见
	 private NestListView counter__operator_listview;//办结人员
	 private CounterSignAdapter counterSignAdaper;
	 private List<CounterSignBean> counterSignBeans;
	 private TextView counter_tv,operator_person;
	 private CounterPersonAdapter counterPersonAdapter;
	 private SharedPreferences sp;
     /**
      * Vote sent as signVoteType: "1" agree, "2" disagree, "0" abstain; stays "1" until a radio
      * button is checked.
      */
     private String counterValue="1";
	 private NestListView refreshListView;
	 private MyAppFlowAdapter myAppFlowAdapter;
	 /**
	  * True only after the back button, sent as the "back" parameter.
	  */
	 private boolean flag=false;
	 private boolean isFirst=false;
	 /**
	  * Path name after the same prefix stripping the spinner labels get, compared with
	  * spinner1text.
	  */
	 private String transPathName="";
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			sp=getSharedPreferences("basic_info", MODE_PRIVATE);
			// Builds the views, then starts the detail fetch.
			initView();
		}
	private void initView()
	{
		//填充页面
		View view= getLayoutInflater().inflate(R.layout.activity_myagent_detail, null);//将activity_myagent_detail填充到view
    	RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		// mainView comes from BaseActivity; the inflated page fills it.
		mainView.addView(view, layoutParams);
		//设置标题名称
		setTitleText("表单明细");
		
		//设置标题左边
		setTitleLeftButtonBack("",R.drawable.back_selector,buttonClickListener);
		
		// Required: doAsyncJsonAction reads its taskId and activityName, so a missing extra ends
		// in that method's catch block.
		myAgentBean=(MyAgentBean) getIntent().getSerializableExtra("myAgentBean");
		
		linearLayout=(LinearLayout) view.findViewById(R.id.linear);//待办详情表单
		layout2222=(LinearLayout) view.findViewById(R.id.layout2222);
		backBtn=(Button) view.findViewById(R.id.back_btn);
		// The grid is fed huanAttachmentBeans, so onItemClick can index that list by the tapped
		// position.
		attachmentGridView = (AttachmentGridView) mainView
				.findViewById(R.id.imageChooseGrid);
		attachmentGridView.setOnItemClickListener(this);

		linear = (LinearLayout) mainView.findViewById(R.id.linear1);// 待办详情表单的附件控件
		chooseAdapter = new HuanAttachmentChooseAdapter(this);
		attachmentGridView.setAdapter(chooseAdapter);
		textview = (TextView) mainView.findViewById(R.id.textview);// 待办详情表单的附件控件名称
		
		fbplEt = (EditText) view.findViewById(R.id.comment_et);// 评论控件
		linearlayout_counter = (LinearLayout) view.findViewById(R.id.linearlayout_counter);
		counter_tv=(TextView) view.findViewById(R.id.counter_tv);//显示意见和办结人员
		mRadioGroup = (RadioGroup)view.findViewById(R.id.counterSign); 
		counter_agree=(RadioButton) view.findViewById(R.id.counter_agree);
		counter_disagree=(RadioButton) view.findViewById(R.id.counter_disagree);
		counter_renunciation=(RadioButton) view.findViewById(R.id.counter_renunciation);
		imagelinear=(ImageView) view.findViewById(R.id.imagelinear);
		imagelinear1=(ImageView) view.findViewById(R.id.imagelinear1);
		imagelinear2=(ImageView) view.findViewById(R.id.imagelinear2);
		imagelinear3=(ImageView) view.findViewById(R.id.imagelinear3);
		// Activity-level lookup works only because the inflated view was already added to mainView
		// above; keep these after the addView call.
		counter_listview=(NestListView) findViewById(R.id.counter_listview);
		counterSignAdaper=new CounterSignAdapter(this);
		counter_listview.setAdapter(counterSignAdaper);
		counterSignBeans = new ArrayList<CounterSignBean>();
		counter__operator_listview=(NestListView) findViewById(R.id.counter__operator_listview);
		counterPersonAdapter=new CounterPersonAdapter(this);
		counter__operator_listview.setAdapter(counterPersonAdapter);
		
		choosepersonlayout = (LinearLayout) findViewById(R.id.choosepersonlayout);
		operator_person=(TextView) findViewById(R.id.operator_person);

		// 选择的人员
		personNameTv = (TextView) view.findViewById(R.id.personNameTv);
		choosepersonlayout.setOnClickListener(buttonClickListener);
		// 发送
		sendBtn = (Button) view.findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(buttonClickListener);
		
		//退回
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(buttonClickListener);

		ps = new PersonService(this);
		personBean = new PersonBean();
		refreshListView=(NestListView) findViewById(R.id.detail_listview);
		myAppFlowAdapter=new MyAppFlowAdapter(this);
		refreshListView.setAdapter(myAppFlowAdapter);
		// These lists start empty and the fetch callback appends to them, so running the fetch
		// twice would duplicate every entry.
		myAppFlowBeans = new ArrayList<MyAppFlowBean>();
		myAgentDetailBean = new MyAgentDetailBean();	
		myAgentDtSubformBean=new MyAgentDtSubformBean();
		myAgentDtSubformDtailBeans=new ArrayList<MyAgentDtDataBean>();
		myAgentDetailBeans = new ArrayList<MyAgentDtBean>();
		myAgentDtSubformBeans=new ArrayList<MyAgentDtSubformBean>();
		myAgentDtDataBean=new MyAgentDtDataBean();
		myAgentDtDataBeans=new ArrayList<MyAgentDtDataBean>();
		myAgentDetailTransBeans=new ArrayList<MyAgentDetailTransBean>();
		myAgentTransPathBeans=new ArrayList<MyAgentTransPathBean>();
		rows=new ArrayList<MyAgentDtBean>();
		layoutParams1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Must stay last: the success callback uses every view and list set up above.
		doAsyncJsonAction();
	}
	/**
	 * Send and back both call doNextAsyncJsonAction and differ only in flag.
	 */
	MOAOnClickListener buttonClickListener =new MOAOnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 选择收件人
			case R.id.choosepersonlayout: {
				Intent intent = new Intent(MyAgentDetailActivity.this,
						ContactPersonTreeActicity.class);
				// Current handler ids go to the tree; request code 0 is handled in
				// onActivityResult when it returns result code 1.
				intent.putExtra("userIds", userIds);
				intent.putExtra("flag", "0");
				startActivityForResult(intent, 0);
				break;
			}
			// 发送消息
			case R.id.send_btn:
				flag=false;
				doNextAsyncJsonAction();
				
				break;
			// 退回消息
			case R.id.back_btn:
				flag=true;
				doNextAsyncJsonAction();
				break;
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightBtn1:
				intent = new Intent();
				// Passes the taskId from the fetched detail, which is empty until the fetch
				// succeeds.
				intent.putExtra("taskId", myAgentDetailBean.getTaskId());
				intent.setClass(MyAgentDetailActivity.this, MyAgentActivity.class);
			
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Posts userId, partyId, taskId and activityName to getFlowTakInfo and, on success, builds the
	 * whole page. The progress dialog is not cancelable, so every exit path dismisses it.
	 */
	private void doAsyncJsonAction() {
		try {
			pd = ProgressDialog.show(MyAgentDetailActivity.this, "","待办详情获取中。。。", true, false);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userId", Constants.userId);
			map.put("partyId", Constants.partyId);
			map.put("taskId", myAgentBean.getTaskId());
			map.put("activityName", myAgentBean.getActivityName());
			ServerAdaptor.getInstance(this).doAction(
							1,
							Constants.UrlHead + "client.action.AppFlowAction$getFlowTakInfo",
							map, new ServiceSyncListener() {
								@Override
								public void onSuccess(ActionResponse returnObject) {
									if (pd != null && pd.isShowing())
										pd.dismiss();
									Gson gson = new Gson();
									// The backslash-stripped copy is only logged; Gson parses the
									// unmodified data string.
									String jsonString = returnObject.getData()
											.toString().replace("\\", "");
									Log.e("jsonString=====>", jsonString);
											try {
												myAgentDetailBean = gson.fromJson(returnObject.getData().toString(),new TypeToken<MyAgentDetailBean>() {}.getType());
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										//流转路径及办理人
										myAgentTransPathBeans.addAll(myAgentDetailBean.getTransPath());
										//主表单
										myAgentDetailBeans.addAll(myAgentDetailBean.getMainform());
										myAgentDtSubformBeans.addAll(myAgentDetailBean.getSubform());
										//执行路径
										myAgentDetailTransBeans.addAll(myAgentDetailBean.getTrans());
										myAppFlowBeans.addAll(myAgentDetailBean.getMapList());
										//会签意见
										counterSignBeans.addAll(myAgentDetailBean.getSignDataList());
										//isSignTask为false的时候，不是会签任务
										if(myAgentDetailBean.getIsSignTask().equals("false"))
										{
											linearlayout_counter.setVisibility(View.GONE);//会签层隐藏
											counter_listview.setVisibility(View.GONE);
											imagelinear1.setVisibility(View.GONE);
											imagelinear2.setVisibility(View.GONE);
											choosepersonlayout.setVisibility(View.VISIBLE);//发送人布局
											imagelinear.setVisibility(View.VISIBLE);
											counter__operator_listview.setVisibility(View.GONE);
											imagelinear3.setVisibility(View.GONE);
										}
										//isSignTask为true的时候，是会签任务
										else if (myAgentDetailBean.getIsSignTask().equals("true"))
										{
											linearlayout_counter.setVisibility(View.VISIBLE);//会签层显示
											imagelinear1.setVisibility(View.VISIBLE);
											counter_listview.setVisibility(View.VISIBLE);
											imagelinear2.setVisibility(View.VISIBLE);
											backBtn.setClickable(false);
											choosepersonlayout.setVisibility(View.GONE);//发送人布局
											imagelinear.setVisibility(View.GONE);
											counter__operator_listview.setVisibility(View.VISIBLE);
											imagelinear3.setVisibility(View.VISIBLE);
										}
										//默认显示第一条路径的办理人
										if(myAgentTransPathBeans.size()>0)
										{
											taskName = "";
											userIds = myAgentTransPathBeans.get(0).getUserIds().toString();// 用户ids
											if (!"".equals(userIds) && userIds!=null) {
												// 以，分割userId
												String[] brr = userIds.split(",");
												for (int i = 0; i < brr.length; i++) {
													taskName +=ps.queryPerson(brr[i])+ ",";
												}
											
												personNameTv.setText(taskName);
											}
				    
										}
										//会签意见适配器
										if (counterSignBeans.size() != 0) {
											counterSignAdaper.setDataChanged(counterSignBeans);
										}
										//办结人员适配器
									   if (myAgentTransPathBeans.size() != 0) {
											counterPersonAdapter.setDataChanged(myAgentTransPathBeans);
									   }
										//流程图
									if (myAppFlowBeans.size() != 0) {
											myAppFlowAdapter.setDataChanged(myAppFlowBeans);
									  }
									// Comparing on the literals keeps a null name from throwing,
									// and the final null test catches it. No previous task, or a
									// start step, leaves back unclickable.
									if ("".equals(myAgentDetailBean.getPreTaskName()) 
											|| "开始".equals(myAgentDetailBean.getPreTaskName())
											 	|| myAgentDetailBean.getPreTaskName() == null) {
										backBtn.setClickable(false);
									}else{
										backBtn.setVisibility(View.VISIBLE);
									}
									//跳过Primary_Key和WF_mxs，其余字段动态添加
									for (int i = 0; i < myAgentDetailBeans.size(); i++) {
										if (!myAgentDetailBeans.get(i)
												.getLabel().equals("Primary_Key")) {
											if(!myAgentDetailBeans.get(i).getLabel().equals("WF_mxs")) {
												
											if ("fileattach".equals(myAgentDetailBeans
													.get(i).getXtype())
													|| "commoneditor".equals(myAgentDetailBeans
															.get(i).getXtype())) {//判断xtype类型是否是附件或commoneditor类型
												
												if ("fileattach".equals(myAgentDetailBeans
														.get(i).getXtype())) {
													// A value counts as present only when it is
													// non-null, non-empty and not the text "null".
													if(!"".equals(myAgentDetailBeans.get(i).getValue())&&myAgentDetailBeans.get(i).getValue()!=null&&!"null".equals(myAgentDetailBeans.get(i).getValue()))//判断附件有内容，才显示附件
													{
														linear.setVisibility(View.VISIBLE);
														textview.setText(myAgentDetailBeans.get(i).getLabel() + ":");
														// The value holds comma-separated "fileId|fileName"
														// entries, so "12|plan.doc,13|a.pdf" yields two
														// beans. The pipe is escaped because split takes a
														// regex, and each entry needs both parts.
														String[] attStrings = myAgentDetailBeans.get(i).getValue().split(",");
														for (int j = 0; j < attStrings.length; j++) {
															HuanAttachmentBean huanAttachmentBean = new HuanAttachmentBean();
															String[] att = attStrings[j].split("\\|");
															huanAttachmentBean.setFileId(att[0]);
															huanAttachmentBean.setFileName(att[1]);
															// The extension is the text after the last dot of
															// the file name, so "plan.doc" gives "doc".
															huanAttachmentBean.setFileExt(att[1].lastIndexOf('.') >= 0 ? att[1].substring(att[1].lastIndexOf('.') + 1) : "");
															huanAttachmentBeans.add(huanAttachmentBean);
														}
														// Several fileattach fields all append to the same
														// list, and the label keeps the last field's text.
														chooseAdapter.dataNotifyChange(huanAttachmentBeans);
													}
													else if("".equals(myAgentDetailBeans.get(i).getValue()))
													{
													}
												}
												
												
												//commoneditor类型，动态添加布局
												else if ("commoneditor".equals(myAgentDetailBeans
														.get(i).getXtype())) {
													MyAgentDtBean mdb=myAgentDetailBeans.get(i);
														LinearLayout linearLayout2=new LinearLayout(MyAgentDetailActivity.this);
														linearLayout2.setOrientation(LinearLayout.VERTICAL);
														TextView textView=new TextView(MyAgentDetailActivity.this);
														textView.setTextColor(Color.BLACK);
														textView.setTextSize(17);
														textView.setPadding(0, 20, 0, 20);
														textView.setText(myAgentDetailBeans.get(i).getLabel()+":");
														linearLayout2.addView(textView, 0);
												try {
													// The value is a JSON array parsed into trans beans.
													// Each name is inserted at index 1, so [A, B] is
													// shown as label, B, A. The block is added only for
													// a non-empty array, and a parse failure skips the
													// field.
													List<MyAgentDetailTransBean> mdib = gson.fromJson(mdb.getValue().toString(), new TypeToken<List<MyAgentDetailTransBean>>(){}.getType());	
													for(int j=0;j<mdib.size();j++){ 
														TextView textView2=new TextView(MyAgentDetailActivity.this);
														textView2.setTextColor(Color.BLACK);
														textView2.setTextSize(17);
														textView2.setPadding(0, 20, 0, 20);
														textView2.setText(mdib.get(j).getName());
														linearLayout2.addView(textView2, 1);
													}
													if (mdib.size() > 0) {
														ImageView imageView=new ImageView(MyAgentDetailActivity.this); 
														imageView.setBackgroundResource(R.drawable.line);
														
														linearLayout.addView(linearLayout2,layoutParams1);
														linearLayout.addView(imageView,layoutParams1);
													}
													
												} catch (Exception e) {
													e.printStackTrace();
												}
												
												}
												
												
											} else {
												//加载布局LinearLayout，用于显示名称和表单
												
												MyAgentDtBean mdb=myAgentDetailBeans.get(i);
												
												
												// The value is rendered through Html.fromHtml, so
												// markup in it is interpreted. Fields without a
												// value add no row at all.
												LinearLayout linearLayout2=new LinearLayout(MyAgentDetailActivity.this);
												linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
												TextView textView=new TextView(MyAgentDetailActivity.this);
												textView.setTextColor(Color.BLACK);
												textView.setTextSize(17);
												textView.setPadding(0, 20, 0, 20);
												textView.setText(mdb.getLabel()+":");
												textView.setGravity(Gravity.CENTER_VERTICAL);
												linearLayout2.addView(textView, 0);
												
											    //设置value内容
												TextView textView1=new TextView(MyAgentDetailActivity.this);
												textView1.setTextColor(Color.GRAY);
												textView1.setTextSize(17);
												textView1.setPadding(0, 20, 0, 20);
												if(!"".equals(myAgentDetailBeans.get(i).getValue())&&myAgentDetailBeans.get(i).getValue()!=null&&!"null".equals(myAgentDetailBeans.get(i).getValue()))
												{
													textView1.setText(Html.fromHtml(mdb.getValue()));
													
													linearLayout2.addView(textView1, 1);
													//分隔线ImageView
													ImageView imageView=new ImageView(MyAgentDetailActivity.this); 
													imageView.setBackgroundResource(R.drawable.line);
													
													linearLayout.addView(linearLayout2,layoutParams1);
													linearLayout.addView(imageView,layoutParams1);
												}else{
													textView1.setText("");
													
												}
												
											}
												
											}
										}
									}
									// Every row of every data entry of every subform is flattened
									// into the same label-value rows, appended after the main
									// form.
									if (myAgentDtSubformBeans.size() != 0) {
										for (int j = 0; j < myAgentDtSubformBeans.size(); j++) {
											MyAgentDtSubformBean myAgentDtSubformbeBean=myAgentDtSubformBeans.get(j);
											myAgentDtDataBeans.clear();
											myAgentDtDataBeans.addAll(myAgentDtSubformbeBean.getData());
											for (int k = 0; k < myAgentDtDataBeans.size(); k++) {
												MyAgentDtDataBean mdd=myAgentDtDataBeans.get(k);	
												rows.clear();
												rows.addAll(mdd.getRow());
												for(int s=0;s<rows.size();s++)
												{
													MyAgentDtBean mdb_xml=rows.get(s);
													
													 LinearLayout linearLayout2=new LinearLayout(MyAgentDetailActivity.this);
													 linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
													
													    TextView textView=new TextView(MyAgentDetailActivity.this);
														textView.setTextColor(Color.BLACK);
														textView.setTextSize(17);
														textView.setPadding(0, 20, 0, 20);
														textView.setText(mdb_xml.getLabel()+":");
														linearLayout2.addView(textView, 0);
														//设置value内容
												
														TextView textView1=new TextView(MyAgentDetailActivity.this);
														textView1.setTextColor(Color.GRAY);
														textView1.setTextSize(17);
														textView1.setPadding(0, 20, 0, 20);
														if(!"".equals(mdb_xml.getValue())&&mdb_xml.getValue()!=null&&!"null".equals(mdb_xml.getValue()))
														{
															textView1.setText(Html.fromHtml(mdb_xml.getValue()));
															
															linearLayout2.addView(textView1, 1);
															//分隔线ImageView
															ImageView imageView=new ImageView(MyAgentDetailActivity.this); 
															imageView.setBackgroundResource(R.drawable.line);
															
															linearLayout.addView(linearLayout2,layoutParams1);
															linearLayout.addView(imageView,layoutParams1);
														}else{
															textView1.setText("");
															
														}
														
												}
												
											}
										}
									};
									//spinner,执行路径
									//标签
									 LinearLayout linearLayout2=new LinearLayout(MyAgentDetailActivity.this);
									 linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
									TextView th=new TextView(MyAgentDetailActivity.this);
									th.setTextColor(Color.BLACK);
									th.setTextSize(17);
									th.setPadding(0, 20, 0, 20);
									th.setText("执行路径:");
									linearLayout2.addView(th, 0);
									
							// Any name containing "to" anywhere loses its first three characters
							// before trimming, so "to Review" becomes "Review".
							if(myAgentDetailTransBeans!=null&&myAgentDetailTransBeans.size()>0){
										spin=new String[myAgentDetailTransBeans.size()];
	                                     for(int i=0;i<myAgentDetailTransBeans.size();i++){
                                    		 String spinString;
 										    	 if(myAgentDetailTransBeans.get(i).getName().contains("to")){
 										    		spinString = myAgentDetailTransBeans.get(i).getName().substring(3, myAgentDetailTransBeans.get(i).getName().length()).trim();
 										    	 }else{
 										    		spinString = myAgentDetailTransBeans.get(i).getName().trim();
 										    	 }
                                    		 spin[i]=spinString;
										}
									}
	                                 // With no trans entries, spin stays null and neither the path
	                                 // row nor a spinner is added.
	                                 if(spin != null && spin.length > 0){
	                                	 Spinner spinner=new Spinner(MyAgentDetailActivity.this);
	                                     spinner.setBackgroundColor(Color.parseColor("#ffffff"));
	                                     ArrayAdapter arrayAdapterSpin=new ArrayAdapter(MyAgentDetailActivity.this,R.layout.spinner1,spin);
		                                 spinner.setAdapter(arrayAdapterSpin);
		                                 linearLayout2.addView(spinner, 1);
	
		                                 ImageView imageView3=new ImageView(MyAgentDetailActivity.this); 
		         								imageView3.setBackgroundResource(R.drawable.line);
		         								
		         								linearLayout.addView(linearLayout2,layoutParams1);
		         								linearLayout.addView(imageView3,layoutParams1);
		                               
										// Android also reports the initial position 0 once the
										// spinner is laid out, which reapplies the first path's
										// handlers.
										spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> parent,
													View view, int position, long id) {
												// Stored for the submit, which indexes
												// myAgentDetailTransBeans with it.
												position1 =position;
													spinner1text = parent.getItemAtPosition(
															position1).toString();
										// Finds the first transPath whose stripped name equals the
										// chosen label and shows its handlers; return stops at
										// that match.
										for (int i = 0; i <myAgentTransPathBeans.size(); i++) {
														
															taskName = "";
															if(myAgentTransPathBeans.get(i).getPath().toString().contains("to"))
															{
																transPathName = myAgentTransPathBeans.get(i).getPath().toString().substring(3,myAgentTransPathBeans.get(i).getPath().toString().length());
															}else{
																transPathName = myAgentTransPathBeans.get(i).getPath().toString();
							                                }
															if (spinner1text.equals(transPathName)) {
																userIds = myAgentTransPathBeans.get(i) .getUserIds().toString();// 用户ids
																if (!"".equals(userIds) && userIds!=null) {
																	// 以，分割userId
																	String[] brr = userIds.split(",");
																	for (int j = 0; j < brr.length; j++) {
																		taskName += ps.queryPerson(brr[j])+ ",";
																	}
																	// 办理人显示为此路径的默认办理人，之前选的人不再算数
																	recipientUserIds = "";
																	personNameTv
																			.setText(taskName);
																	return;
																}
							                                    }
										    	
								                                }
											}
											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {
												
										spinner1text = parent.getItemAtPosition(1).toString();
											}
									});
							}
								
			}
								@Override
								public void onError(ActionResponse returnObject) {
									if (pd != null && pd.isShowing())
										pd.dismiss();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing())
				pd.dismiss();
		}
	}
	private String pathNum="";
	private String userIdsNum="";
	/**
	 * Reads the vote, builds flowAssignId from the task type, posts everything to doNext and, on
	 * success, returns result code 2 and closes. It relies on doAsyncJsonAction having filled
	 * myAgentDetailBean and the trans lists.
	 */
	private void doNextAsyncJsonAction() {
		try {
			// With no radio checked, the previous counterValue is kept.
			if(counter_agree.isChecked()){//同意
				counterValue="1";
			}else if(counter_disagree.isChecked()){//不同意
				counterValue="2";
			}else if(counter_renunciation.isChecked()){//弃权
				counterValue="0";
			}
			pd = ProgressDialog.show(MyAgentDetailActivity.this, "","下一步执行中。。。", true, false);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Non-countersign: selected destination plus one id list, such as "destX|u1,u2"; a
				// picked recipient takes precedence over the path default.
				if (myAgentDetailBean.getIsSignTask().equals("false")) {//非会签
					if (!"".equals(recipientUserIds) && recipientUserIds != null) {
						map.put("flowAssignId", myAgentDetailTransBeans.get(position1).getDestination()+ "|"+ recipientUserIds);
					} else {
						map.put("flowAssignId", myAgentDetailTransBeans.get(position1).getDestination()+ "|"+ userIds);
					}

				} else if (myAgentDetailBean.getIsSignTask().equals("true")) { // 会签
					// Countersign sends every path at once: paths joined by ":" and their id lists
					// joined by ":", around one "|". Paths p1 and p2 with ids "u1" and "u2,u3"
					// give "p1:p2|u1:u2,u3". The local userIds array hides the field inside this
					// block.
					String[] path = new String[myAgentTransPathBeans.size()];
					String[] userIds = new String[myAgentTransPathBeans.size()];
					pathNum = "";
					userIdsNum = "";
					for (int i = 0; i < myAgentTransPathBeans.size(); i++) {
						path[i] = myAgentTransPathBeans.get(i).getPath();
						userIds[i] = myAgentTransPathBeans.get(i).getUserIds();
						if (i == myAgentTransPathBeans.size() - 1) {
							pathNum += path[i];
						} else {
							pathNum += path[i] + ":";
						}
						if (i == myAgentTransPathBeans.size() - 1) {
							userIdsNum += userIds[i];
						} else {
							userIdsNum += userIds[i] + ":";
						}

					}
					map.put("flowAssignId", pathNum + "|" + userIdsNum);
				}
				map.put("userId", Constants.userId);
				// dest always comes from the first trans entry's source, while destName and
				// signalName follow the spinner selection.
				map.put("dest", myAgentDetailTransBeans.get(0).getSource());
				map.put("sms", sms);
				map.put("mail", email);
				map.put("comments", fbplEt.getText().toString());
				map.put("taskId", myAgentDetailBean.getTaskId());
				map.put("defId", "");
				map.put("activityName", myAgentBean.getActivityName());
				map.put("signVoteType", counterValue);//同意和不同意
				map.put("back", flag);//true时为退回
				map.put("sendMsg",sms);
				map.put("sendMail",email);
				map.put("preHandler", "");
				map.put("afterHandler", "");
				map.put("destName", myAgentDetailTransBeans.get(position1).getDestination());
				map.put("signalName", myAgentDetailTransBeans.get(position1).getName());
				ServerAdaptor.getInstance(this).doAction(
								1,
								Constants.UrlHead + "client.action.AppFlowAction$doNext",
								map, new ServiceSyncListener() {
									@Override
									public void onSuccess(ActionResponse returnObject) {

										if (pd != null && pd.isShowing())
											pd.dismiss();
										// Result code 2 goes back to whichever activity started
										// this one for a result.
										setResult(2);
										finish();
									}

									@Override
									public void onError(ActionResponse returnObject) {
										// The screen stays open so the user can try again.
										if (pd != null && pd.isShowing())
											pd.dismiss();

									}
								});
		} catch (Exception e) {
			// 明细未取到（如待办已在别处办理）时发送会出错，关掉不可取消的进度框
			if (pd != null && pd.isShowing())
				pd.dismiss();
			e.printStackTrace();
		}

	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
				if (resultCode == 1) {
					// 得到新Activity 关闭后返回的数据
					personBean = (PersonBean) data
							.getSerializableExtra("sendPerson");// 人名
					recipientUserIds = personBean.getUserId();// userId
					recipientUserNames = personBean.getName();
					personNameTv.setText(personBean.getName());// 设置人名
				}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//附件控件
	
	private AttachmentGridView attachmentGridView;
	/**
	 * Fed the same list onItemClick reads, so grid positions match list indices.
	 */
	private HuanAttachmentChooseAdapter chooseAdapter;
	/**
	 * Initialized at declaration, so it exists before the fetch callback appends to it.
	 */
	private List<HuanAttachmentBean> huanAttachmentBeans = new ArrayList<HuanAttachmentBean>();
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes the list filled while parsing fileattach fields.
		getAttachmentUrl(huanAttachmentBeans.get(position));
		
	}
	private void getAttachmentUrl(final HuanAttachmentBean huanAttachmentBean) {
		try {
			pd = ProgressDialog.show(MyAgentDetailActivity.this, "", "数据获取中。。", true,false);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("partyId", Constants.partyId);
			map.put("fileId", huanAttachmentBean.getFileId());
	
			ServerAdaptor.getInstance(this).doAction(
					1,
					Constants.UrlHead + 
					"client.action.AppFlowAction$getFilePath", map,
					new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing())
								pd.dismiss();
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing())
								pd.dismiss();
							try {
								String fileUrl = "";
								String base = "http://" + Constants.IP + "/";
								JSONObject jsonObject = new JSONObject(
										returnObject.getData().toString());
								if (!jsonObject.isNull("filePath")) {
									fileUrl = base
											+ jsonObject.getString("filePath");
								}
								huanAttachmentBean.setFileUrl(fileUrl);
								loadFile(huanAttachmentBean);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing())
				pd.dismiss();
		}
	}

	// 查看文件
	protected void loadFile(HuanAttachmentBean bean) {

		// Looks only in the save directory, under the bare file name.
		File file = new File(new File(Constants.SAVE_IMAGE_PATH),
				localFileName(bean.getFileName()));
		// A local copy is opened straight away, so repeated taps skip the download.
		if (!file.exists()) {
			downloadFile(bean);
		} else {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
				startActivity(intent);
			} catch (Exception e) {
				// Any failure to start a viewer, such as no app for the type, shows this message
				// instead.
				MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			}
		}
	}

	// 单个文件下载
	private void downloadFile(final HuanAttachmentBean fileBean) {

		
		// When getSDcard returns null, nothing is downloaded.
		if (getSDcard() == null) {
			MAMessage.ShowMessage(this, R.string.prompt_message, R.string.please_check_sd);
		} else {
			// Unlike the other dialogs on this screen, this one can be cancelled by the user.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			// Built by concatenation, so it names the same file loadFile checks only when
			// SAVE_IMAGE_PATH ends with a separator.
			String filePath = Constants.SAVE_IMAGE_PATH+ localFileName(fileBean.getFileName());
			AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
			download.setFileUrl(fileBean.getFileUrl());
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (returnObject.getData() == null) {
						// The message is shown only when this activity is the task's root.
						if (isTaskRoot()) {
							MAMessage.ShowMessage(MyAgentDetailActivity.this,
									R.string.download_file_faile,
									returnObject.getMessage());
						}
					}
					File file = (File) returnObject.getData();
					try {
						// The extension was set while parsing attachments; an empty one means the
						// file cannot be opened here.
						String intentType = fileBean.getFileExt();
						if (intentType == null || "".equals(intentType)) {
							if (isTaskRoot()) {
								MAMessage.ShowMessage(
										MyAgentDetailActivity.this,
										R.string.download_file_faile, "不支持的格式");
							}
							return;
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								fileBean.getIntentType());
						startActivity(intent);
					} catch (Exception e) {
						MAMessage.ShowMessage(MyAgentDetailActivity.this,
								"提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
					// Closed after the viewer attempt, whether it started or failed.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				@Override
				public void onError(ActionResponse returnObject) {
					// Shows the server's message, then closes the dialog.
					MAMessage.ShowMessage(MyAgentDetailActivity.this,
							R.string.download_file_faile,
							returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			download.execute("");
	   }
	}

	// 附件在本地目录中只使用文件名本身
	private String localFileName(String fileName) {
		// Null passes through; "docs/2/plan.doc" becomes "plan.doc".
		return fileName == null ? null : new File(fileName).getName();
	}
	
}
