/*
 * Shows one approval form and lets the approver pass or reject it with an optional opinion.
 * initView reads the form bean from the launching intent, fills the applicant name and the title
 * buttons, then walks the field list and picks a row layout by field type; attachment fields get a
 * grid whose item clicks open a cached image or download it first. The opinion text comes back
 * from TemplateContnetActivity through onActivityResult into strContent, which
 * approvalProcessAction sends along with the pass flag. A successful submit sets result 5 and
 * finishes, and the progress dialog is dismissed on every outcome and in onDestroy.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.ApprovedFormBean;
import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MyApprovalDetailActivity extends Activity implements
		View.OnClickListener {
	private final static String TAG = "MyFlowDetailActivity";
	/**
	 * Receives the rows in list order, each rendered field adding its row followed by a divider
	 * image.
	 */
	private LinearLayout templateFieldLayout;
	private Intent intent;
	/**
	 * Deserialized from the "formFieldBean" extra; its id is sent as approvedFromId and its field
	 * list drives the whole layout.
	 */
	private ApprovedFormBean approvedFormBean;
	/**
	 * Each f or at field replaces this with a new adapter, so with several attachment fields only
	 * the last stays referenced here, while each grid keeps its own.
	 */
	private AttachmentChooseAdapter fileChooseAdapter;
	/**
	 * Shared across loop iterations: the cb, rb and f/at branches replace it, and later fields are
	 * laid out with whatever value the previous branch left behind.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private Button titleLeftBtn;
	private TextView titleText;
	private List<ApprovedFromFieldBean> formFieldListData;
	private Button titleRightBtn;
	private Button titleRightBtn1;
	/**
	 * Reused on every submit; approvalProcessAction overwrites the same five keys each time.
	 */
	private HashMap<String, Object> requestMap;
	private ProgressDialog pd;
	private Button contentBtn;
	private TextView sqrTextV;
	/**
	 * Starts empty and changes only when the opinion screen answers request 2 with result code 3;
	 * it is sent as the reason field.
	 */
	private String strContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_approval_detail);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	/**
	 * Must run after setContentView because every findViewById reads the inflated layout; it
	 * expects the launching intent to carry the form bean under "formFieldBean".
	 */
	private void initView() {
		intent = getIntent();
		approvedFormBean = (ApprovedFormBean) intent
				.getSerializableExtra("formFieldBean");
		formFieldListData = approvedFormBean.getApprovedFromField();
		sqrTextV = (TextView) findViewById(R.id.sqrTextV);
		sqrTextV.setText(approvedFormBean.getApplicantUserName());
		requestMap = new HashMap<String, Object>();
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("流程审批");
		// 通过
		titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
		titleRightBtn.setText("通过");
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setOnClickListener(this);
		// 拒绝
		titleRightBtn1 = (Button) findViewById(R.id.titleRightBtn1);
		titleRightBtn1.setText("拒绝");
		titleRightBtn1.setVisibility(View.VISIBLE);
		titleRightBtn1.setOnClickListener(this);

		templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The index i goes into view tags and ids, so fields that are skipped leave gaps in those
		// values while the rows themselves stay in list order.
		for (int i = 0; i < formFieldListData.size(); i++) {
			ApprovedFromFieldBean bean = formFieldListData.get(i);
			// Fields with any other isDetailed value, and fields whose type matches none of the
			// branches below, add no view at all.
			if ("0".equals(bean.getIsDetailed())) { // 表单用到的字段(非明细) 0用到
				if ("T".equalsIgnoreCase(bean.getTemplateFieldType())) {// 字段类型是T(文本类型,或者数据类型是T)
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					// Plain text fields stay focusable, so the keyboard opens and the prefilled
					// value can be edited.
					EditText editText = new EditText(this);
					editText.setText(bean.getTemplateFieldValue());
					editText.setHint("请输入");
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText" + i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("D".equalsIgnoreCase(bean.getTemplateFieldType())) {// 字段类型是D(日期类型)
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					EditText editText = new EditText(this);
					editText.setHint("请选择时间");
					editText.setEnabled(true);
					editText.setText(bean.getTemplateFieldValue());
					// Not focusable, so tapping never opens the keyboard; no click listener is set
					// on it here, so the stored value is only displayed.
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText" + i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("DT".equalsIgnoreCase(bean.getTemplateFieldType())) {// DT类型(时间类型)
					LinearLayout layout = new LinearLayout(this);
					// DT rows give both the row and its text box the id i, which T and D rows do
					// not.
					layout.setId(i);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					EditText editText = new EditText(this);
					editText.setHint("请选择时间");
					editText.setText(bean.getTemplateFieldValue());
					editText.setEnabled(true);
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText" + i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("cb".equalsIgnoreCase(bean.getTemplateFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					// Narrowing the shared params to wrap_content also affects what follows: a T
					// field placed after a cb field gets its row, text box and divider laid out
					// with wrap_content width.
					layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);

					EditText editText = new EditText(this);
					editText.setText(bean.getTemplateFieldValue());
					editText.setEnabled(true);
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText" + i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("rb".equalsIgnoreCase(bean.getTemplateFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);

					EditText editText = new EditText(this);
					editText.setText(bean.getTemplateFieldValue());
					editText.setEnabled(true);
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText" + i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);
					templateFieldLayout.addView(layout, layoutParams);
					// Restores full-width params for the divider, and this value carries on to the
					// next field.
					layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("ta".equalsIgnoreCase(bean.getTemplateFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					EditText editText = new EditText(this);
					editText.setHint("请输入");
					editText.setText(bean.getTemplateFieldValue());
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editTextArea" + i);
					editText.setPadding(5, 5, 5, 5);
					// At least four lines tall, and tagged editTextArea plus the index rather than
					// editText plus the index.
					editText.setMinLines(4);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("f".equalsIgnoreCase(bean.getTemplateFieldType())
						|| "at".equalsIgnoreCase(bean.getTemplateFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setId(1638);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);

					// Four-column grid of this field's attachments; the same list given to the
					// adapter is indexed on item click, so grid order and list order must stay
					// equal.
					AttachmentGridView fileChooseGrid = new AttachmentGridView(
							this);
					fileChooseGrid.setGravity(Gravity.CENTER);
					fileChooseGrid.setHorizontalSpacing(5);
					fileChooseGrid.setNumColumns(4);
					fileChooseGrid.setVerticalSpacing(5);
					fileChooseGrid.setPadding(10, 0, 10, 0);
					fileChooseAdapter = new AttachmentChooseAdapter(this);
					fileChooseAdapter.setAttachmentList(bean.getAttachments());
					/** 点击文件打开 **/
					fileChooseGrid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									// 以图片方式打开附件的意图
									final Intent tempintent = new Intent();
									tempintent.setAction(Intent.ACTION_VIEW);
									// The listener captures this loop's bean, so each grid
									// resolves clicks against its own field's attachments.
									final AttachmentBean attachmentBean = (AttachmentBean) bean
											.getAttachments().get(position);
									// Local cache path is the save folder joined with the
									// server-supplied file name, used both for the existence check
									// and as the download target.
									final File file = new File(
											Constants.SAVE_IMAGE_PATH
													+ attachmentBean
															.getFileName());
									// Canonical checking rejects a name that resolves outside the
									// save folder, for example one containing ../ segments, before
									// anything is opened or downloaded.
									if (!isInsideFolder(
											Constants.SAVE_IMAGE_PATH, file)) {
										MAMessage.ShowMessage(
												MyApprovalDetailActivity.this,
												"提示信息", "文件打开失败");
										return;
									}
									AttachmentDownload downloadFile = new AttachmentDownload(
											MyApprovalDetailActivity.this);
									
									SharedPreferences sf = getSharedPreferences(
											"client_preferences", MODE_PRIVATE);
									// Address is built from the ip saved in client_preferences,
									// falling back to Constants.IP, followed by the attachment's
									// relative fileUrl.
									downloadFile.setFileUrl("http://"
											+ sf.getString("ip", Constants.IP)
											+ attachmentBean.getFileUrl());
									downloadFile
											.setFilePath(Constants.SAVE_IMAGE_PATH
													+ attachmentBean
															.getFileName());
									// This listener opens the file after a download; it only fires
									// through the execute call in the else branch below.
									downloadFile
											.setListener(new ServiceSyncListener() {
												@Override
												public void onSuccess(
														ActionResponse returnObject) {
													try {
														tempintent
																.setDataAndType(
																		Uri.fromFile(file),
																		"image/*");
														startActivity(tempintent);
													} catch (Exception e) {
														MAMessage
																.ShowMessage(
																		MyApprovalDetailActivity.this,
																		"提示信息",
																		"文件打开失败，缺少工具软件，请先安装指定办公软件");
													}
													super.onSuccess(returnObject);
												}

												@Override
												public void onError(
														ActionResponse returnObject) {
													super.onError(returnObject);
												}
											});
									// A cached copy is opened at once; only a missing file
									// triggers the download, whose onSuccess then opens it the
									// same way.
									if (file.exists()) {// 文件存在的话在打开
										try {
											tempintent.setDataAndType(
													Uri.fromFile(file), "image/*");
											startActivity(tempintent);
										} catch (Exception e) {
											MAMessage.ShowMessage(
													MyApprovalDetailActivity.this,
													"提示信息",
													"文件打开失败，缺少工具软件，请先安装指定办公软件");
										}
									} else {
										// Downloads into the save folder, passing the attachment's
										// intent type along to the downloader.
										downloadFile.execute(
												Constants.SAVE_IMAGE_PATH,
												attachmentBean.getIntentType());
									}
								}
							});

					// The grid gets its own full-width RelativeLayout added below the label row
					// rather than beside it.
					RelativeLayout rl = new RelativeLayout(this);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					fileChooseGrid.setAdapter(fileChooseAdapter);
					rl.addView(fileChooseGrid, lp);
					templateFieldLayout.addView(layout, layoutParams);
					layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					templateFieldLayout.addView(rl, layoutParams);
				}
			}
		}

		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
		// 审批意见输入按钮
		contentBtn = (Button) findViewById(R.id.contentBtn);
		contentBtn.setOnClickListener(this);
		contentBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen, the two title buttons submit with isPass 0 for pass or 1 for
		// reject, and the opinion button opens the editor.
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;
		case R.id.titleRightBtn: // 通过
			approvalProcessAction("0");
			break;
		case R.id.titleRightBtn1: // 拒绝
			approvalProcessAction("1");
			break;
		case R.id.contentBtn:
			// Passes the current opinion so the editor opens prefilled; request code 2 is what
			// onActivityResult matches to take the answer back.
			intent = new Intent(this, TemplateContnetActivity.class);
			intent.putExtra("content", strContent);
			startActivityForResult(intent, 2);
			break;
		}
	}

	/** 流程审批请求1.批准通过0，2批准不通过1 **/
	private void approvalProcessAction(String isPass) {
		// The dialog is shown first, and each outcome below dismisses it: the success callback,
		// the error callback, and the MAdaptorException thrown by doAction.
		pd = ProgressDialog.show(MyApprovalDetailActivity.this, "",
				"数据请求中...");
		// The reason is whatever strContent holds at click time, so an approval submitted without
		// visiting the editor sends an empty opinion.
		requestMap.put("createUserId", Constants.userId);
		requestMap.put("isPass", isPass);
		requestMap.put("approvalNodeId", "");
		requestMap.put("approvedFromId", approvedFormBean.getId());
		requestMap.put("reason", strContent);
		try {
			ServerAdaptor.getInstance(this).doAction(
					1,
					"com.welvatra.client.action.ApprovalAction$approvalProcess",
					requestMap, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(MyApprovalDetailActivity.this,
									"数据上传成功", Toast.LENGTH_SHORT).show();
							// Result 5 tells the caller a decision was submitted; the screen
							// closes only on success, so after an error the approver can try
							// again.
							setResult(5);
							finish();
							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(MyApprovalDetailActivity.this,
									"数据上传失败", Toast.LENGTH_SHORT).show();
							super.onError(returnObject);
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(MyApprovalDetailActivity.this, "数据上传失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares canonical paths so dot segments and symbolic links are resolved before the prefix
	 * test. The trailing separator stops a sibling folder sharing the prefix from matching: with
	 * base /data/img, /data/img2/a.jpg fails because it does not start with /data/img/, and the
	 * folder itself fails too. Any IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 审批意见 **/
		if (requestCode == 2 && resultCode == 3) {
			// Any other answer, such as backing out with a cancelled result, keeps the previous
			// opinion text.
			strContent = data.getStringExtra("content");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity when it closes while a
		// submit is still pending.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
