/*
 * Lists cabinet files in a pull-to-refresh list; tapping a file downloads it and hands it to an
 * ACTION_VIEW intent. loadFiles runs on create and on every pull, and its callback replaces
 * fileList as a whole before telling the adapter. The adapter and the click handler both read
 * fileList through the field. Load-more is accepted but does nothing, so the whole list arrives in
 * one request.
 */
package com.welvatra.hx.filecabinet.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 文件柜：本人的与共享给本人的文件，下拉刷新；点一行下载并打开。
 * 由应用菜单（文档、文件柜）与聊天列表的“文件柜提醒”会话打开：titleName 为标题；
 * session 为提醒会话，打开时清除其通知与未读数；shareType "2" 只列共享给本人的文件。
 */
public class FileListActivity extends BaseActivity implements RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {
	private RefreshListView fileListView;
	/**
	 * Replaced, not changed in place, on each load; readers use the field, so they always see the
	 * latest list.
	 */
	private List<InfoAttachmentBean> fileList = new ArrayList<InfoAttachmentBean>();
	private FileAdapter adapter;
	/**
	 * Null when the caller passes no shareType.
	 */
	private String shareType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.refresh_list_view, null);
		// -1 is MATCH_PARENT for both the width and the height.
		mainView.addView(view, new RelativeLayout.LayoutParams(-1, -1));
		String titleName = getIntent().getStringExtra("titleName");
		// Falls back to the file cabinet string when there is no titleName extra.
		setTitleText(titleName != null ? titleName : getString(R.string.file_cabinet_title));
		setTitleLeftButtonBack("", R.drawable.back_selector, new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareType = getIntent().getStringExtra("shareType");
		// 从提醒会话进入：清除通知与未读数
		TCSession session = (TCSession) getIntent().getSerializableExtra("session");
		if (session != null) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the hash code of the sender id, so this clears only a
			// notification that was posted under that same id.
			manager.cancel(session.getFromId().hashCode());
			TCChatManager.getInstance().resetUnreadCount(session.getFromId(), session.getChatType());
		}

		fileListView = (RefreshListView) findViewById(R.id.refreshListView);
		adapter = new FileAdapter();
		fileListView.setAdapter(adapter);
		fileListView.setOnRefreshListener(this);
		fileListView.setOnLoadMoreListener(this);
		// Tapping the first file gives position 1, which reads fileList.get(0).
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 第一行是下拉刷新的表头
				downloadFile(fileList.get(position - 1));
			}
		});
		loadFiles();
	}

	/**
	 * 取文件列表
	 */
	private void loadFiles() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("partyId", Constants.partyId);
		map.put("userId", Constants.userId);
		map.put("shareType", shareType == null ? "" : shareType);
		try {
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.FileCabinetAction$getFileList",
					map, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse ao) {
							// 没有文件时答 {}
							if (ao.getData() instanceof JSONArray) {
								fileList = AttachmentJsonUtil.getInfoAttachList((JSONArray) ao.getData());
							} else {
								fileList = new ArrayList<InfoAttachmentBean>();
							}
							// The adapter reads fileList on every call, so notifying after the
							// reassignment is enough to show the new list.
							adapter.notifyDataSetChanged();
							// The refresh indicator is stopped on both success and error.
							fileListView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse ao) {
							fileListView.onRefreshComplete();
							MAMessage.ShowMessage(FileListActivity.this, "数据获取失败", ao.getMessage());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载到 SAVE_IMAGE_PATH 后按类型打开
	 */
	private void downloadFile(final InfoAttachmentBean bean) {
		AsyncDownloadFile1 downFile = new AsyncDownloadFile1(this);
		downFile.setFileUrl(bean.getFileUrl());
		// The path is built by plain concatenation, with no separator added between the folder and
		// the file name.
		downFile.setFilePath(Constants.SAVE_IMAGE_PATH + bean.getFileName());
		downFile.setListener(new ServiceSyncListener() {
			@Override
			public void onSuccess(ActionResponse ao) {
				File file = (File) ao.getData();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// intentType is used as the MIME type, so the system chooses an app that
					// handles that type.
					intent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
					startActivity(intent);
				} catch (Exception e) {
					MAMessage.ShowMessage(FileListActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
				}
			}

			@Override
			public void onError(ActionResponse ao) {
				MAMessage.ShowMessage(FileListActivity.this, R.string.download_file_faile, ao.getMessage());
			}
		});
		downFile.execute(new String[] { "" });
	}

	public void OnRefresh() {
		loadFiles();
	}

	public void OnLoadMore() {
	}

	/** 文件行：类型图标与文件名 */
	private class FileAdapter extends BaseAdapter {
		public int getCount() {
			return fileList.size();
		}

		public Object getItem(int position) {
			return fileList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list offers one, and rebinds only the icon and the name, the
		 * two fields shown.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FileListActivity.this).inflate(R.layout.attachment_item, null);
			}
			InfoAttachmentBean bean = fileList.get(position);
			((ImageView) convertView.findViewById(R.id.attachTypeIv)).setImageResource(bean.getFileIcon());
			((TextView) convertView.findViewById(R.id.attachNameTv)).setText(bean.getFileName());
			return convertView;
		}
	}
}
