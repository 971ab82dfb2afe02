/*
 * A plain editor screen for writing a comment on a post, or a reply to a comment, both identified
 * by intent extras. The title bar's right button reads the text and, depending on the "isComment"
 * extra, builds a comment or reply request that doDiscussAction sends through ServerAdaptor. On
 * success the screen closes. On error it stays open with the text still in place, so the user can
 * try again.
 */
package com.welvatra.hx.workring.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.util.HashMap;

public class WriteDiscussActivity extends BaseActivity {

	private EditText etWriteDiscuss;
	private ProgressDialog pd;
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightBtn:
				String discuss = etWriteDiscuss.getText().toString();
				// Empty input returns silently, with no toast and no request.
				if (null == discuss || "".equals(discuss)) {
					return;
				} else {
					// An "isComment" value of "1" sends a reply tied to "commentid". Anything else
					// posts on the "jokesid" post.
					if ("1".equals(getIntent().getStringExtra("isComment"))) {
						sendCommentDiscuss(discuss);
					} else {
						sendDiscuss(discuss);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View appView = LayoutInflater.from(this).inflate(
				R.layout.activity_write_disscuss, null);
		mainView.addView(appView, layoutParams);

		setTitleText("写评论");
		setTitleLeftButtonBack("", R.drawable.back_selector, btnClickListener);
		// The right title button is the send button and uses the same listener as the back button.
		setTitleRightButton("评论", 0, btnClickListener);
		etWriteDiscuss = (EditText) findViewById(R.id.etWriteDiscuss);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	// 发表评论
	private void sendDiscuss(String discuss) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("content", discuss);
		requestMap.put("jokesid", getIntent().getStringExtra("jokesid"));
		requestMap.put("userid", Constants.userId);
		requestMap.put("partyId", Constants.partyId);
		String method = Constants.UrlHead + "client.action.ActicleAction$comment";
		doDiscussAction(method, requestMap);
	}

	// 发表评论的评论
	private void sendCommentDiscuss(String discuss) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("content", discuss);
		// A reply adds the commentid extra and targets commentRevert instead of comment.
		requestMap.put("commentid", getIntent().getStringExtra("commentid"));
		requestMap.put("jokesid", getIntent().getStringExtra("jokesid"));
		requestMap.put("userid", Constants.userId);
		requestMap.put("partyId", Constants.partyId);
		String method = Constants.UrlHead + "client.action.ActicleAction$commentRevert";
		doDiscussAction(method, requestMap);
	}

	// 发表评论的返回
	private void doDiscussAction(String method, HashMap<String, Object> map) {
		// pd is shared with the callbacks, which dismiss it when the request ends. A synchronous
		// throw dismisses it in the catch block.
		pd = ProgressDialog.show(this, "提示", "评论中。。");
		try {
			ServerAdaptor.getInstance(this).doAction(1,
					method, map, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(WriteDiscussActivity.this, "评论成功",
									Toast.LENGTH_SHORT).show();
							// Closing on success returns to the previous screen. No result is
							// passed back.
							finish();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(WriteDiscussActivity.this, "评论失败",
									Toast.LENGTH_SHORT).show();
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
}
