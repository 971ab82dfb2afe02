/*
 * Shows one message passed in the intent inside the BaseActivity frame, and wires the three bottom
 * buttons to follow-up screens. onCreate reads infoType and the serialized InformationBean, adds
 * the detail layout to mainView, sets the title and buttons, and then calls showInfo. showInfo
 * fills the text views and builds the attachment list from rows in the local attachment table. The
 * delete screen is the only one started for a result: when it returns result code 10 under
 * REQUEST_DELETE, this screen finishes. infoBean must be non-null before showInfo runs, because
 * every field it reads goes through it.
 */
package com.welvatra.hx.information.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.information.adapter.AttachmentListAdapter;
import com.welvatra.hx.information.pojo.AttachmentBean;
import com.welvatra.hx.information.pojo.InformationBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息详情：标题、发件人（已发送为收件人）、时间、内容与附件；
 * 底部栏：标记（InfoBottomLeftActivity）、回复/转发（InfoBottomCenterActivity）、删除（InfoBottomRightActivity）。
 * 附加数据 infoType（0 收件箱，1 已发送）、infoList、infoDetail。
 */
public class InfoDetailActivity extends BaseActivity {
	/** 删除界面的请求码，其返回 10 表示已删除 */
	private static final int REQUEST_DELETE = 1;

	/** 当前信息 */
	private InformationBean infoBean;
	/** 信息类别：0 收件箱，1 已发送 */
	private int infoType;
	/** 附件列表 */
	private List<AttachmentBean> attachmentList;

	/** 底部栏按钮 */
	MOAOnClickListener bottomClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// All three buttons get the same bean under "infobean"; the intent is built before the
			// switch, so only the target class differs per button.
			intent.putExtra("infobean", infoBean);
			switch (v.getId()) {
			case R.id.bottom_btn1:
				// 标记
				intent.setClass(InfoDetailActivity.this, InfoBottomLeftActivity.class);
				startActivity(intent);
				break;
			case R.id.bottom_btn2:
				// 回复、转发
				intent.setClass(InfoDetailActivity.this, InfoBottomCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.bottom_btn3:
				// 删除
				intent.setClass(InfoDetailActivity.this, InfoBottomRightActivity.class);
				// Only delete waits for a result, so onActivityResult can close this screen once
				// the message is gone.
				startActivityForResult(intent, REQUEST_DELETE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		infoType = intent.getIntExtra("infoType", 0);
		// A missing "infoDetail" extra gives null here, and showInfo would then fail on its first
		// field read.
		infoBean = (InformationBean) intent.getSerializableExtra("infoDetail");

		View detailView = getLayoutInflater().inflate(R.layout.info_detail, null);
		mainView.addView(detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setTitleText("信息详情");
		setTitleLeftButtonBack("", R.drawable.back_selector, null);
		setBottomButton1("标记", bottomClickListener);
		setBottomButton2("回复/转发", bottomClickListener);
		setBottomButton3("删除", bottomClickListener);
		// Runs only after the detail layout is added to mainView, because every findViewById in
		// showInfo looks for views inside that layout.
		showInfo();
	}

	/**
	 * 显示信息及其附件
	 */
	private void showInfo() {
		((TextView) findViewById(R.id.infoTitleTv)).setText(infoBean.getTitle());
		// Any value other than 1, including the default 0 from a missing extra, is shown as an
		// inbox message.
		if (infoType == 1) {
			((TextView) findViewById(R.id.personTypeTv)).setText("收件人：");
			((TextView) findViewById(R.id.personNameTv)).setText(infoBean.getReceivedUser());
		} else {
			((TextView) findViewById(R.id.personTypeTv)).setText("发件人：");
			((TextView) findViewById(R.id.personNameTv)).setText(infoBean.getSendUser());
		}
		((TextView) findViewById(R.id.infoDateTv)).setText(infoBean.getReceivedTime());
		((TextView) findViewById(R.id.infoContentTv)).setText(infoBean.getContent());

		// 附件存于本地附件表，按信息的附件主键取出
		attachmentList = new ArrayList<AttachmentBean>();
		String attachmentIds = infoBean.getAttachmentIds();
		// A null or empty id string skips the database read. The list then stays empty and the
		// count label keeps its layout visibility.
		if (attachmentIds != null && !"".equals(attachmentIds)) {
			// The whole comma-separated id string is passed in one call, and the returned rows
			// keep the order the database gives.
			List<InfoAttachmentBean> list = new InfoAttachmentDb(this).selectRecordById(attachmentIds);
			for (InfoAttachmentBean infoAttachment : list) {
				// setFileExt also sets the icon and MIME type, so the adapter gets a fully typed
				// AttachmentBean from each table row.
				AttachmentBean bean = new AttachmentBean();
				bean.setFileExt(infoAttachment.getFileExt());
				bean.setFileName(infoAttachment.getFileName());
				bean.setFileUrl(infoAttachment.getFileUrl());
				attachmentList.add(bean);
			}
		}
		TextView countTv = (TextView) findViewById(R.id.attachmentcount);
		// For example, three rows give the label "附件(3)".
		if (!attachmentList.isEmpty()) {
			countTv.setText("附件(" + attachmentList.size() + ")");
			countTv.setVisibility(View.VISIBLE);
		}
		// 收件箱的附件点击后下载再打开；已发送的附件在本地
		ListView attachmentListView = (ListView) findViewById(R.id.attachmentListView);
		attachmentListView.setAdapter(new AttachmentListAdapter(this, attachmentList, infoType));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 信息已删除，回到列表
		if (requestCode == REQUEST_DELETE && resultCode == 10) {
			// finish returns to the list. super.onActivityResult still runs afterwards for every
			// result.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
