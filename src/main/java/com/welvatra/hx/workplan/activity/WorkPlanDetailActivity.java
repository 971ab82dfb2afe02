/*
 * Shows one plan's details. The WorkPlanBean passed in the intent supplies the planId for a
 * getPlanDetail request, and the parsed WorkPlanDetailBean fills the text views and the attachment
 * grid. A tap on an attachment resolves its file name inside SAVE_IMAGE_PATH and refuses it if the
 * resolved path falls outside that folder. An existing file is opened at once with an ACTION_VIEW
 * intent, and a missing one is downloaded and opened when the download reports success.
 */
package com.welvatra.hx.workplan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.attachment.adapter.HuanAttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.bean.HuanAttachmentBean;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.workplan.bean.WorkPlanBean;
import com.welvatra.hx.workplan.bean.WorkPlanDetailBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 计划详情
 */
public class WorkPlanDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "WorkPlanDetailActivity";
	private TextView planNameTv;
	private TextView typeNameTv;
	private TextView fbTv;
	private TextView cyrTv;
	private TextView fzrTv;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private TextView planContentTv;
	private TextView noteTv;
	private String id = "";
	private ProgressDialog pd;
	private WorkPlanBean workPlanBean;
	private WorkPlanDetailBean workPlanDetailBean;
	private ArrayList<AttachmentBean> attachmentList;
	private AttachmentGridView attachmentGridView;
	private HuanAttachmentChooseAdapter chooseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
	}

	private void initView() {

		View view = getLayoutInflater().inflate(
				R.layout.activity_workplan_detail, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		setTitleText("计划详情");
		setTitleLeftButtonBack("", R.drawable.back_selector,
				btnClickListener);

		mainView.addView(view, params);
		// Set by PersonalWorkPlanListActivity. getWorkPlanDetail needs its planId, so a missing
		// extra would fail there.
		workPlanBean = (WorkPlanBean) getIntent().getSerializableExtra(
				"workPlanBean");
		
		planNameTv = (TextView) view.findViewById(R.id.plan_name_tv);
		typeNameTv = (TextView) view.findViewById(R.id.plan_type_tv);
		cyrTv = (TextView) view.findViewById(R.id.cyr_tx);
		fzrTv = (TextView) view.findViewById(R.id.fzr_tx);
		fbTv = (TextView) view.findViewById(R.id.fbfw_tx);
		startTimeTv = (TextView) view.findViewById(R.id.plan_starttime_tx);
		endTimeTv = (TextView) view.findViewById(R.id.plan_endtime_tx);
		planContentTv = (TextView) view.findViewById(R.id.plan_content_tv);
		noteTv = (TextView) view.findViewById(R.id.plan_note_tv);
		
		attachmentGridView = (AttachmentGridView) mainView.findViewById(R.id.imageChooseGrid);
		attachmentGridView.setOnItemClickListener(this);
		chooseAdapter = new HuanAttachmentChooseAdapter(this);
		attachmentGridView.setAdapter(chooseAdapter);
		attachmentList = new ArrayList<AttachmentBean>();
		// Replaced whole by the parsed response in onSuccess; setData and onItemClick read
		// whichever bean is current.
		workPlanDetailBean = new WorkPlanDetailBean();
		getWorkPlanDetail();
	}
	/**
	 * 数据填充
	 */
	private void setData(){
		planNameTv.setText(workPlanDetailBean.getPlanName());
		typeNameTv.setText(workPlanDetailBean.getTypeName());
		fbTv.setText(workPlanDetailBean.getIssueScope());
		cyrTv.setText(workPlanDetailBean.getParticipants());
		fzrTv.setText(workPlanDetailBean.getPrincipal());
		startTimeTv.setText(workPlanDetailBean.getStartTime());
		endTimeTv.setText(workPlanDetailBean.getEndTime());
		noteTv.setText(workPlanDetailBean.getNote());
		planContentTv.setText(workPlanDetailBean.getPlanContent());
	}
	
	/**
	 * 获取计划详情
	 */
	private void getWorkPlanDetail(){
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("planId", workPlanBean.getPlanId());
		requestMap.put("userId", Constants.userId);
		requestMap.put("partyId", Constants.partyId);
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		this.doAsyncJsonAction(Constants.UrlHead+"client.action.AppWorkPlanAction$getPlanDetail", requestMap);
	}
	/**
	 * 获取网络数据
	 * @param method
	 * @param map
	 */
	private void doAsyncJsonAction(String method, HashMap<String, Object> map) {
		try {
			ServerAdaptor.getInstance(WorkPlanDetailActivity.this)
					.doAction(1, method, map, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing())
								pd.dismiss();
							Gson gson = new Gson();
							try {
								// The response data is parsed as a single WorkPlanDetailBean
								// object. If parsing throws, the catch leaves the views and the
								// grid unchanged.
								workPlanDetailBean = gson.fromJson(returnObject
										.getData().toString(),
										new TypeToken<WorkPlanDetailBean>() {
										}.getType());
								setData();
								// The grid shows the bean's attachment list, and onItemClick
								// indexes into that same list.
								chooseAdapter.dataNotifyChange(workPlanDetailBean.getFileAttachs());
							} catch (Exception e) {
								e.getStackTrace();
							}

						}

						@Override
						public void onError(ActionResponse returnObject) {
							// An error only closes the dialog; the text views keep their layout
							// defaults.
							if (pd != null && pd.isShowing())
								pd.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				WorkPlanDetailActivity.this.finish();
				break;

			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The grid position is used as is, with no offset, and each attachment is cast to
		// HuanAttachmentBean.
		loadFile((HuanAttachmentBean) workPlanDetailBean.getFileAttachs().get(arg2));
	}
	/**
	 * 附件打开
	 * @param fileBean
	 */
	private void loadFile(HuanAttachmentBean fileBean) {
		File file = new File(new File(Constants.SAVE_IMAGE_PATH),
				fileBean.getFileName());
		// A name that resolves outside the save folder, for example one whose parent segments
		// climb above it, is rejected before any file access.
		if (!isInSaveFolder(file)) {
			MAMessage.ShowMessage(this, R.string.download_file_faile, "不支持的格式");
			return;
		}
		// An already downloaded file is opened directly. startActivity throws when no installed
		// app handles the MIME type, and the catch shows the install prompt instead.
		if (!file.exists()) {
			downloadFile(fileBean);
		} else {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(file), fileBean.getIntentType());
				startActivity(intent);
			} catch (Exception e) {
				MAMessage.ShowMessage(this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
			}
		}
	}
	
	/**
	 * 判断文件是否位于附件保存目录内
	 */
	private static boolean isInSaveFolder(File file) {
		try {
			// Canonical paths resolve ".", ".." and symbolic links, so the comparison is made on
			// real locations.
			String base = new File(Constants.SAVE_IMAGE_PATH).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator is appended so that a sibling folder cannot match. With base
			// /sdcard/att, the path /sdcard/att2/a.doc fails the "/sdcard/att/" prefix test, and
			// the folder path itself fails too.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

	/**
	 * 文件下载
	 */
	public void downloadFile(final HuanAttachmentBean fileBean) {
		// When getSDcard returns null, only a storage prompt is shown and nothing is downloaded.
		if (this.getSDcard() == null) {
			MAMessage.ShowMessage(this, R.string.prompt_message,
					R.string.please_check_sd);
		} else {
			// This path is built by string concatenation rather than the two-argument File
			// constructor in loadFile, so it is checked again on this form.
			String filePath = Constants.SAVE_IMAGE_PATH + fileBean.getFileName();
			if (!isInSaveFolder(new File(filePath))) {
				MAMessage.ShowMessage(this, R.string.download_file_faile, "不支持的格式");
				return;
			}
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
			AsyncDownloadFile1 download = new AsyncDownloadFile1(this);
			download.setFileUrl(fileBean.getFileUrl());
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {
				@Override
				public void onError(ActionResponse returnObject) {
					MAMessage.ShowMessage(WorkPlanDetailActivity.this,
							R.string.download_file_faile,
							returnObject.getMessage());
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					// A null file gets a message only when this activity is the task root;
					// execution still continues below.
					if (returnObject.getData() == null && isTaskRoot())
						MAMessage.ShowMessage(WorkPlanDetailActivity.this,
								R.string.download_file_faile,
								returnObject.getMessage());
					File file = (File) returnObject.getData();
					try {
						String intentType = fileBean.getFileExt();
						// A missing or empty extension stops before opening, although the MIME
						// type passed to the intent comes from getIntentType.
						if (intentType == null || "".equals(intentType)) {
							if (isTaskRoot())
								MAMessage.ShowMessage(
										WorkPlanDetailActivity.this,
										R.string.download_file_faile, "不支持的格式");
							return;
						}
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(file),
								fileBean.getIntentType());
						startActivity(intent);
					} catch (Exception e) {
						MAMessage.ShowMessage(WorkPlanDetailActivity.this,
								"提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
					// The dialog is closed after the open attempt or its failure message.
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}
			});
			download.execute("");
		}
	}
}
