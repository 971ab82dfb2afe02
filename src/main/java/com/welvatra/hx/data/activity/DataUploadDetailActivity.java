/*
 * Shows one data report read-only, taken from the DataUploadBean passed as the "bean" extra. The
 * bean fills the title, address and content fields, and the suggestion section appears only when
 * processType is "1". The report's attachments are loaded from DataAttachmentDb into a grid.
 * Tapping an attachment opens its local file in a viewer app, or first asks whether to download it
 * and opens it when the download succeeds. The Handler built in onCreate saves a report built from
 * requestMap on message 0 or 1, as sent or as unsent, and then closes the screen.
 */
package com.welvatra.hx.data.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.application.bean.UnSendBean;
import com.welvatra.hx.application.service.UnSendDb;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.data.adapter.DataOperateAdapter;
import com.welvatra.hx.data.bean.DataUploadBean;
import com.welvatra.hx.data.db.DataAttachmentDb;
import com.welvatra.hx.data.db.DataUploadDb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataUploadDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String SM_TAG = "DataUploadDetailActivity";
	private EditText dataTitleText, dataAddressText, dataContentText,
			dataSusgestionText;
	private Button attachmentChooseBtn;
	private ImageView localtionBtn;
	private Intent intent = null;
	private HashMap<String, Object> requestMap;
	private Handler handler;
	private DataUploadDb dataUploadDb;
	private DataAttachmentDb dataAttachmentDb;
	private ArrayList<AttachmentBean> attachmentList;
	private AttachmentChooseAdapter fileChooseAdapter;
	private AttachmentGridView fileChooseGrid;
	private UnSendDb unSendDb;
	private DataUploadBean bean;
	private int requestCount = 0;
	private int attachmentIndex;
	private DataOperateAdapter operateAdapter;
	private LinearLayout dataSusgestionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(SM_TAG, "in onCreate method");
		initViews();
		// Both handled messages build the same bean, stamped with the current time in "yyyy-MM-dd
		// HH:mm:ss". Attachments are saved first so the bean carries their id string; with no
		// attachments that string stays empty.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String attachmentIds = "";
				if (!(null == attachmentList || (attachmentList.isEmpty()))) {
					attachmentIds = dataAttachmentDb
							.saveInfoAttachment(attachmentList);
				}

				List<DataUploadBean> upDataList = new ArrayList<DataUploadBean>();
				DataUploadBean bean = new DataUploadBean();
				bean.setAddress((String) requestMap.get("address"));
				bean.setAttachmentId(attachmentIds);
				bean.setContent((String) requestMap.get("content"));
				bean.setSendState(String.valueOf(1));
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				bean.setSendTime(sdf.format(new Date()));
				bean.setTitle((String) requestMap.get("title"));
				bean.setUserId(String.valueOf(Constants.userId));

				switch (msg.what) {
				// In the sent case the bean keeps sendState "1", is stored, and the screen closes.
				case 0:
					upDataList.add(bean);
					dataUploadDb.saveData(upDataList);
					finish();
					break;
				// In the unsent case sendState becomes "0". The primary id returned by saveData
				// links an UnSendBean to the "tb_dataupload" table. Any other message value does
				// nothing.
				case 1:
					bean.setSendState(String.valueOf(0));
					upDataList.add(bean);
					String msgPrimaryId = dataUploadDb.saveData(upDataList);
					UnSendBean unSendBean = new UnSendBean();
					unSendBean.setMsgId(msgPrimaryId);
					unSendBean.setMsgSendTime(bean.getSendTime());
					unSendBean.setMsgTitle(bean.getTitle());
					unSendBean.setTableName("tb_dataupload");
					unSendBean.setUserId(String.valueOf(Constants.userId));
					unSendDb.saveUnSendData(unSendBean);
					finish();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	private void initViews() {
		intent = getIntent();
		// This must be read before any field is filled, because every setText below depends on it.
		bean = (DataUploadBean) intent.getSerializableExtra("bean");
		View writeInfoView = getLayoutInflater().inflate(
				R.layout.data_upload, null);
		ViewGroup.LayoutParams bodyParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mainView.addView(writeInfoView, bodyParams);
		dataTitleText = (EditText) findViewById(R.id.dataTitleText);
		dataTitleText.setText(bean.getTitle());
		// All fields are disabled, and the attachment and location buttons are hidden, so nothing
		// on this screen can be edited.
		dataTitleText.setEnabled(false);
		dataAddressText = (EditText) findViewById(R.id.dataAddressText);
		dataAddressText.setText(bean.getAddress());
		dataAddressText.setEnabled(false);
		dataContentText = (EditText) findViewById(R.id.dataContentText);
		dataContentText.setText(bean.getContent());
		dataContentText.setEnabled(false);
		attachmentChooseBtn = (Button) findViewById(R.id.dataAddAttachmentBtn);
		attachmentChooseBtn.setOnClickListener(this);
		attachmentChooseBtn.setVisibility(View.GONE);

		// For any processType other than "1", the suggestion view keeps its layout state and
		// dataSusgestionText stays null.
		if ("1".equals(bean.getProcessType())) {
			dataSusgestionView = (LinearLayout) findViewById(R.id.dataSusgestionView);
			dataSusgestionView.setVisibility(View.VISIBLE);
			dataSusgestionText = (EditText) findViewById(R.id.dataSusgestionText);
			dataSusgestionText.setText(bean.getSuggestion());
			dataSusgestionText.setEnabled(false);

		}
		localtionBtn = (ImageView) findViewById(R.id.location_icon);
		localtionBtn.setVisibility(View.GONE);

		fileChooseGrid = (AttachmentGridView) findViewById(R.id.imageChooseGrid);
		// 绑定监听事件
		fileChooseAdapter = new AttachmentChooseAdapter(this);
		fileChooseGrid.setOnItemClickListener(this);
		fileChooseGrid.setAdapter(fileChooseAdapter);
		setTitleText(getString(R.string.stringDataUpload));
		setTitleLeftButton(getString(R.string.app_back),
				R.drawable.title_leftbutton_selector, this);
		attachmentList = new ArrayList<AttachmentBean>();
		// The attachment store must exist before the loop below queries it.
		dataAttachmentDb = new DataAttachmentDb(this);
		dataUploadDb = new DataUploadDb(this);
		unSendDb = new UnSendDb(this);
		operateAdapter = new DataOperateAdapter(this);
		String attachmentIds = bean.getAttachmentId();
		// attachmentId is a comma-separated list of ids. For example, "12,15" gives two lookups
		// and two grid entries in that order. A null or empty value leaves the grid untouched.
		if (!(null == attachmentIds || "".equals(attachmentIds))) {
			String[] atta = attachmentIds.split(",");
			for (int i = 0; i < atta.length; i++) {
				AttachmentBean bean = dataAttachmentDb
						.queryAttachmentDetail(atta[i]);
				attachmentList.add(bean);
			}
			fileChooseAdapter.dataNotifyChange(attachmentList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtn:
			finish();
			break;
		default:
			break;
		}

		// Runs after the back-button check for every click, so the base class still sees all
		// clicks.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Intent tempintent = new Intent();
		tempintent.setAction(android.content.Intent.ACTION_VIEW);
		// The grid position indexes attachmentList directly, with no offset.
		final AttachmentBean bean = attachmentList.get(position);
		// 本地路径为空时，按服务器文件名拼出本地保存路径
		String appPath = bean.getAppPath();
		// Example: with an empty appPath and a server path of "/files/report.pdf", the file is
		// looked for at SAVE_IMAGE_PATH + "report.pdf".
		if ("".equals(bean.getAppPath())) {
			appPath = Constants.SAVE_IMAGE_PATH
					+ bean.getServerPath().substring(
							bean.getServerPath().lastIndexOf("/") + 1);
		}

		final File file = new File(appPath);
		final AttachmentDownload downloadFile = new AttachmentDownload(this);
		downloadFile.setFileUrl(bean.getServerPath());
		downloadFile.setFilePath(appPath);
		// When a download finishes, the grid is redrawn and the new file is opened. Errors are
		// only passed on to the base listener.
		downloadFile.setListener(new ServiceSyncListener() {
			@Override
			public void onSuccess(ActionResponse returnObject) {
				fileChooseAdapter.changeDataNotify(attachmentList);
				tempintent.setDataAndType(Uri.fromFile(file),
						bean.getIntentType());
				try {
					startActivity(tempintent);
				} catch (Exception e) {
					MAMessage.ShowMessage(DataUploadDetailActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
				}
				super.onSuccess(returnObject);
			}

			@Override
			public void onError(ActionResponse returnObject) {
				super.onError(returnObject);
			}
		});
		// An existing local copy opens at once, with no new download.
		if (file.exists()) {
			Log.d(SM_TAG, "file  exist");
			tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
			try {
				startActivity(tempintent);
			} catch (Exception e) {
				// Shows the same notice when no viewer app is available.
				MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			}
		} else {
			Log.d(SM_TAG, "file  not exist");
			new AlertDialog.Builder(this)
					.setMessage("是否下载附件?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The download starts only on "yes". Its arguments are the
									// save folder and the attachment's MIME type.
									downloadFile
											.execute(new String[] {
													Constants.SAVE_IMAGE_PATH,
													bean.getIntentType() });
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
