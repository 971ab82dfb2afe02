/*
 * Shows one diary passed in through the "diaryBean" extra and lets the user post a review of it.
 * Pressing the comment button sends the diary id, the current time, the typed text and the user id
 * to the server's journalReview action behind a progress dialog. A successful reply is posted as
 * message 0 to a Handler made in onCreate. That Handler updates the diary in the local
 * DiaryService store, sets result code 1 and closes the screen. An error reply shows a message and
 * leaves the screen open so the user can retry.
 */
package com.welvatra.hx.diary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.diary.pojo.WorkDiaryBean;
import com.welvatra.hx.diary.service.DiaryService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DiaryReviewActivity extends BaseActivity {

	private Intent intent;

	private EditText diaryReviewEt;

	private TextView diaryTitleTv;

	private TextView diaryContentTv;

	private TextView diaryAuthTv;

	private TextView diaryTimeTv;

	private static final String TAG = "DiaryReviewActivity";

	private ProgressDialog pd;

	private Handler handler;

	private WorkDiaryBean bean;
	private Button commentBtn;
	private DiaryService diaryService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		View mainView = getLayoutInflater().inflate(R.layout.diary_review,
				null);
		// The inflated layout is added to the BaseActivity container, so findViewById in initView
		// can only find the views after this line.
		this.mainView.addView(mainView);
		initView();
		// Message 0 is only sent after a successful submit, which needs the views and diaryService
		// that initView has already set up.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Closes the progress dialog for every message, before the message type is
				// checked.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				switch (msg.what) {
				case 0:
					
					// 更新本地Diary的已点评状态
					diaryService.updateDiaryById(bean,"3");
					// Result code 1 goes back to the starting activity; ReviewDiaryListActivity
					// reloads its local list in onResume when it returns to the foreground.
					DiaryReviewActivity.this.setResult(1);
					DiaryReviewActivity.this.finish();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The intent must carry a WorkDiaryBean under "diaryBean"; bean is dereferenced right away to
	 * fill the four text views.
	 */
	private void initView() {
		intent = getIntent();
		bean = (WorkDiaryBean) intent.getSerializableExtra("diaryBean");
		diaryReviewEt = (EditText) findViewById(R.id.diaryReviewEt);
		diaryTitleTv = (TextView) findViewById(R.id.diaryTitleTv);
		diaryTitleTv.setText(bean.getTitle());
		diaryContentTv = (TextView) findViewById(R.id.diaryContentTv);
		diaryContentTv.setText(bean.getContent());
		diaryAuthTv = (TextView) findViewById(R.id.diaryAuthTv);
		diaryAuthTv.setText(bean.getAuth());
		diaryTimeTv = (TextView) findViewById(R.id.diaryTimeTv);
		diaryTimeTv.setText(bean.getDayTime());
		commentBtn = (Button) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(buttonClickListener);

		setTitleText("日志点评详情");
		setTitleLeftButtonBack("", R.drawable.back_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DiaryReviewActivity.this.finish();
					}
				});
		diaryService = new DiaryService(this);
	}

	/**
	 * Only comment_btn is handled. The review text is sent as typed, even when it is empty.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.comment_btn:
				String reviewStr = diaryReviewEt.getText().toString();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("journalId", bean.getId());
				// Timestamp comes from getNowDate in "yyyy-MM-dd HH:mm:ss" form, in the device's
				// default time zone.
				map.put("reviewTime", getNowDate());
				map.put("reviewContent", reviewStr);
				map.put("userId", Constants.userId);
				doBackGroundAction(Constants.UrlHead
						+ "client.action.JournalAction$journalReview", map);
				break;
			}
		}
	};
/**
 * The dialog is indeterminate and cancelable, so the user can dismiss it while the request is
 * still running.
 */
private void doBackGroundAction(String url, HashMap<String, Object> requestMap) {
		
		pd = ProgressDialog.show(this, "", "提交评论中", true, true);
		try {
			ServerAdaptor.getInstance(this).doAction(1, url,
					requestMap, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							// Success takes no data from the reply; it only moves the local update
							// and finish onto the Handler.
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// Failure shows the server's message and dismisses the dialog here,
							// because no Handler message is sent on this path.
							Log.i(TAG, "error" + returnObject.getMessage());
							MAMessage.ShowMessage(DiaryReviewActivity.this, "提交评论失败",
									returnObject.getMessage());
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getNowDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
