/*
 * Provides the shared frame for every screen. onCreate inflates base_activity, finds the title
 * bar, main area, bottom bars and their buttons, opens three SharedPreferences files, sets up the
 * global ImageLoader and creates a main-thread Handler. Subclasses then call the setTitle and
 * setBottom methods, which make a button visible and set its text and listener; nothing in this
 * class hides them again. These calls must come after super.onCreate, because the view fields are
 * null before it runs and most setters then return silently. Notifications go through a
 * NotificationManager created on first use, which also registers the channel on API 26 and later.
 */
package com.welvatra.hx.common.activity;

import java.io.File;

import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有页面的基类：标题栏、主显示区、各底部栏，通知与功能引导。
 * 子类不调用 setContentView，而是把内容加入 mainView。
 * 继承 ActivityGroup，以便子类用 getLocalActivityManager() 嵌入其他页面。
 */
public class BaseActivity extends ActivityGroup implements View.OnClickListener {

	/** mBaseHandler 收到此消息时以 Toast 显示 msg.obj */
	private static final int MSG_SHOW_ERROR = 11818;
	/** 默认通知编号 */
	private static final int NOTIFICATION_ID = 11;
	/**
	 * The same id is used when the channel is created and when notifications are built on API 26
	 * and later, so both places must agree.
	 */
	private static final String NOTIFICATION_CHANNEL = "haoxin_notice";

	// 主显示区
	protected RelativeLayout mainView;
	// 标题栏
	protected RelativeLayout titleView;
	// 底部栏
	protected LinearLayout bottomView;
	// 底部菜单（bottom_radio_group）
	protected RelativeLayout bottomView1;
	// 底部评论栏（discussCon、discussSend）
	protected LinearLayout bottomView2;
	// 底部按钮区
	protected LinearLayout bottomViewBtn;
	// 顶部切换条
	protected RelativeLayout topRadioView;
	// 通讯录标题栏
	protected View contactTopView;
	// 分组成员底部栏
	protected View contactBottomView;

	/**
	 * Holds the "basic_info" file, which also stores the seen flags written by functionGuide.
	 */
	protected SharedPreferences sp;
	// 客户管理同步时间戳（键 update_time）：联系人、拜访记录
	protected SharedPreferences contactsPreferences;
	protected SharedPreferences visitPreferences;
	protected ImageLoader imageLoader;
	// 头像的默认显示设置
	protected DisplayImageOptions options;
	protected Context mContext;
	/**
	 * Shows a Toast for MSG_SHOW_ERROR messages sent from any thread; the message's obj must be a
	 * String.
	 */
	protected Handler mBaseHandler;
	// 拍照得到的图片名
	protected String pickPicName;

	private TextView titleText;
	private Button titleLeftBtnBack;
	private Button titleLeftBtn;
	private Button titleLeftBtnSendRight;
	private Button titleRightBtn;
	private Button titleRightBtn1;
	private Button titleRightBtnSend;
	private Button titleRightBtnSend1;
	private ImageView titleRightImagePieChart;
	private ImageButton previousImgBtn;
	private ImageButton nextImgBtn;
	private View bottomBtnBar;
	private Button bottomBackBtn;
	private Button bottomBtn1;
	private Button bottomBtn2;
	private Button bottomBtn3;

	private ProgressDialog baseProgressDialog;
	private NotificationManager notificationManager;

