/*
 * Shows one post passed in through the "jokes" intent extra, with its author, avatar, relative
 * release time, place, text and image attachments. It then loads the post's hottest and latest
 * comments from the server and lets the user post a comment or a reply. onCreate builds the screen
 * from intent extras and ends by calling getJokeDiscuss, which sends the getComment request and
 * fills two DiscussAdapter lists in its success callback. Posting goes through sendDiscuss or
 * sendCommentDiscuss, chosen by the "isComment" extra, into doDiscussAction, which on success
 * reloads the lists and raises the reply count in tvDiscuss. Both network paths share the pd
 * progress dialog field and dismiss it on success, on error or when doAction throws.
 */
package com.welvatra.hx.workring.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.MeasuredListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.workring.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.workring.adapter.DiscussAdapter;
import com.welvatra.hx.workring.bean.AttachmentUrlBean;
import com.welvatra.hx.workring.bean.DiscussBean;
import com.welvatra.hx.workring.bean.DiscussListBean;
import com.welvatra.hx.workring.bean.JokeBeanContent;
import com.welvatra.hx.workring.pic.MainActivity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DiscussActivity extends BaseActivity {

	/**
	 * Current time and parsed release time. Both go through the same pattern, so their difference
	 * counts whole seconds. Set only in onCreate.
	 */
	private Date d1;
	private Date d2;
	private EditText discussEdit;
	private TextView tvUserName, tvTime, tvLocation, tvZan, tvDiscuss,
			tvContent;
	private ImageView ivUserIcon, ivContent;
	/**
	 * Starts as an empty bean and is replaced by each parsed getComment response.
	 */
	private DiscussListBean discussListBean = new DiscussListBean();
	private JokeBeanContent jokeBeans;
	private Button discussSend;
	private RelativeLayout discuss;
	private View appView;
	private DisplayMetrics metrics;
	private DiscussAdapter discussAdapterTopHot;
	private MeasuredListView lvTopHot;
	private MeasuredListView lvNew;
	private DiscussAdapter discussAdapterNew;
	private DisplayImageOptions options2;
	private AttachmentChooseAdapter adapter;
	private AttachmentGridView attachmentGridView;
	private ProgressDialog pd;
	private View emptyView1, emptyView2;
	/**
	 * On message what 101, adds one to the number shown in tvDiscuss. The text must be an integer
	 * string for parseInt to succeed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				tvDiscuss.setText(Integer.parseInt(tvDiscuss.getText()
						.toString())
						+ 1 + "");
				break;
			}
		}
	};
	MOAOnClickListener btnClickListener = new MOAOnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.discussSend:
				// 获取评论
				String discuss = discussEdit.getText().toString();
				// Empty input only shows a toast and sends no request.
				if (null == discuss || discuss.equals("")) {
					Toast.makeText(DiscussActivity.this, "评论内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// 发表评论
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

		// bottomView2 and mainView come from BaseActivity. The comment input bar sits in
		// bottomView2 and is made visible for this screen.
		discuss = (RelativeLayout) bottomView2.findViewById(R.id.discussCon);
		discuss.setVisibility(View.VISIBLE);
		discussSend = (Button) findViewById(R.id.discussSend);
		discussSend.setOnClickListener(btnClickListener);
		discussEdit = (EditText) findViewById(R.id.discussEdit);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The post arrives as a serialized JokeBeanContent. Much of onCreate reads it without a
		// null check, so callers must supply it.
		jokeBeans = (JokeBeanContent) getIntent().getSerializableExtra("jokes");
		appView = LayoutInflater.from(this).inflate(
				R.layout.activity_discuss, null);
		mainView.addView(appView, layoutParams);

		setTitleText("评论");
		setTitleLeftButtonBack("", R.drawable.back_selector, btnClickListener);
		emptyView1 = findViewById(R.id.tvEmpty1);
		emptyView2 = findViewById(R.id.tvEmpty2);
		tvDiscuss = (TextView) findViewById(R.id.tvDiscuss);
		String praiseNumber = getIntent().getStringExtra("praiseNumber");
		String replyNumber = getIntent().getStringExtra("replyNumber");
		// Missing or empty counters fall back to "0", so later +1 updates start from an integer
		// string.
		if (replyNumber != null && !replyNumber.equals("")) {
			tvDiscuss.setText(replyNumber);
		} else {
			tvDiscuss.setText("0");
		}
		tvZan = (TextView) findViewById(R.id.tvZan);
		if (null == praiseNumber || praiseNumber.equals("")) {
			tvZan.setText("0");
		} else {
			tvZan.setText(praiseNumber);
		}

		lvTopHot = (MeasuredListView) findViewById(R.id.measuredListViewTopHot);
		lvNew = (MeasuredListView) findViewById(R.id.measuredListViewNew);
		discussAdapterTopHot = new DiscussAdapter(this);
		discussAdapterNew = new DiscussAdapter(this);
		lvNew.setAdapter(discussAdapterNew);
		lvTopHot.setAdapter(discussAdapterTopHot);

		ivUserIcon = (ImageView) appView.findViewById(R.id.ivUserIcon);
		tvUserName = (TextView) appView.findViewById(R.id.tvUserName);
		tvTime = (TextView) appView.findViewById(R.id.tvTime);
		tvLocation = (TextView) appView.findViewById(R.id.tvLocation);
		ivContent = (ImageView) appView.findViewById(R.id.ivContent);
		tvContent = (TextView) appView.findViewById(R.id.tvContent);
		// Both image views send clicks to this activity's onClick, whose switch handles only
		// ivContent.
		ivContent.setOnClickListener(this);
		ivUserIcon.setOnClickListener(this);
		// The screen width is read here to size the 2x2 attachment grid further down.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		attachmentGridView = (AttachmentGridView) appView
				.findViewById(R.id.imageChooseGrid);
		adapter = new AttachmentChooseAdapter(this);
		attachmentGridView.setAdapter(adapter);
		// Avatar options: the default avatar is the stub and empty-URI image, corners are rounded
		// with radius 100, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar1)
				.showImageForEmptyUri(R.drawable.default_avatar1)
				.cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(100))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Only a 19-character value, the length of the yyyy-MM-dd HH:mm:ss pattern, becomes
		// relative time. Null, empty or other lengths are shown as they are.
		if (jokeBeans.getReleaseTime() == null
				|| jokeBeans.getReleaseTime().equals("")
				|| jokeBeans.getReleaseTime().length() != 19) {

			tvTime.setText(jokeBeans.getReleaseTime());
		} else {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting now and parsing it back drops the milliseconds, so both dates sit on
			// whole seconds.
			String nowDate1 = sdf1.format(new Date());
			try {
				d1 = df.parse(nowDate1);
				d2 = df.parse(jokeBeans.getReleaseTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long diff = d1.getTime() - d2.getTime();

			// Each unit is a separate truncated quotient of the same difference, and the first
			// unit whose value is above zero and below the next unit's size wins. Example:
			// 5,400,000 ms gives 5400 seconds and 90 minutes, both out of range, then 1 hour,
			// which is shown as hours ago.
			long days = diff / (1000 * 60 * 60 * 24);
			long hour = diff / (1000 * 60 * 60);
			long min = diff / (1000 * 60);
			long sencond = diff / 1000;
			if (sencond < 60 && sencond > 0) {
				tvTime.setText(sencond + "秒前");
			} else if (min < 60 && min > 0) {
				tvTime.setText(min + "分钟前");
			} else if (hour < 24 && hour > 0) {
				tvTime.setText(hour + "小时前");
			} else if (days < 3 && days > 0) {
				tvTime.setText(days + "天前");
			} else {
				String jokeDate = jokeBeans.getReleaseTime().substring(0, 10);
				tvTime.setText(jokeDate);
			}

		}

		// The place line is hidden unless the place is present and non-empty.
		if (!"".equals(jokeBeans.getPlace())
				&& jokeBeans.getPlace() != null) {
			tvLocation.setText(jokeBeans.getPlace());
		} else {
			tvLocation.setVisibility(View.GONE);
		}

		tvUserName.setText(jokeBeans.getNickName());

		// Sex "1" puts the woman icon left of the name and "0" the man icon. Any other value
		// clears it. setBounds is needed because setCompoundDrawables draws at the drawable's own
		// bounds.
		if (jokeBeans.getSex() != null && "1".equals(jokeBeans.getSex())) {
			Drawable left = getResources().getDrawable(R.drawable.woman);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvUserName.setCompoundDrawables(left, null, null, null);
		} else if (jokeBeans.getSex() != null && "0".equals(jokeBeans.getSex())) {
			Drawable left = getResources().getDrawable(R.drawable.man);
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			tvUserName.setCompoundDrawables(left, null, null, null);
		} else {
			tvUserName.setCompoundDrawables(null, null, null, null);
		}

		if (jokeBeans.getContent() != null && !"".equals(jokeBeans.getContent())) {
			tvContent.setText(jokeBeans.getContent());
		} else {
			tvContent.setVisibility(View.GONE);
		}

		// The avatar path from the bean is appended to Constants.IP_NOW to form the image URL.
		ImageLoader.getInstance().displayImage(
				Constants.IP_NOW + jokeBeans.getSelfPhoto(), ivUserIcon, options);
		if (jokeBeans.getAttachmentUrl() != null
				&& !jokeBeans.getAttachmentUrl().isEmpty()) {
			// The attachment count decides the layout. One image is shown as a thumbnail in
			// ivContent with the grid hidden. Four use a fixed-size two-column grid, and any other
			// count uses three columns.
			if (jokeBeans.getAttachmentUrl().size() == 1) {
				options2 = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.load1)
						.showImageForEmptyUri(R.drawable.load1).cacheInMemory()
						.cacheOnDisc().build();
				// The shared imageLoader is initialised with a default configuration before it
				// shows the single thumbnail.
				imageLoader
						.init(ImageLoaderConfiguration.createDefault(this));
				ivContent.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						Constants.IP_NOW
								+ ((AttachmentUrlBean) jokeBeans.getAttachmentUrl().get(0))
										.getThumbPath(), ivContent, options2);
				attachmentGridView.setVisibility(View.GONE);
			} else if (jokeBeans.getAttachmentUrl().size() == 4) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) attachmentGridView
						.getLayoutParams();
				// The grid side is 340 px on screens up to 720 px wide and 520 px on wider ones,
				// so the 2x2 block stays square.
				if (metrics.widthPixels <= 720) {
					params.width = 340;
					params.height = 340;
				} else if (metrics.widthPixels > 720) {
					params.width = 520;
					params.height = 520;
				}
				attachmentGridView.setLayoutParams(params);
				attachmentGridView.setNumColumns(2);
				adapter.dataNotifyChange(jokeBeans.getAttachmentUrl());
			} else {
				attachmentGridView.setNumColumns(3);
				adapter.dataNotifyChange(jokeBeans.getAttachmentUrl());
			}
			// Tapping a grid cell opens the viewer at the tapped index.
			attachmentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					clickEnlarge(position);
				}
			});

		} else {
			attachmentGridView.setVisibility(View.GONE);
		}
		getJokeDiscuss();
	}

	/**
	 * Opens the image viewer with the full attachment list and a start index. The list is cast to
	 * Serializable, so its runtime type must implement it.
	 */
	void clickEnlarge(int location) {
		Intent intent = new Intent(DiscussActivity.this, MainActivity.class);
		intent.putExtra("location", location);
		intent.putExtra("url",
				(Serializable) jokeBeans.getAttachmentUrl());
		startActivity(intent);
	}

	Runnable updateThread = new Runnable() {
		@Override
		public void run() {

		}
	};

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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivContent:
			// The single thumbnail is always the first attachment, so the viewer starts at index
			// 0.
			clickEnlarge(0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取评论
	private void getJokeDiscuss() {
		getJokeDiscussNewFromNet();
	}

	// 联网获取评论
	private void getJokeDiscussNewFromNet() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The request carries the post id from "jokesid" and the global partyId. The method name
		// is built on Constants.UrlHead.
		requestMap.put("jokesid", getIntent().getStringExtra("jokesid"));
		requestMap.put("partyId", Constants.partyId);
		String method = Constants.UrlHead + "client.action.ActicleAction$getComment";
		doGetJokeDiscussAction(method, requestMap);
	}

	// 获取评论方法
	private void doGetJokeDiscussAction(String method,
			final HashMap<String, Object> map) {
		// The dialog is kept in pd so the callbacks can dismiss it. Every path checks isShowing
		// first.
		pd = ProgressDialog.show(this, "提示", "数据获取中。。");
		try {
			ServerAdaptor.getInstance(this).doAction(1,
					method, map, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							// The response data is turned into a string and parsed as a
							// DiscussListBean holding a hottest list and a latest list.
							discussListBean = gson.fromJson(returnObject
									.getData().toString(),
									new TypeToken<DiscussListBean>() {
									}.getType());
							if (null != discussListBean.getHottest()) {

								// Each comment is stamped with the current post id as its parent
								// before it reaches the adapters.
								for (DiscussBean discussBean : discussListBean
										.getHottest()) {
									discussBean.setParentId(getIntent()
											.getStringExtra("jokesid"));
								}
								for (DiscussBean discussBean : discussListBean
										.getLatest()) {
									discussBean.setParentId(getIntent()
											.getStringExtra("jokesid"));
								}

								// An empty list shows its placeholder view instead of updating the
								// adapter.
								if (!discussListBean.getHottest().isEmpty()) {
									discussAdapterTopHot.setDataChanged(
											discussListBean.getHottest(),
											getIntent().getStringExtra(
													"jokesid"));
								} else {
									lvTopHot.setEmptyView(emptyView1);
								}

							}

							if (null != discussListBean.getLatest()) {
								if (!discussListBean.getLatest().isEmpty()) {

									discussAdapterNew.setDataChanged(
											discussListBean.getLatest(),
											getIntent()
													.getStringExtra("jokesid"));
								} else {
									lvNew.setEmptyView(emptyView2);
								}
							}
							// Scrolls the latest list to the top after every load, including the
							// reload after posting.
							lvNew.setSelection(0);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// On failure both lists show their placeholders.
							lvTopHot.setEmptyView(emptyView1);
							lvNew.setEmptyView(emptyView2);
						}

					});

		} catch (Exception e) {
			// A synchronous throw from doAction also dismisses the dialog here.
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	// 发表评论
	private void sendDiscuss(String discuss) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// A top-level comment sends the text, the post id, and the current user and party ids.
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
							Toast.makeText(DiscussActivity.this, "评论成功",
									Toast.LENGTH_SHORT).show();
							// After a successful post the lists are reloaded, the input is cleared
							// and tvDiscuss is raised locally (for example 7 becomes 8) without
							// waiting for the server's count.
							getJokeDiscuss();
							discussEdit.setText("");
							// 评论 + 1
							tvDiscuss.setText(Integer.parseInt(tvDiscuss
									.getText().toString()) + 1 + "");
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(DiscussActivity.this, "评论失败",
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
