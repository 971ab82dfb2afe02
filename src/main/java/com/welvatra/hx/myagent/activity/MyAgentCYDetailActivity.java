/*
 * Shows the detail of one workflow item passed in through the launching intent. It fetches the
 * item from the server and turns its fields into label/value rows added to a layout, fills a
 * process-record list, and fills an attachment grid. Tapping an attachment asks the server for the
 * file's path. The file is then opened from a local copy if one exists, or downloaded first and
 * then opened with an ACTION_VIEW intent. One progress dialog field is shared by the detail
 * request, the path request and the download; each replaces it when shown and dismisses it when
 * its callback runs.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.welvatra.hx.myagent.adapter.MyAppFlowAdapter;
import com.welvatra.hx.myagent.bean.MyAgentCYBean;
import com.welvatra.hx.myagent.bean.MyAgentCYDetailBean;
import com.welvatra.hx.myagent.bean.MyAgentDetailTransBean;
import com.welvatra.hx.myagent.bean.MyAgentDtBean;
import com.welvatra.hx.myagent.bean.MyAgentDtDataBean;
import com.welvatra.hx.myagent.bean.MyAgentDtSubformBean;
import com.welvatra.hx.myagent.bean.MyAppFlowBean;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAgentCYDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,Serializable{
	private TextView textview;
	private MyAgentCYBean myAgentCYBean;
	private Intent intent;
	private MyAgentDtSubformBean myAgentDtSubformBean;
	/**
	 * Attachments parsed from every "fileattach" field, in grid order; onItemClick indexes this
	 * list with the grid position, so it must stay the same list that is handed to chooseAdapter.
	 */
	private List<HuanAttachmentBean> huanAttachmentBeans = new ArrayList<HuanAttachmentBean>();
	private HuanAttachmentChooseAdapter chooseAdapter;
	private NestListView refreshListView;
	private List<MyAgentDtDataBean> myAgentDtSubformDtailBeans;
	/**
	 * Main-table fields taken from the response's record list; the loop in the success callback
	 * reads each one's label, key, xtype and value.
	 */
	private List<MyAgentDtBean> myAgentDetailBeans;
	private MyAgentCYDetailBean myAgentCYDetailBean;
	/**
	 * Process-record entries taken from the response's mapList and shown through myAppFlowAdapter.
	 */
	private List<MyAppFlowBean> myAppFlowBeans;
	private LinearLayout linearLayout;
	/**
	 * One MATCH_PARENT by MATCH_PARENT params object, reused for every row block and divider added
	 * to linearLayout.
	 */
	private RelativeLayout.LayoutParams layoutParams1;
	private SharedPreferences sp;
	private String recipientUserIds;
	private String recipientGroupIds;
	private String recipientUserNames;
	private MyAppFlowAdapter myAppFlowAdapter;
	private AttachmentGridView attachmentGridView;
	private LinearLayout linear;
	private ImageView imagelinear;
	/**
	 * Shared by all three network steps; a new show() replaces the reference, so a callback
	 * dismisses whichever dialog is current.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=getSharedPreferences("basic_info", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		// The detail layout is inflated and placed inside mainView, the container supplied by
		// BaseActivity, so later lookups can go through mainView.
		View childView = getLayoutInflater().inflate(R.layout.activity_myagent_apply_sdyd_detail, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(childView, lp);

		// 设置标题
		setTitleText("明细");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		
		
		// The caller must put a MyAgentCYBean under "myAgentCYBean"; its run id becomes the taskId
		// of the request, and a missing extra makes that request line throw before the try block.
		myAgentCYBean=(MyAgentCYBean) getIntent().getSerializableExtra("myAgentCYBean");
		// All lists are created before the request starts, because the success callback appends to
		// them and loops over them.
		myAgentDtSubformBean=new MyAgentDtSubformBean();
		myAgentDtSubformDtailBeans=new ArrayList<MyAgentDtDataBean>();
		myAgentDetailBeans=new ArrayList<MyAgentDtBean>();
		myAgentDtSubformBeans=new ArrayList<MyAgentDtSubformBean>();
		myAgentDtDataBean=new MyAgentDtDataBean();
		myAgentDtDataBeans=new ArrayList<MyAgentDtDataBean>();
		rows=new ArrayList<MyAgentDtBean>();
		
		myAgentDetailBeans=new ArrayList<MyAgentDtBean>();
		myAgentCYDetailBean=new MyAgentCYDetailBean();
		myAppFlowBeans=new ArrayList<MyAppFlowBean>();
		// Container that receives every generated row block and divider line.
		linearLayout=(LinearLayout) findViewById(R.id.linear);
		attachmentGridView = (AttachmentGridView) mainView.findViewById(R.id.imageChooseGrid);
		attachmentGridView.setOnItemClickListener(this);
		// Attachment section and its icon; they are made visible only when an attachment field has
		// a non-empty value.
		linear=(LinearLayout) mainView.findViewById(R.id.linear1);
		imagelinear=(ImageView) findViewById(R.id.imagelinear);
		chooseAdapter = new HuanAttachmentChooseAdapter(this);
		attachmentGridView.setAdapter(chooseAdapter);
		textview=(TextView) mainView.findViewById(R.id.textview);
		//流程记录列表
		refreshListView=(NestListView) findViewById(R.id.populrize_listview);
		myAppFlowAdapter=new MyAppFlowAdapter(this);
		refreshListView.setAdapter(myAppFlowAdapter);
		layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		//加载内容网络获取
		doAsyncJsonAction();
	
	}

	/**
	 * Left title button simply closes this screen.
	 */
	MOAOnClickListener buttonClickListener=new MOAOnClickListener(){
		@Override
		public void onClick(View view){
			finish();
		}
	};

	private void doAsyncJsonAction() {
		// Non-cancelable dialog (last argument false), so the user waits until onSuccess or
		// onError dismisses it.
		pd = ProgressDialog.show(MyAgentCYDetailActivity.this, "", "流程详情获取中...", true, false);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		// The task id sent to the server is the run id of the item passed in.
		requestMap.put("taskId",myAgentCYBean.getRunId());
		requestMap.put("partyId", Constants.partyId);
		
		try {
			ServerAdaptor
					.getInstance(MyAgentCYDetailActivity.this)
					.doAction(
							1,
							Constants.UrlHead
									+ "client.action.AppFlowAction$geMyFlowTaskInfo",
							requestMap, new ServiceSyncListener() {

								@Override
								public void onSuccess(ActionResponse returnObject) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									
									Gson gson = new Gson();

									try {
										// If parsing throws, the field keeps the empty bean
										// created in initView; if the data is the JSON literal
										// null, Gson returns null and the null check below skips
										// all rendering.
										myAgentCYDetailBean = gson.fromJson(returnObject.getData()
												.toString(),new TypeToken<MyAgentCYDetailBean>() {}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (myAgentCYDetailBean != null) {
										myAgentDetailBeans.addAll(myAgentCYDetailBean.getRecord());
										myAppFlowBeans.addAll(myAgentCYDetailBean.getMapList());
										// The flow adapter is only given data when there is at
										// least one record.
										if (myAppFlowBeans.size()!=0) {
											
											myAppFlowAdapter.setDataChanged(myAppFlowBeans);
										}
										
										// Each main-table field is routed by rule: labels
										// "Primary_Key" and "WF_mxs" are skipped; a key containing
										// "fileattach" goes to the attachment grid; xtype
										// "commoneditor" becomes a label above a three-column
										// table; anything else becomes one label/value row.
										for (int i = 0; i < myAgentDetailBeans.size(); i++) {

											// 获取主表不带key
											if (!myAgentDetailBeans.get(i).getLabel()
													.equals("Primary_Key")) {// 去除Primary_Key和WF_mxs
												if (!myAgentDetailBeans.get(i).getLabel()
														.equals("WF_mxs")) {
													// 附件字段或xtype为commoneditor的字段
													if (myAgentDetailBeans.get(i).getKey().contains("fileattach") || "commoneditor".equals(myAgentDetailBeans.get(i).getXtype())) {
														
														// 附件
														if (myAgentDetailBeans.get(i).getKey().contains("fileattach")) {
															String attachValue = myAgentDetailBeans.get(i).getValue();
															// Empty, blank or literal "null" values leave the
															// attachment section in its layout-defined state.
															if (attachValue != null && !"".equals(attachValue) && !"null".equals(attachValue)) {
															//附件列表显示
																linear.setVisibility(View.VISIBLE);
																imagelinear.setVisibility(View.VISIBLE);
																
																// With several attachment fields, the header shows
																// the last non-empty field's label, while files from
																// all of them accumulate in one list.
																textview.setText(myAgentDetailBeans.get(i).getLabel());
																// 以逗号截取
																String[] strings = myAgentDetailBeans.get(i).getValue().split(",");
																for (int j = 0; j < strings.length; j++) {
																	// 以|分隔文件ID与文件名，添加到附件列表中
																	HuanAttachmentBean huanAttachmentBean = new HuanAttachmentBean();
																	String[] as = strings[j].split("\\|");
																	// Entries without a "|" part are skipped; "a3|" also
																	// splits to one element, because split drops
																	// trailing empty strings, so it is skipped too.
																	if (as.length < 2) {
																		continue;
																	}
	
																	huanAttachmentBean.setFileId(as[0]);
																	huanAttachmentBean.setFileName(as[1]);
																	// Extension is the text after the last dot:
																	// "report.pdf" gives "pdf", "README" gives "". An
																	// empty extension later makes downloadFile refuse to
																	// open the file.
																	int dot = as[1].lastIndexOf('.');
																	huanAttachmentBean.setFileExt(dot >= 0 ? as[1].substring(dot + 1) : "");
																	huanAttachmentBeans.add(huanAttachmentBean);
																}
																
																// The adapter receives the whole accumulated list
																// each time, so the grid matches huanAttachmentBeans
																// position for position.
																chooseAdapter.dataNotifyChange(huanAttachmentBeans);
															}
														}else if("commoneditor".equals(myAgentDetailBeans.get(i).getXtype())){
															
															// A commoneditor value is a JSON array of objects;
															// each entry becomes a horizontal row of name,
															// source and destination under a vertical block
															// headed by the field label.
															MyAgentDtBean myAgentDetailBean=myAgentDetailBeans.get(i);
															LinearLayout linearLayout2=new LinearLayout(MyAgentCYDetailActivity.this);
															linearLayout2.setOrientation(LinearLayout.VERTICAL);
															//第一个
															TextView textView11=new TextView(MyAgentCYDetailActivity.this);
															textView11.setTextColor(Color.BLACK);
															textView11.setTextSize(17);
															textView11.setPadding(0, 20, 0, 20);
															textView11.setText(myAgentDetailBean.getLabel()+":");
															linearLayout2.addView(textView11, 0);
															try {
																// If the value is not valid JSON for that list, the
																// exception is printed and the block is still added
																// with only its label.
																List<MyAgentDetailTransBean> list=gson.fromJson(myAgentDetailBean.getValue().toString(),new TypeToken<List<MyAgentDetailTransBean>>() {}.getType());
																for (int j = 0; j < list.size(); j++) {
																	LinearLayout linearLayout3=new LinearLayout(MyAgentCYDetailActivity.this);
																	linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
																	TextView textView22=new TextView(MyAgentCYDetailActivity.this);
																	textView22.setTextColor(Color.BLACK);
																	textView22.setTextSize(17);
																	textView22.setPadding(0, 20, 0, 20);
																	textView22.setText(list.get(j).getName());
																	linearLayout3.addView(textView22,0);
																	//第二个
																	TextView textView33=new TextView(MyAgentCYDetailActivity.this);
																	textView33.setTextColor(Color.BLACK);
																	textView33.setTextSize(17);
																	textView33.setPadding(0, 20, 0, 20);
																	textView33.setText(list.get(j).getSource());
																	linearLayout3.addView(textView33,1);
																	//第三个
																	TextView textView44=new TextView(MyAgentCYDetailActivity.this);
																	textView44.setTextColor(Color.BLACK);
																	textView44.setTextSize(17);
																	textView44.setPadding(0, 20, 0, 20);
																	textView44.setText(list.get(j).getDestination());
																	linearLayout3.addView(textView44,2);
																	
																	linearLayout2.addView(linearLayout3);
																	
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
															
															
															//横线
															ImageView imageView=new ImageView(MyAgentCYDetailActivity.this);
															imageView.setBackgroundResource(R.drawable.line);
															// The block and a divider are appended even when the
															// list is empty.
															linearLayout.addView(linearLayout2,layoutParams1);
															linearLayout.addView(imageView,layoutParams1);
														}

													} else {
														
														// A plain field: black label on the left, gray value
														// on the right.
														MyAgentDtBean myAgentDetailBean=myAgentDetailBeans.get(i);
														LinearLayout linearLayout2=new LinearLayout(MyAgentCYDetailActivity.this);
														linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
														TextView textView11=new TextView(MyAgentCYDetailActivity.this);
														textView11.setTextColor(Color.BLACK);
														textView11.setTextSize(17);
														textView11.setPadding(0, 20, 0, 20);
														textView11.setText(myAgentDetailBean.getLabel()+":");
														linearLayout2.addView(textView11, 0);
														//第二个
														TextView textView22=new TextView(MyAgentCYDetailActivity.this);
														textView22.setTextColor(Color.GRAY);
														textView22.setTextSize(17);
														textView22.setPadding(0, 20, 0, 20);
														// A field with an empty, blank or "null" value
														// produces no row at all, because the block is only
														// added to linearLayout in the else branch.
														if (myAgentDetailBean.getValue()==null || myAgentDetailBean.getValue().equals("") || myAgentDetailBean.getValue().equals("null")) {
															textView22.setText("");
														}else {
															// The value is rendered as HTML, so markup from the
															// server shows as formatted text, not raw tags.
															textView22.setText(Html.fromHtml(myAgentDetailBean.getValue()));
															linearLayout2.addView(textView22, 1);
															//横线
															ImageView imageView=new ImageView(MyAgentCYDetailActivity.this);
															imageView.setBackgroundResource(R.drawable.line);
															linearLayout.addView(linearLayout2,layoutParams1);
															linearLayout.addView(imageView,layoutParams1);
														}
														
														
													}
												}
											}
										}

										// 子表key表的标签列表
										if (myAgentDtSubformBeans.size() != 0) {
											for (int j = 0; j < myAgentDtSubformBeans.size(); j++) {

												MyAgentDtSubformBean myAgentDtSubformBean = myAgentDtSubformBeans.get(j);

												// The shared buffer is cleared first so that each
												// sub-form contributes only its own data entries.
												myAgentDtDataBeans.clear();;
												myAgentDtDataBeans.addAll(myAgentDtSubformBean.getData());
												
												for (int k = 0; k < myAgentDtDataBeans.size(); k++) {

													MyAgentDtDataBean myAgentDtDataBean = myAgentDtDataBeans.get(k);

													// Likewise cleared per data entry so rows from the
													// previous entry are not repeated.
													rows.clear();
													rows.addAll(myAgentDtDataBean.getRow());

													for (int s = 0; s < rows.size(); s++) {

														MyAgentDtBean myAgentDetailBean = rows.get(s);
														
														
														LinearLayout linearLayout2=new LinearLayout(MyAgentCYDetailActivity.this);
														linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
														TextView textView11=new TextView(MyAgentCYDetailActivity.this);
														textView11.setTextColor(Color.BLACK);
														textView11.setTextSize(17);
														textView11.setPadding(0, 20, 0, 20);
														textView11.setText(myAgentDetailBean.getLabel()+":");
														linearLayout2.addView(textView11, 0);
														//第二个
														TextView textView22=new TextView(MyAgentCYDetailActivity.this);
														textView22.setTextColor(Color.GRAY);
														textView22.setTextSize(17);
														// Same empty-value rule as the main table: no row is
														// added for an empty, blank or "null" value.
														if (myAgentDetailBean.getValue()==null || myAgentDetailBean.getValue().equals("") || myAgentDetailBean.getValue().equals("null")) {
															textView22.setText("");
														}else {
															textView22.setText(Html.fromHtml(myAgentDetailBean.getValue()));
															linearLayout2.addView(textView22, 1);
															//横线
															ImageView imageView=new ImageView(MyAgentCYDetailActivity.this);
															imageView.setBackgroundResource(R.drawable.line);
															linearLayout.addView(linearLayout2,layoutParams1);
															linearLayout.addView(imageView,layoutParams1);
														}
														

													}

												}

											}

										}
									}
									
								}

								@Override
								public void onError(ActionResponse returnObject) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								}

							});
		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Grid position maps directly to the list given to chooseAdapter.
		HuanAttachmentBean huanAttachmentBean = huanAttachmentBeans.get(position);
		getAttachmentUrl(huanAttachmentBean);
	}

	/**
	 * Resolves the download URL for one attachment and then hands it to loadFile; the bean passed
	 * in is changed in place by setFileUrl.
	 */
	private void getAttachmentUrl(final HuanAttachmentBean huanAttachmentBean) {
		try {
			pd = ProgressDialog.show(MyAgentCYDetailActivity.this, "", "数据获取中。。", true, false);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("fileId", huanAttachmentBean.getFileId());

			ServerAdaptor
					.getInstance(MyAgentCYDetailActivity.this)
					.doAction(
							1,
							Constants.UrlHead + "client.action.AppFlowAction$getFilePath",
							requestMap, new ServiceSyncListener() {

								@Override
								public void onSuccess(ActionResponse returnObject) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									try {
										String fileUrl = "";
										String ipString = "http://" + Constants.IP
												+ "/";
										JSONObject json = new JSONObject(returnObject
												.getData().toString());
										// A missing or null filePath leaves fileUrl as "", and
										// loadFile is still called with it.
										if (!json.isNull("filePath")) {
											fileUrl = ipString
													+ json.getString("filePath");
										}
										huanAttachmentBean.setFileUrl(fileUrl);
										loadFile(huanAttachmentBean);

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onError(ActionResponse returnObject) {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}

								}

							});
		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
	/**
	 * 加载文件的方法
	 * 
	 * @param mHuanAttachmentBean
	 */
	private void loadFile(HuanAttachmentBean mHuanAttachmentBean) {
		// Local copy lives in SAVE_IMAGE_PATH under the attachment's own file name, which comes
		// from the server.
		File file = new File(new File(Constants.SAVE_IMAGE_PATH),
				mHuanAttachmentBean.getFileName());
		// A name such as "../x.pdf" resolves outside the save folder and is rejected with an
		// unsupported-format message before anything is read or downloaded.
		if (!isInSaveFolder(file)) {
			MAMessage.ShowMessage(MyAgentCYDetailActivity.this,
					R.string.download_file_faile, "不支持的格式");
			return;
		}
		// An existing local file is opened directly; otherwise it is downloaded and opened in the
		// download callback.
		if (!file.exists()) {

			downloadFile(mHuanAttachmentBean);
		} else {
			try {

				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// The MIME type passed to the viewer comes from the bean's getIntentType.
				intent.setDataAndType(Uri.fromFile(file),mHuanAttachmentBean.getIntentType());
				startActivity(intent);
			} catch (Exception e) {
				// Any failure to start a viewer, such as no app handling the type, ends in this
				// message.
				MAMessage.ShowMessage(MyAgentCYDetailActivity.this, "提示信息","文件打开失败，缺少工具软件，请先安装指定办公软件");
			}
		}
	}	
	private boolean isInSaveFolder(File file) {
		try {
			// The canonical base gets a trailing separator so that a sibling folder does not pass:
			// with base "/sdcard/save/", the path "/sdcard/save2/x" fails startsWith.
			String base = new File(Constants.SAVE_IMAGE_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}
	/**
	 * 异步下载文件
	 */
	public void downloadFile(final HuanAttachmentBean mHuanAttachmentBean) {
		// A null SD-card result stops the download with a prompt to check the card.
		if (getSDcard() == null) {
			MAMessage.ShowMessage(MyAgentCYDetailActivity.this,
					R.string.prompt_message, R.string.please_check_sd);
		} else {
			String filePath = Constants.SAVE_IMAGE_PATH
					+ mHuanAttachmentBean.getFileName();
			// The path is built by string concatenation here, so it is checked again with the same
			// folder guard.
			if (!isInSaveFolder(new File(filePath))) {
				MAMessage.ShowMessage(MyAgentCYDetailActivity.this,
						R.string.download_file_faile, "不支持的格式");
				return;
			}

			// Unlike the other two dialogs, this one is cancelable (last argument true).
			pd = ProgressDialog.show(MyAgentCYDetailActivity.this, "", "数据获取中", true,
					true);
			AsyncDownloadFile1 handleFile = new AsyncDownloadFile1(
					MyAgentCYDetailActivity.this);
			handleFile.setFileUrl(mHuanAttachmentBean.getFileUrl());
			handleFile.setFilePath(filePath);
			handleFile.setListener(new ServiceSyncListener() {

				@Override
				public void onError(ActionResponse returnObject) {
					MAMessage.ShowMessage(MyAgentCYDetailActivity.this,
							R.string.download_file_faile,
							returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					// A null result shows a failure message only when this activity is the task
					// root; the code then continues to the extension check.
					if (returnObject.getData() == null) {
						if (MyAgentCYDetailActivity.this.isTaskRoot()) {
							MAMessage.ShowMessage(MyAgentCYDetailActivity.this,
									R.string.download_file_faile,
									returnObject.getMessage());
						}
					}

					// On success the downloaded File is the response data.
					File file = (File) returnObject.getData();
					try {
						String intentType = mHuanAttachmentBean.getFileExt();
						// Files with no extension are not opened; the message is shown only when
						// this activity is the task root.
						if (intentType == null || "".equals(intentType)) {
							if (MyAgentCYDetailActivity.this.isTaskRoot()) {
								MAMessage.ShowMessage(MyAgentCYDetailActivity.this,
										R.string.download_file_faile, "不支持的格式");
							}
							return;
						}

						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								mHuanAttachmentBean.getIntentType());
						startActivity(intent);
					} catch (Exception e) {
						MAMessage
								.ShowMessage(MyAgentCYDetailActivity.this, "提示信息",
										"文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
					// The dialog is dismissed after the open attempt, whether or not a viewer
					// started.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			// Starts the asynchronous download; the URL and path set above are read when it runs,
			// and the listener reports the result.
			handleFile.execute("");
		}
	}
	/**
	 * Working lists for the sub-form loop; myAgentDtDataBeans and rows are reused as buffers and
	 * cleared on each pass.
	 */
	private List<MyAgentDtSubformBean> myAgentDtSubformBeans;
	private List<MyAgentDtBean> rows;
	private List<MyAgentDtDataBean> myAgentDtDataBeans;
	private MyAgentDtDataBean myAgentDtDataBean;
}
