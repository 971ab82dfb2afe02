/*
 * Shows a list of operation choices as a dialog-style activity and returns the tapped row's
 * position to the caller. The "operateType" extra selects the rows. operateData builds them for
 * types 1 to 4, and initViews sets the title to a fixed prompt for type 1 or to the attachment's
 * file name for types 2 to 4. A row tap returns result code 3 with the index in the "position"
 * extra. A touch that reaches onTouchEvent closes the activity without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.welvatra.hx.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.adapter.InfoOperateAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InfoOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作选择对话框，返回所选项的位置
 */
public class SecduleDiaActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private InfoOperateAdapter operateAdapter;
	private ListView attachmentOperateList;// 附件的操作列表
	/**
	 * Defaults to 0 when the extra is absent. Type 0 matches no branch in operateData, so the list
	 * is empty and the title keeps its layout text.
	 */
	private int operateType;// 进行不同操作索引值
	private Intent intent;
	private static final String TAG = "SecduleDiaActivity";
	private InfoAttachmentBean bean;// 操作附件时传递此对象
	/**
	 * Read only for types 2 to 4, with a default of 0.
	 */
	private int fileIndex;// 当前文件的索引值
	private String pickPicName;
	private TextView infoOperateTitleView;// 操作的标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.info_operate_attachment);
		Log.d(TAG, "in onCreate method");
		initViews();
	}

	private void initViews() {
		intent = getIntent();
		operateType = intent.getIntExtra("operateType", 0);// 操作类型，1
															// 是修改提醒时间，2
															// 是删除、预览文件 3
															// 是删除文件 4 是删除、收听录音
		attachmentOperateList = (ListView) findViewById(R.id.infoOperateList);
		attachmentOperateList.setOnItemClickListener(this);
		attachmentOperateList.setDivider(getResources().getDrawable(
				R.drawable.line));
		operateAdapter = new InfoOperateAdapter(this);
		attachmentOperateList.setAdapter(operateAdapter);

		List<InfoOperateTypeBean> data = operateData(operateType);
		operateAdapter.dataNotifyChange(data);

		infoOperateTitleView = (TextView) findViewById(R.id.infoOperateTitle);

		if (operateType == 1) {
			infoOperateTitleView.setText("请选择提醒时间");
			infoOperateTitleView.setGravity(Gravity.CENTER);
		}

		if (operateType == 4 || operateType == 2 || operateType == 3) {
			// Types 2 to 4 require a "bean" extra. Without it, getSerializableExtra yields null
			// and getFileName throws NullPointerException.
			bean = (InfoAttachmentBean) intent.getSerializableExtra("bean");
			infoOperateTitleView.setText(bean.getFileName());
			fileIndex = intent.getIntExtra("fileIndex", 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position);
		Intent intent = new Intent();
		// Position follows the row order in operateData. For type 2, 0 is delete and 1 is preview.
		// For type 1, 3 is the 30-minute row.
		intent.putExtra("position", position);
		SecduleDiaActivity.this.setResult(3, intent);
		finish();
	}

	/*
	 * 对话框之外触摸屏幕消失对话框
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// finish only schedules the close, so the touch is still passed to the superclass handler.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each branch loops over a fixed count and sets the label by index, which keeps row positions
	 * stable for callers. Types 2, 3 and 4 all put delete at position 0. Any other type returns an
	 * empty list.
	 */
	private List<InfoOperateTypeBean> operateData(int operateType) {
		List<InfoOperateTypeBean> data = new ArrayList<InfoOperateTypeBean>();
		if (operateType == 1) {// 修改提醒相关
			for (int i = 0; i < 6; i++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (i == 0) {
					bean.setOperateType("不提醒");
				} else if (i == 1) {
					bean.setOperateType("5分钟");
				} else if (i == 2) {
					bean.setOperateType("15分钟");
				} else if (i == 3) {
					bean.setOperateType("30分钟");
				} else if (i == 4) {
					bean.setOperateType("1小时");
				} else if (i == 5) {
					bean.setOperateType("1天");
				}

				data.add(bean);
			}
		} else if (operateType == 2) {// 文档
			for (int i = 0; i < 2; i++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (i == 0) {
					bean.setOperateType(getString(R.string.stringDeleteFile));
				} else if (i == 1) {
					bean.setOperateType(getString(R.string.stringPreviewFile));
				}
				data.add(bean);
			}
		} else if (operateType == 3) {// 仅删除
			for (int i = 0; i < 1; i++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (i == 0) {
					bean.setOperateType(getString(R.string.stringDeleteFile));
				}
				data.add(bean);
			}
		} else if (operateType == 4) {// 录音文件
			for (int i = 0; i < 2; i++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (i == 0) {
					bean.setOperateType(getString(R.string.stringDeleteFile));
				} else if (i == 1) {
					bean.setOperateType(getString(R.string.stringListen));
				}
				data.add(bean);
			}
		}
		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