	/**
	 * Subclasses must call this before touching any protected view or preference field, since all
	 * of them are assigned here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 有的子类在 super.onCreate 之前已经请求过
		if (!getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.base_activity);
		mContext = this;

		mainView = (RelativeLayout) findViewById(R.id.mainView);
		titleView = (RelativeLayout) findViewById(R.id.titleView);
		bottomView = (LinearLayout) findViewById(R.id.bottomView);
		bottomView1 = (RelativeLayout) findViewById(R.id.bottomView1);
		bottomView2 = (LinearLayout) findViewById(R.id.bottomView2);
		bottomViewBtn = (LinearLayout) findViewById(R.id.bottomViewBtn);
		topRadioView = (RelativeLayout) findViewById(R.id.topRadioView);
		// 通讯录标题栏与分组底部栏，由子类加入 titleView、bottomView
		contactTopView = getLayoutInflater().inflate(R.layout.base_contact_title, titleView, false);
		contactBottomView = getLayoutInflater().inflate(R.layout.base_contact_bottom, bottomView, false);

		titleText = (TextView) findViewById(R.id.TitleText);
		titleLeftBtnBack = (Button) findViewById(R.id.title_leftBtnBack);
		titleLeftBtn = (Button) findViewById(R.id.title_leftBtn);
		titleLeftBtnSendRight = (Button) findViewById(R.id.title_leftBtnSendRight);
		titleRightBtn = (Button) findViewById(R.id.title_rightBtn);
		titleRightBtn1 = (Button) findViewById(R.id.title_rightBtn1);
		titleRightBtnSend = (Button) findViewById(R.id.title_rightBtnSend);
		titleRightBtnSend1 = (Button) findViewById(R.id.title_rightBtnSend1);
		titleRightImagePieChart = (ImageView) findViewById(R.id.title_rightImagepieChart);
		previousImgBtn = (ImageButton) findViewById(R.id.title_previousBtn);
		nextImgBtn = (ImageButton) findViewById(R.id.title_nextBtn);
		bottomBtnBar = findViewById(R.id.bottomBtnBar);
		bottomBackBtn = (Button) findViewById(R.id.bottom_backBtn);
		bottomBtn1 = (Button) findViewById(R.id.bottom_btn1);
		bottomBtn2 = (Button) findViewById(R.id.bottom_btn2);
		bottomBtn3 = (Button) findViewById(R.id.bottom_btn3);

		sp = getSharedPreferences("basic_info", MODE_PRIVATE);
		contactsPreferences = getSharedPreferences("contacts_preferences", MODE_PRIVATE);
		visitPreferences = getSharedPreferences("visit_preferences", MODE_PRIVATE);

		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton; only the first screen created initialises it,
		// and later screens reuse it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// The same default avatar shows while loading, for an empty URI and on failure, and loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar1)
				.showImageForEmptyUri(R.drawable.default_avatar1)
				.showImageOnFail(R.drawable.default_avatar1)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// Bound to the main looper rather than the calling thread, so background code can post to
		// it and the toast is always shown on the UI thread.
		mBaseHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any other message code is ignored.
				if (msg.what == MSG_SHOW_ERROR) {
					Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 子类按需重写；传入 this 作为监听的按钮由子类处理
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 标题栏右按钮未传监听时调用，子类按需重写
	 */
	public void titleRightBtnClickListener(View v) {
	}

	/**
	 * 设置标题文字
	 */
	public void setTitleText(String text) {
		if (titleText != null) {
			titleText.setText(text);
		}
	}

	/**
	 * 设置标题文字及其点击监听
	 */
	public void setTitleText(String text, View.OnClickListener listener) {
		if (titleText != null) {
			titleText.setText(text);
			titleText.setOnClickListener(listener);
		}
	}

	/**
	 * 标题栏返回按钮；监听为空时关闭页面
	 */
	public void setTitleLeftButtonBack(String text, int bgRes, View.OnClickListener listener) {
		// Passing a null listener makes the button close this activity through finishListener.
		showButton(titleLeftBtnBack, text, bgRes, listener != null ? listener : finishListener);
	}

	/**
	 * 标题栏左按钮；监听为空时关闭页面
	 */
	public void setTitleLeftButton(String text, int bgRes, View.OnClickListener listener) {
		// Passing a null listener makes the button close this activity through finishListener.
		showButton(titleLeftBtn, text, bgRes, listener != null ? listener : finishListener);
	}

	/**
	 * 标题栏返回键右侧的写按钮
	 */
	public void setTitleLeftButtonSendRight(String text, int bgRes, View.OnClickListener listener) {
		showButton(titleLeftBtnSendRight, text, bgRes, listener);
	}

