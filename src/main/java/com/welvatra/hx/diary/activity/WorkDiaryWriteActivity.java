/*
 * Composes a diary entry and sends it in two phases. Each attachment is copied into app storage
 * when it is picked. On send, the attachments are uploaded one at a time and each returned server
 * path is recorded, then the entry map is posted. upload recurses only from the asynchronous
 * success callback, so uploads never overlap and the final save runs only once index reaches the
 * list size. One progress dialog spans the whole chain, and the first failure closes it, shows the
 * message and stops the chain.
 */
package com.welvatra.hx.diary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 写日志：标题栏切换工作日志/个人日志（flag 为 1 时默认工作日志），填写标题、内容、地点，添加附件，
 * 发送时先上传附件（workdiary_path），再提交 JournalAction$saveJournal；成功后返回结果 1。
 */
public class WorkDiaryWriteActivity extends BaseActivity {
	private static final int REQUEST_FILE = 1;

	private EditText diaryTitleEt;
	private EditText diaryContentEt;
	private EditText diaryAddress;
	private RadioButton workRadio;
	private AttachmentGridView fileChooseGrid;
	private AttachmentChooseAdapter fileChooseAdapter;
	private ArrayList<AttachmentBean> attachmentList = new ArrayList<AttachmentBean>();
	/**
	 * Shown for the whole send chain and closed either by saveJournal's success callback or by
	 * failed.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.workdiary_write, null);
		mainView.addView(view);

		diaryTitleEt = (EditText) findViewById(R.id.diaryTitleEt);
		diaryContentEt = (EditText) findViewById(R.id.diaryContentEt);
		diaryAddress = (EditText) findViewById(R.id.diary_addr_edit);
		// 定位与录音在此不用
		findViewById(R.id.location_icon).setVisibility(View.GONE);
		findViewById(R.id.infoRecordBtn).setVisibility(View.GONE);
		Button affixBtn = (Button) findViewById(R.id.affix_iv);
		affixBtn.setOnClickListener(this);

		fileChooseGrid = (AttachmentGridView) findViewById(R.id.imageChooseGrid);
		fileChooseAdapter = new AttachmentChooseAdapter(this);
		fileChooseAdapter.setAttachmentList(attachmentList);
		fileChooseGrid.setAdapter(fileChooseAdapter);

		// 日志类型：工作日志 / 个人日志
		RadioGroup topRadioGroup = (RadioGroup) titleView.findViewById(R.id.radiogroup);
		topRadioGroup.setVisibility(View.VISIBLE);
		workRadio = (RadioButton) titleView.findViewById(R.id.gzrz_radio);
		RadioButton personRadio = (RadioButton) titleView.findViewById(R.id.grrz_radio);
		// A missing flag defaults to 1, so the work diary type is preselected unless the caller
		// passes another value.
		if (getIntent().getIntExtra("flag", 1) == 1) {
			workRadio.setChecked(true);
		} else {
			personRadio.setChecked(true);
		}

		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton("发送", R.drawable.title_rightbutton_selector, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.affix_iv:
			// 添加附件
			Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
			fileIntent.setType("*/*");
			startActivityForResult(fileIntent, REQUEST_FILE);
			break;
		case R.id.title_rightBtn:
			send();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			addAttachment(data.getData());
		}
	}

	/**
	 * 把选中的文件复制到 SAVE_IMAGE_PATH，加入附件列表
	 */
	private void addAttachment(Uri uri) {
		String name = uri.getLastPathSegment();
		if (name == null || "".equals(name)) {
			name = String.valueOf(System.currentTimeMillis());
		}
		// getLastPathSegment returns decoded text that can still contain '/'. For example, a
		// document id such as "x:dir/a.pdf" is cut down to "a.pdf" here.
		name = name.substring(name.lastIndexOf('/') + 1);
		File file = new File(Constants.SAVE_IMAGE_PATH, name);
		try {
			file.getParentFile().mkdirs();
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "附件读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		AttachmentBean bean = new AttachmentBean();
		bean.setFileName(name);
		bean.setFileType(AttachmentBean.extension("", name));
		bean.setLocalPath(file.getAbsolutePath());
		// Both the local path and the app path point at the copied file, not at the picked Uri, so
		// upload later reopens the file from disk.
		bean.setAppPath(file.getAbsolutePath());
		bean.setFileSize(String.valueOf(file.length()));
		attachmentList.add(bean);
		fileChooseAdapter.dataNotifyChange(attachmentList);
	}

	/**
	 * 发送日志：有附件时逐个上传，全部上传后提交
	 */
	private void send() {
		// Only the content is required; the title and address may be empty. Content made only of
		// whitespace counts as empty because of trim.
		if ("".equals(diaryContentEt.getText().toString().trim())) {
			Toast.makeText(this, "日志内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", diaryTitleEt.getText().toString());
		// createTime is taken when send is pressed, using the device clock and default time zone.
		map.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		map.put("content", diaryContentEt.getText().toString());
		map.put("userId", Constants.userId);
		map.put("address", diaryAddress.getText().toString());
		map.put("longitude", "");
		map.put("latitude", "");
		map.put("originalName", "");
		// Stays an empty string when there are no attachments; upload replaces it with a list of
		// maps when there are some.
		map.put("attachmentUrl", "");
		map.put("diaryType", workRadio.isChecked() ? "1" : "0");
		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
		// chain runs.
		pd = ProgressDialog.show(this, "", "工作日志上传中", true, false);
		upload(0, map);
	}

	/**
	 * Uploads attachment number index, then calls itself with index + 1 from the success callback.
	 * With two attachments the calls are upload(0), upload(1), then upload(2), which builds the
	 * list and saves.
	 */
	private void upload(final int index, final HashMap<String, Object> map) {
		if (index == attachmentList.size()) {
			// With no attachments, index is 0 on the first call, so the map goes out with its
			// empty attachmentUrl.
			if (index > 0) {
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (AttachmentBean bean : attachmentList) {
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("fileOriginalName", bean.getFileName());
					temp.put("fileExt", bean.getFileType());
					temp.put("fileUrl", bean.getServerPath());
					list.add(temp);
				}
				map.put("attachmentUrl", list);
			}
			saveJournal(map);
			return;
		}
		final AttachmentBean bean = attachmentList.get(index);
		InputStream in;
		try {
			in = new FileInputStream(bean.getLocalPath());
		} catch (Exception e) {
			failed(e.getMessage());
			return;
		}
		// The file name is passed through static state in Constants rather than through the
		// uploadFile arguments, so it has to be set right before each upload.
		Constants.fileName = bean.getFileName();
		ServerAdaptor.getInstance(this).uploadFile(bean.getFileType(), "workdiary_path", in,
				new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						bean.setServerPath((String) returnObject.getData());
						upload(index + 1, map);
					}

					@Override
					public void onError(ActionResponse returnObject) {
						// A failed upload ends the chain: the remaining attachments are not sent
						// and the entry is not saved.
						failed(returnObject.getMessage());
					}
				});
	}

	private void saveJournal(HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(this).doAction(1,
					Constants.UrlHead + "client.action.JournalAction$saveJournal", map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(WorkDiaryWriteActivity.this, "日志发送成功", Toast.LENGTH_SHORT).show();
							// Result code 1, not RESULT_OK (-1), is what the calling screen
							// receives on success.
							setResult(1);
							finish();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							failed(returnObject.getMessage());
						}
					});
		} catch (Exception e) {
			failed(e.getMessage());
		}
	}

	private void failed(String message) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		MAMessage.ShowMessage(this, "日志发送失败", message);
	}
}
