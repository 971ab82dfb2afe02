/*
 * Deletes one outside mail on the server and, on success, from local storage. The mail comes from
 * the infobean intent extra. Tapping the delete row sends partyId, userId and mailId through
 * deletedataJsonAction, whose listener reports the outcome as a what=2 message with a delete flag:
 * 0 for success and 1 for error. The handler then shows a toast and finishes the activity either
 * way, setting result code 200 only after a successful delete.
 */
package com.welvatra.hx.outinfomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.outinfomation.pojo.EmailListListInfoBean;
import com.welvatra.hx.outinfomation.service.EmailListListService;

import java.util.HashMap;

/**
 * 外部邮件底部右边事件
 * 
 */
public class OutBottomRightActivity extends BaseActivity {
	private RelativeLayout delete;
	private Intent intent;
	private EmailListListInfoBean informationBean;
	private EmailListListService informationService;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_bottom_left);
		intent = this.getIntent();
		informationBean = (EmailListListInfoBean) intent.getSerializableExtra("infobean");
		initView();
		// The handler is created after initView, but it is used only once a delete response
		// arrives.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {

				MAdaptorProgressDialog.dismiss();
				switch (msg.what) {

				case 2:
					int delete = msg.getData().getInt("delete");
					if (delete == 0) {
						// The local record is removed only after the server confirms, keyed by the
						// same mailId that was sent.
						informationService.deleteEmailBySetId(informationBean.getMailId());
						Toast.makeText(OutBottomRightActivity.this, "删除成功！！", 1000).show();
						// Result 200 lets the calling screen tell a completed delete apart from a
						// failure or a back press, which leave the result unset.
						setResult(200);
						finish();
					} else {
						Toast.makeText(OutBottomRightActivity.this, "删除失败！！", 1000).show();
						finish();
					}
					break;

				}
				return false;
			}

		});
	}

	private void initView() {
		informationService = new EmailListListService(OutBottomRightActivity.this);
		delete = (RelativeLayout) findViewById(R.id.shanchu);
		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("partyId", Constants.partyId);
				requestMap.put("userId", Constants.userId);
				requestMap.put("mailId", informationBean.getMailId());
				String actionName = Constants.UrlHead + "client.action.MyOutMailAction$deleteOutMail";
				deletedataJsonAction(requestMap, "正在删除");
			}
		});
	}

	/**
	 * 删除异步提交方法
	 */
	private void deletedataJsonAction(HashMap<String, Object> map, String showDialogMsg) {
		int jsonAdaptorId = 1;
		try {
			ServerAdaptor.getInstance(OutBottomRightActivity.this).doAction(jsonAdaptorId, Constants.UrlHead + "client.action.MyOutMailAction$deleteOutMail", map, new ServiceSyncListener() {

				// Success and error send the same message code and differ only in the flag, so the
				// handler decides in one branch.
				public void onSuccess(ActionResponse returnObject) {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 2;
					bundle.putInt("delete", 0);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				public void onError(ActionResponse returnObject) {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 2;
					bundle.putInt("delete", 1);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			});
		} catch (Exception e) {
			// If doAction throws, no message is posted and the screen stays open.
			e.printStackTrace();
		}
	}

}
