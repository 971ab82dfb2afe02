/*
 * Shows the detail of one flow task. On creation it inflates a layout into the base activity's
 * mainView, reads a serializable task bean from the launching Intent, and asks the server for that
 * task's detail using the bean's run id. The JSON reply is parsed with Gson. Its records become
 * label/value rows added to a container, its flow steps feed a list adapter, and its attachment
 * fields fill a grid. Tapping a grid item asks the server for that file's path and builds an http
 * URL from Constants.IP. The file is then either opened from the save directory or downloaded
 * there first and handed to a viewer through ACTION_VIEW. The single progress dialog field is
 * reused by all three requests.
 */
package com.welvatra.hx.myagent.activity;

import android.app.ProgressDialog;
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

public class MyAgentSQDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Serializable {

	private Intent intent;

	private SharedPreferences sp;

	/**
	 * Task bean passed in under the key "myAgentBean"; its run id is sent as taskId, so it must be
	 * set before doAsyncJsonAction runs.
	 */
	private MyAgentCYBean myAgentCYBean;

	/**
	 * Replaced by the Gson result in onSuccess; if parsing throws, the empty instance created in
	 * initView stays in place.
	 */
	private MyAgentCYDetailBean myAgentCYDetailBean;

	/**
	 * Flow steps taken from the detail's map list and shown through myAppFlowAdapter in the nested
	 * list view.
	 */
	private List<MyAppFlowBean> myAppFlowBeans;

	/**
	 * Scratch lists reused by the subform loop; each is cleared before it is refilled, so entries
	 * from an earlier pass are not shown again.
	 */
	private List<MyAgentDtBean> rows;

	private List<MyAgentDtDataBean> myAgentDtSubformDtailBeans, myAgentDtDataBeans;

	private List<MyAgentDtSubformBean> myAgentDtSubformBeans;

	/**
	 * Top-level records of the detail; each one becomes a text row, an attachment grid or a
	 * transfer table, unless its label is skipped.
	 */
	private List<MyAgentDtBean> myAgentDetailBeans;

	private HuanAttachmentChooseAdapter chooseAdapter;

	/**
	 * Attachments parsed from every fileattach value in order and handed to chooseAdapter, so
	 * onItemClick looks up the tapped grid position in this list.
	 */
	private List<HuanAttachmentBean> huanAttachmentBeans = new ArrayList<HuanAttachmentBean>();

	private String[] spin;

	private AttachmentGridView attachmentGridView;

	private TextView textview;

	private MyAppFlowAdapter myAppFlowAdapter;

	/**
	 * One dialog reference shared by the detail request, the file-path request and the download;
	 * whichever callback runs dismisses the dialog it currently points to.
	 */
	private ProgressDialog pd;

	private NestListView refreshListView;
	
	private String recipientGroupIds, recipientUserIds, recipientUserNames;

	private ImageView imagelinear;

	/**
	 * linearLayout is the container that receives the dynamic rows, and linear is the attachment
	 * section made visible only when an attachment value exists. Locals in onSuccess reuse the
	 * name linearLayout, so the container is reached there as
	 * MyAgentSQDetailActivity.this.linearLayout.
	 */
	private LinearLayout linearLayout, linear;

	private MyAgentDtDataBean myAgentDtDataBean;

	private MyAgentDtSubformBean myAgentDtSubformBean;