	/**
	 * 标题栏右按钮；bgRes 为 0 时保留默认背景，监听为空时调用 titleRightBtnClickListener
	 */
	public void setTitleRightButton(String text, int bgRes, View.OnClickListener listener) {
		// With a null listener, clicks go to titleRightBtnClickListener, so a subclass can handle
		// the button by overriding that method instead of passing a listener.
		showButton(titleRightBtn, text, bgRes, listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleRightBtnClickListener(v);
			}
		});
	}

	/**
	 * 标题栏右按钮左侧的第二个按钮
	 */
	public void setTitleRight1Button(String text, int bgRes, View.OnClickListener listener) {
		showButton(titleRightBtn1, text, bgRes, listener);
	}

	/**
	 * 标题栏右侧发送按钮
	 */
	public void setTitleRightButtonRight(String text, int bgRes, View.OnClickListener listener) {
		showButton(titleRightBtnSend, text, bgRes, listener);
	}

	/**
	 * 标题栏右侧写按钮
	 */
	public void setTitleRightButtonSend(String text, int bgRes, View.OnClickListener listener) {
		showButton(titleRightBtnSend1, text, bgRes, listener);
	}

	/**
	 * 标题栏右侧的图表图标
	 */
	public void showTitleRightImage(View.OnClickListener listener) {
		if (titleRightImagePieChart != null) {
			titleRightImagePieChart.setVisibility(View.VISIBLE);
			titleRightImagePieChart.setOnClickListener(listener);
		}
	}

	/**
	 * 通讯录标题栏左按钮
	 */
	public void setContactTitleLeftButton(String text, View.OnClickListener listener) {
		if (contactTopView == null) {
			return;
		}
		// Works whether or not contactTopView has been added to titleView yet; text and listener
		// set now apply once it is shown.
		Button button = (Button) contactTopView.findViewById(R.id.contact_title_leftBtn);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	/**
	 * 通讯录标题栏右按钮（显隐由调用方控制）
	 */
	public void setContactTitleRightButton(String text, View.OnClickListener listener) {
		if (contactTopView == null) {
			return;
		}
		Button button = (Button) contactTopView.findViewById(R.id.contact_title_rightBtn);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	/**
	 * 底部返回按钮；监听为空时关闭页面
	 */
	public void setBottomBackButton(String text, View.OnClickListener listener) {
		// Passing a null listener makes the button close this activity through finishListener.
		showBottomButton(bottomBackBtn, text, listener != null ? listener : finishListener);
	}

	public void setBottomButton1(String text, View.OnClickListener listener) {
		showBottomButton(bottomBtn1, text, listener);
	}

	public void setBottomButton2(String text, View.OnClickListener listener) {
		showBottomButton(bottomBtn2, text, listener);
	}

	public void setBottomButton3(String text, View.OnClickListener listener) {
		showBottomButton(bottomBtn3, text, listener);
	}

	/**
	 * 显示上一条、下一条按钮
	 */
	public void setMoveRecord(View.OnClickListener previous, View.OnClickListener next) {
		// Each arrow is handled separately, so a layout that lacks one of them still gets the
		// other.
		if (previousImgBtn != null) {
			previousImgBtn.setVisibility(View.VISIBLE);
			previousImgBtn.setOnClickListener(previous);
		}
		if (nextImgBtn != null) {
			nextImgBtn.setVisibility(View.VISIBLE);
			nextImgBtn.setOnClickListener(next);
		}
	}

	public ImageButton getPreviousImgBtn() {
		return previousImgBtn;
	}

	public ImageButton getNextImgBtn() {
		return nextImgBtn;
	}

	/**
	 * 以默认编号发通知
	 */
	public void showNotification(int icon, String tickerText, String title, String text) {
		showNotification(NOTIFICATION_ID, icon, tickerText, title, text);
	}

	/**
	 * 发通知
	 */
	public void showNotification(int id, int icon, String tickerText, String title, String text) {
		Notification.Builder builder;
		// 26 is the first API level with notification channels, where the builder needs the
		// channel id.
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(icon)
				.setTicker(tickerText)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		// Posting with an id that is already showing replaces that notification instead of adding
		// a second one; setAutoCancel removes it when tapped.
		getNotificationManager().notify(id, builder.build());
	}

	public NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			// Created on first use and cached for this activity; creating a channel whose id
			// already exists does no harm, so doing it once per screen is fine.
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// 8.0 以上须先建通知渠道
			if (Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
						getString(R.string.base_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		return notificationManager;
	}

	/**
	 * 存储卡根目录，未挂载时返回 null
	 */
	public File getSDcard() {
		// Only MEDIA_MOUNTED counts, so read-only or removed storage gives null and callers must
		// check for it.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/**
	 * 功能引导：首次显示引导图，点击后关闭并记住已看过
	 */
	public void functionGuide(final String prefKey, int drawableRes) {
		// A missing key counts as not yet seen, so the guide shows on the first call; after it is
		// tapped the key is false and later calls return at once.
		if (!sp.getBoolean(prefKey, true)) {
			return;
		}
		final ImageView guideView = new ImageView(this);
		guideView.setImageResource(drawableRes);
		guideView.setScaleType(ImageView.ScaleType.FIT_XY);
		guideView.setClickable(true);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) guideView.getParent();
				if (parent != null) {
					parent.removeView(guideView);
				}
				// commit writes synchronously, so the flag is stored before the next screen can
				// check it.
				sp.edit().putBoolean(prefKey, false).commit();
			}
		});
		// addContentView lays the image over the whole window on top of the base layout, and
		// setClickable keeps touches from reaching the views beneath it.
		addContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 关闭基类的进度框
	 */
	public void baseHideProgressDialog() {
		// Does nothing when the dialog was never shown or is already closed.
		if (baseProgressDialog != null && baseProgressDialog.isShowing()) {
			baseProgressDialog.dismiss();
		}
	}

	private void showButton(Button button, String text, int bgRes, View.OnClickListener listener) {
		if (button == null) {
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		// A bgRes of 0 keeps the background from the layout; any other value replaces it.
		if (bgRes != 0) {
			button.setBackgroundResource(bgRes);
		}
		button.setOnClickListener(listener);
	}

	private void showBottomButton(Button button, String text, View.OnClickListener listener) {
		if (button == null) {
			return;
		}
		// Showing any bottom button also shows the bar that holds it.
		bottomBtnBar.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	/**
	 * Shared default for the back, left and bottom-back buttons; it only finishes this activity,
	 * returning to whatever screen is below it.
	 */
	private View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