	/**
	 * Full width and wrapped height, shared by every row block and divider added to the container.
	 */
	private RelativeLayout.LayoutParams layoutParams1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("basic_info", MODE_PRIVATE);
		initView();

	}

	/**
	 * Builds the screen, resets all data lists, wires the grid and flow list to their adapters and
	 * then starts the detail request.
	 */
	private void initView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_myagent_apply_sdyd_detail, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// mainView comes from BaseActivity; the inflated detail layout fills it in both
		// directions.
		this.mainView.addView(view, layoutParams);
		this.setTitleText("明细");
		this.setTitleLeftButtonBack("", R.drawable.back_selector,
				buttonClickListener);

		// Read before doAsyncJsonAction, which dereferences this bean without a null check.
		myAgentCYBean = (MyAgentCYBean) getIntent().getSerializableExtra(
				"myAgentBean");

		myAgentDetailBeans = new ArrayList<MyAgentDtBean>();
		myAgentCYDetailBean = new MyAgentCYDetailBean();
		myAppFlowBeans = new ArrayList<MyAppFlowBean>();
		myAgentDtSubformBean = new MyAgentDtSubformBean();
		myAgentDtSubformDtailBeans = new ArrayList<MyAgentDtDataBean>();
		myAgentDetailBeans = new ArrayList<MyAgentDtBean>();
		myAgentDtSubformBeans = new ArrayList<MyAgentDtSubformBean>();
		myAgentDtDataBean = new MyAgentDtDataBean();
		myAgentDtDataBeans = new ArrayList<MyAgentDtDataBean>();
		rows = new ArrayList<MyAgentDtBean>();

		linearLayout = (LinearLayout) findViewById(R.id.linear);
		linear = (LinearLayout) MyAgentSQDetailActivity.this.mainView
				.findViewById(R.id.linear1);
		imagelinear = (ImageView) findViewById(R.id.imagelinear);
		attachmentGridView = (AttachmentGridView) MyAgentSQDetailActivity.this.mainView
				.findViewById(R.id.imageChooseGrid);
		attachmentGridView.setOnItemClickListener(this);
		chooseAdapter = new HuanAttachmentChooseAdapter(this);
		attachmentGridView.setAdapter(chooseAdapter);

		textview = (TextView) MyAgentSQDetailActivity.this.mainView
				.findViewById(R.id.textview);

		refreshListView = (NestListView) findViewById(R.id.populrize_listview);

		myAppFlowAdapter = new MyAppFlowAdapter(MyAgentSQDetailActivity.this);
		refreshListView.setAdapter(myAppFlowAdapter);

		layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Started last because the callback writes into the views and adapters set up above.
		doAsyncJsonAction();
	}

	/**
	 * Posts userId, the task's run id and partyId to the flow-task info action, then builds the
	 * detail screen from the reply in onSuccess.
	 */
	private void doAsyncJsonAction() {
		// Indeterminate and not cancelable, so the user waits until a callback or the catch block
		// dismisses it.
		pd = ProgressDialog.show(this, "", "流程详情获取中...", true, false);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		requestMap.put("taskId", myAgentCYBean.getRunId());
		requestMap.put("partyId", Constants.partyId);
		try {
			ServerAdaptor serverAdaptor = ServerAdaptor
					.getInstance(this);
			serverAdaptor.doAction(
					1,
					Constants.UrlHead
							+ "client.action.AppFlowAction$geMyFlowTaskInfo",
					requestMap, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// Reused below to parse commoneditor values, which hold their own JSON
							// arrays.
							Gson gson = new Gson();
							try {
								myAgentCYDetailBean = gson
										.fromJson(
												returnObject.getData()
														.toString(),
												new TypeToken<MyAgentCYDetailBean>() {
												}.getType());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if (myAgentCYDetailBean != null) {
								myAgentDetailBeans.addAll(myAgentCYDetailBean
										.getRecord());
								myAppFlowBeans.addAll(myAgentCYDetailBean
										.getMapList());
								// The flow adapter is only given data when at least one step came
								// back.
								if (myAppFlowBeans.size() != 0) {
									myAppFlowAdapter
											.setDataChanged(myAppFlowBeans);
								}
								// Each record takes one branch: labels Primary_Key and WF_mxs are
								// skipped, keys containing fileattach feed the attachment grid,
								// xtype commoneditor builds a transfer table, and everything else
								// becomes a label/value row.
								for (int i = 0; i < myAgentDetailBeans.size(); i++) {
									if (myAgentDetailBeans.get(i).getLabel()
											.equals("Primary_Key")) {
										continue;
									} else if (myAgentDetailBeans.get(i)
											.getLabel().equals("WF_mxs")) {
										continue;
									} else {
										if (myAgentDetailBeans.get(i).getKey()
												.contains("fileattach")
												|| "commoneditor"
														.equals(myAgentDetailBeans
																.get(i)
																.getXtype())) {

											if (myAgentDetailBeans.get(i)
													.getKey()
													.contains("fileattach")) {
												String attachValue = myAgentDetailBeans.get(i).getValue();
												// Null, empty and the literal text "null" all count
												// as no attachment, leaving the section hidden.
												if (attachValue != null && !"".equals(attachValue) && !"null".equals(attachValue)) {
													linear.setVisibility(View.VISIBLE);
													imagelinear
															.setVisibility(View.VISIBLE);
													textview.setText(myAgentDetailBeans
															.get(i).getLabel());
													// Entries are comma separated and each is
													// fileId|fileName. For example, "12|a.pdf,13|b.docx"
													// gives two beans: id 12 named a.pdf and id 13 named
													// b.docx. Every entry needs a '|' so that att[1]
													// exists.
													String[] attStrings = myAgentDetailBeans
															.get(i).getValue()
															.split(",");
													for (int j = 0; j < attStrings.length; j++) {
														HuanAttachmentBean huanAttachmentBean = new HuanAttachmentBean();
														String[] att = attStrings[j]
																.split("\\|");
														huanAttachmentBean
																.setFileId(att[0]);
														huanAttachmentBean
																.setFileName(att[1]);
														// 获取文件后缀名
														int dotIndex = att[1].lastIndexOf('.');
														// The extension is the text after the last dot:
														// "report.v2.pdf" gives "pdf", and a name with no
														// dot gives "".
														huanAttachmentBean.setFileExt(dotIndex >= 0 ? att[1].substring(dotIndex + 1) : "");
														huanAttachmentBeans
																.add(huanAttachmentBean);
													}
													// Called once per attachment field with the whole
													// accumulated list, so several fileattach records
													// end up in one grid.
													chooseAdapter
															.dataNotifyChange(huanAttachmentBeans);
												}
											} else if ("commoneditor"
													.equals(myAgentDetailBeans
															.get(i).getXtype())) {
												// The value is parsed as a JSON array whose items
												// give name, source and destination. Each item
												// becomes a horizontal row of three texts beneath a
												// "label:" heading.
												MyAgentDtBean myAgentDtBean = myAgentDetailBeans
														.get(i);

												LinearLayout linearLayout = new LinearLayout(
														MyAgentSQDetailActivity.this);
												// 设置线性布局的方向
												linearLayout
														.setOrientation(LinearLayout.VERTICAL);

												TextView textView2 = null;

												textView2 = new TextView(
														MyAgentSQDetailActivity.this);
												textView2.setTextColor(Color.BLACK);
												textView2.setTextSize(17);

												textView2.setPadding(0, 20, 0,
														20);
												textView2.setText(myAgentDtBean
														.getLabel() + ":");

												linearLayout.addView(textView2,
														0);

												// A parse failure is only printed, so the heading is
												// still added with no rows beneath it.
												try {
													List<MyAgentDetailTransBean> myAgentDetailTransBeans = gson
															.fromJson(
																	myAgentDtBean
																			.getValue()
																			.toString(),
																	new TypeToken<List<MyAgentDetailTransBean>>() {
																	}.getType());

													for (int j = 0; j < myAgentDetailTransBeans
															.size(); j++) {
														LinearLayout linearLayout2 = new LinearLayout(
																MyAgentSQDetailActivity.this);
														// 设置线性布局的方向
														linearLayout2
																.setOrientation(LinearLayout.HORIZONTAL);

														TextView textView = new TextView(
																MyAgentSQDetailActivity.this);
														textView.setTextColor(Color.BLACK);
														textView.setTextSize(17);

														textView.setPadding(0,
																20, 0, 20);

														textView.setText(myAgentDetailTransBeans
																.get(j).getName());

														linearLayout2
																.addView(
																		textView,
																		0);

														TextView textView6 = new TextView(
																MyAgentSQDetailActivity.this);
														textView6
																.setTextColor(Color.BLACK);
														textView6.setTextSize(17);

														textView6.setPadding(0,
																20, 0, 20);
														textView6.setText(myAgentDetailTransBeans
																.get(j).getSource());
														linearLayout2
																.addView(
																		textView6,
																		1);

														TextView textView4 = new TextView(
																MyAgentSQDetailActivity.this);
														textView4
																.setTextColor(Color.BLACK);
														textView4.setTextSize(17);

														textView4.setPadding(0,
																20, 0, 20);
														textView4.setText(myAgentDetailTransBeans
																.get(j).getDestination());
														linearLayout2
																.addView(
																		textView4,
																		2);
														linearLayout
																.addView(linearLayout2);
													}
												} catch (Exception e1) {
													e1.printStackTrace();
												}

												// 设置线
												ImageView imageView = new ImageView(
														MyAgentSQDetailActivity.this);
												imageView.setBackgroundResource(R.drawable.line);
												// The block goes into the container first and its
												// divider line after it, keeping each divider below
												// its block.
												MyAgentSQDetailActivity.this.linearLayout
														.addView(
																linearLayout,
																layoutParams1);
												MyAgentSQDetailActivity.this.linearLayout
														.addView(imageView,
																layoutParams1);
											}
										} else {
											// Plain field: a black "label:" text followed by the
											// grey value, rendered through Html.fromHtml so markup
											// in the value is shown formatted.
											MyAgentDtBean myAgentDtBean = myAgentDetailBeans
													.get(i);
											LinearLayout linearLayout = new LinearLayout(
													MyAgentSQDetailActivity.this);
											linearLayout
													.setOrientation(LinearLayout.HORIZONTAL);// 设置线性布局的方向

											TextView textView = new TextView(
													MyAgentSQDetailActivity.this);
											textView.setTextColor(Color.BLACK);
											textView.setTextSize(17);

											textView.setPadding(0, 20, 0, 20);
											textView.setText(myAgentDtBean
													.getLabel() + ":");
											linearLayout.addView(textView, 0);

											TextView textView2 = new TextView(
													MyAgentSQDetailActivity.this);
											textView2
													.setTextColor(Color.GRAY);
											textView2.setTextSize(17);

											textView2.setPadding(0, 20, 0, 20);
											// For a blank value (null, "" or "null") neither the
											// label nor a divider is added, so the row is hidden
											// entirely.
											if (myAgentDtBean.getValue() == null
													|| myAgentDtBean.getValue()
															.equals("")
													|| myAgentDtBean.getValue()
															.equals("null")) {
												textView2.setText("");
											} else {
												textView2.setText(Html.fromHtml(myAgentDtBean
														.getValue()));
												linearLayout.addView(
														textView2, 1);
												// 设置线
												ImageView imageView = new ImageView(
														MyAgentSQDetailActivity.this);
												imageView.setBackgroundResource(R.drawable.line);
												// 把这两个控件添加到线性布局里面
												MyAgentSQDetailActivity.this.linearLayout
														.addView(
																linearLayout,
																layoutParams1);
												MyAgentSQDetailActivity.this.linearLayout
														.addView(imageView,
																layoutParams1);
											}
										}
									}
								}

								// Subform rendering: every row of every data entry of every
								// subform is laid out like a plain field, with the same rule that
								// blank values are not shown.
								if (myAgentDtSubformBeans.size() != 0) {
									for (int j = 0; j < myAgentDtSubformBeans
											.size(); j++) {
										MyAgentDtSubformBean myAgentDtSubformBean = myAgentDtSubformBeans
												.get(j);
										myAgentDtDataBeans.clear();
										myAgentDtDataBeans
												.addAll(myAgentDtSubformBean
														.getData());
										for (int k = 0; k < myAgentDtDataBeans
												.size(); k++) {
											MyAgentDtDataBean myAgentDetailBean = myAgentDtDataBeans
													.get(k);
											rows.clear();
											rows.addAll(myAgentDetailBean
													.getRow());
											for (int s = 0; s < rows.size(); s++) {
												MyAgentDtBean myAgentDtBean = rows
														.get(s);
												LinearLayout linearLayout = new LinearLayout(
														MyAgentSQDetailActivity.this);
												linearLayout
														.setOrientation(LinearLayout.HORIZONTAL);// 设置线性布局的方向

												TextView textView = new TextView(
														MyAgentSQDetailActivity.this);
												textView.setTextColor(Color.BLACK);
												textView.setTextSize(17);

												textView.setPadding(0, 20, 0,
														20);
												textView.setText(myAgentDtBean
														.getLabel() + ":");
												linearLayout.addView(textView,
														0);

												TextView textView2 = new TextView(
														MyAgentSQDetailActivity.this);
												textView2.setTextColor(Color.GRAY);
												textView2.setTextSize(17);

												textView2.setPadding(0, 20, 0,
														20);
												if (myAgentDtBean.getValue() == null
														|| myAgentDtBean
																.getValue()
																.equals("")
														|| myAgentDtBean
																.getValue()
																.equals("null")) {
													textView2.setText("");
												} else {
													textView2.setText(Html.fromHtml(myAgentDtBean
															.getValue()));
													linearLayout.addView(
															textView2, 1);
													// 设置线
													ImageView imageView = new ImageView(
															MyAgentSQDetailActivity.this);
													imageView.setBackgroundResource(R.drawable.line);
													// 把这两个控件添加到线性布局里面
													MyAgentSQDetailActivity.this.linearLayout
															.addView(
																	linearLayout,
																	layoutParams1);
													MyAgentSQDetailActivity.this.linearLayout
															.addView(
																	imageView,
																	layoutParams1);
												}
											}
										}
									}
								}
							}
						}

						// Only closes the dialog; no message is shown and the screen stays empty.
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
	 * Back button in the title bar simply closes this screen.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * arg2 is the tapped grid position, used directly as an index into huanAttachmentBeans.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		HuanAttachmentBean huanAttachmentBean = huanAttachmentBeans.get(arg2);
		getAttachmentUrl(huanAttachmentBean);
	}

	// 获取文件路径
	private void getAttachmentUrl(final HuanAttachmentBean huanAttachmentBean) {
		try {
			pd = ProgressDialog.show(this, "", "数据获取中。。", true, false);
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("fileId", huanAttachmentBean.getFileId());
			ServerAdaptor serverAdaptor = ServerAdaptor
					.getInstance(this);
			serverAdaptor.doAction(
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
								String ipString = "http://" + Constants.IP + "/";
								JSONObject jsonObject = new JSONObject(returnObject.getData().toString());
								if (!jsonObject.isNull("filePath")) {
									fileUrl = ipString + jsonObject.getString("filePath");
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
	 * Looks for the file by name inside SAVE_IMAGE_PATH. A name that resolves outside that
	 * directory is rejected, an existing copy is opened directly and a missing one is downloaded
	 * first.
	 */
	private void loadFile(HuanAttachmentBean fileBean) {

		File cacheDir = new File(Constants.SAVE_IMAGE_PATH);
		final File file = new File(cacheDir, fileBean.getFileName());
		if (!isInsideDir(cacheDir, file)) {
			MAMessage.ShowMessage(this, R.string.download_file_faile, "文件名无效");
			return;
		}
		if (!file.exists()) {
			downloadFile(fileBean);
		} else {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), fileBean.getIntentType());
				startActivity(intent);
			} catch (Exception e) {
				MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			}

		}

	}

	/**
	 * Downloads the attachment into SAVE_IMAGE_PATH and opens it once done. When getSDcard returns
	 * null, only a prompt is shown.
	 */
	public void downloadFile(final HuanAttachmentBean fileBean) {
		if (getSDcard() == null) {
			MAMessage.ShowMessage(this, R.string.prompt_message,
					R.string.please_check_sd);
		} else {
			final String filePath = Constants.SAVE_IMAGE_PATH
					+ fileBean.getFileName();
			// Same containment check as loadFile, applied to the concatenated path that the
			// download writes to.
			if (!isInsideDir(new File(Constants.SAVE_IMAGE_PATH), new File(filePath))) {
				MAMessage.ShowMessage(this, R.string.download_file_faile, "文件名无效");
				return;
			}
			// Unlike the other dialogs this one is cancelable, so the user can dismiss it while
			// the download runs.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			AsyncDownloadFile1 asyncDownload = new AsyncDownloadFile1(this);
			asyncDownload.setFileUrl(fileBean.getFileUrl());
			asyncDownload.setFilePath(filePath);
			asyncDownload.setListener(new ServiceSyncListener() {

				// Shows the downloader's own message along with the failure title, then closes the
				// dialog.
				@Override
				public void onError(ActionResponse returnObject) {
					MAMessage.ShowMessage(MyAgentSQDetailActivity.this,
							R.string.download_file_faile,
							returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {

					// Messages in this callback are shown only while this activity is the root of
					// its task.
					if (returnObject.getData() == null && MyAgentSQDetailActivity.this.isTaskRoot()) {
						MAMessage.ShowMessage(MyAgentSQDetailActivity.this,
								R.string.download_file_faile,
								returnObject.getMessage());
					}
					// The downloaded file is taken from the response data and passed to the viewer
					// as a file Uri.
					File file = (File) returnObject.getData();
					try {

						String intentType = fileBean.getFileExt();
						// An attachment with no extension is reported as an unsupported format and
						// not opened.
						if(intentType == null || "".equals(intentType)){
							if(MyAgentSQDetailActivity.this.isTaskRoot()){
								MAMessage.ShowMessage(MyAgentSQDetailActivity.this,
										R.string.download_file_faile, "不支持的格式");
							}
							return;
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), fileBean.getIntentType());
						MyAgentSQDetailActivity.this.startActivity(intent);
					} catch (Exception e) { 
						MAMessage.ShowMessage(MyAgentSQDetailActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
					}

					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			// Starts the asynchronous download; the listener above receives the result.
			asyncDownload.execute("");
		}
	}

	/**
	 * Resolves both paths canonically, which removes ".." segments and symlinks, then checks for a
	 * prefix. The separator is appended so a sibling such as /sd/cache2/a.pdf does not match the
	 * base /sd/cache. A name like "../x.pdf" resolves outside the directory and returns false, and
	 * an IOException also returns false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
