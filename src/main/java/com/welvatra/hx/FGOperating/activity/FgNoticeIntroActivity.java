/*
 * Shows one notice in full. The title, time and publisher name come from the launching Intent and
 * are displayed at once. The notice id is then sent to the server, and the reply is parsed as a
 * JSON array of strings into aryDetails. A message with what 1 then makes the main-thread handler
 * run updateUI, which appends one image or text view per entry. updateUI depends on aryDetails
 * having been filled by the success callback first. getImg separately downloads a URL to a file
 * under the storage root returned by getSDcard and reports back through the same handler.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class FgNoticeIntroActivity extends BaseActivity{
	/**
	 * Created in getNoticeIntro and dismissed by whichever callback runs; the null and isShowing
	 * checks let every callback dismiss it without failing.
	 */
	private ProgressDialog pd;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private final String TAG = FgNoticeIntroActivity.class.getSimpleName();
	private TextView noticeIntroTitle,noticeIntroTime,noticeIntroreleasename;
	private LinearLayout detailsView;
	/**
	 * Only a message with what 1 does anything, and it rebuilds the body through updateUI.
	 */
	private Handler handler;
	private String noticeId;
	
	/** 标题 **/
	String title = "";
	/** 时间 **/
	String time = ""; 
	String name ="";
	private File file = null;
	private String errorMsg = "";
	private ImageView image = null;
	/**
	 * Filled in onSuccess with one entry per element of the server's JSON array and read by
	 * updateUI, so it stays null until a reply has been parsed.
	 */
	String[] aryDetails = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("公告详情");
		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View  news_mainView = getLayoutInflater().inflate(R.layout.notice_intro, null);
		imageLoader = ImageLoader.getInstance();
		// Shows load1 while loading and when the URI is empty, and caches in memory and on disk; a
		// corner radius of 0 leaves images square, and IN_SAMPLE_INT scales down only by
		// whole-number factors.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load1)//加载期间显示的图片
		.showImageForEmptyUri(R.drawable.load1) // 图片Uri为空时显示的图片
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(0)) //圆角半径
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //按整数倍缩小采样
		.build();
		
		// Sets up the shared loader with the library defaults before updateUI calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mainView.addView(news_mainView);
		
		
		noticeIntroTitle = (TextView) findViewById(R.id.notice_intro_title);
		noticeIntroTime = (TextView) findViewById(R.id.notice_intro_time);
		noticeIntroreleasename = (TextView) findViewById(R.id.notice_intro_releasename);
		detailsView = (LinearLayout) findViewById(R.id.notice_text);
		
		// noticeId is kept for the server request below; the other three extras are only shown in
		// the header.
		noticeId = getIntent().getStringExtra("noticeId");
		title = getIntent().getStringExtra("title");
		time = getIntent().getStringExtra("time");
		name = getIntent().getStringExtra("name");
		noticeIntroTime.setText(time);
		noticeIntroreleasename.setText(name);
		noticeIntroTitle.setText(title);
	
		// Created in onCreate, so it is bound to the main thread's looper, and updateUI runs there
		// even though onSuccess posts the message from the network callback.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					updateUI();
				}
			}
		};
		// Called only after handler is assigned, because onSuccess posts to it.
		getNoticeIntro(noticeId);
	}
	
	/**
	 * Appends to detailsView in array order and skips null entries. Any entry containing ".jpg" or
	 * ".png" anywhere is loaded as an image URI; every other entry becomes text. For example,
	 * ["Opening text", "pic/a.png"] gives a TextView with id 100 and then an ImageView with id
	 * 101.
	 */
	private void updateUI(){
		for (int i = 0; i < aryDetails.length; i++) {
			String str = aryDetails[i];
			if(str!= null){
				if(str.contains(".jpg")||str.contains(".png")){
					image = new ImageView(this);
					// Offsetting by 100 gives each child a distinct id that follows its array
					// index.
					image.setId(i + 100);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Full width and wrapped height, with a layout weight of 17 inside the
					// LinearLayout.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 17);
					detailsView.addView(image, params);
					// getInstance is static, so this is the same singleton that was set up in
					// onCreate.
					imageLoader.getInstance().displayImage(str, image, options);
				}else{
					TextView textview = new TextView(this);
					textview.setId(i + 100);
					textview.setText(str);
					// Opaque dark grey text at 18sp, with 20 px of side padding and 5 px top and
					// bottom; line spacing is 1.2 times the normal height plus 1 px.
					textview.setTextColor(0xff303030);
					textview.setTextSize(18f);
					textview.setPadding(20, 5, 20, 5);
					textview.setLineSpacing(1.0f, 1.2f );
					detailsView.addView(textview);
				}
			}		
		}	
	}
	
	/**
	 * Sends the id under the key "newsInfoId" to the contentPush action; the dialog is
	 * indeterminate and can be cancelled by the user.
	 */
	private void getNoticeIntro(String id) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("newsInfoId", id);
		pd = ProgressDialog.show(FgNoticeIntroActivity.this, "", "数据获取中",
				true, true);

		try {
			ServerAdaptor.getInstance(this).doAction(1,
					"com.welvatra.maintain.client.action.NewsInfoAction$contentPush",
					request, new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							// On failure only the dialog is closed, so the page keeps just the
							// header from the Intent.
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							try {
								// The data's string form must be a JSON array; if it cannot be
								// parsed, the stack trace is printed and no message is posted.
								JSONArray ary = new JSONArray(returnObject
										.getData().toString());
								int len = ary.length();
								aryDetails = new String[len];
								for (int i = 0; i < len; i++) {
									Object obj = ary.get(i);
									// String.valueOf turns each element into text, so a nested
									// object or number is stored as its JSON text.
									String str = String.valueOf(obj);
									aryDetails[i] = str;
								}
								
								handler.sendEmptyMessage(1);
								
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取图片
	 */
	public void getImg(final String httpimg,final int id) {
		// With no storage root, the user gets a prompt to check the SD card and nothing is
		// downloaded.
		if(getSDcard() == null){
			MAMessage.ShowMessage(this, R.string.prompt_message, R.string.please_check_sd);
			return;
		}else{
			if(httpimg==null||"".equals(httpimg)){return;}
			// The local file name is the last '/' segment of the URL; "img/news/c.jpg" gives
			// "c.jpg".
			String []arrayimg=httpimg.split("/");
			String httpimgfile = arrayimg[arrayimg.length-1];
			
			if(httpimgfile==null||"".equals(httpimgfile)){ return;}
			String filePath = getSDcard().toString() + "/moa/"
					+"news/"+httpimgfile;
			AsyncDownloadFile1 download = new AsyncDownloadFile1(
					this);
			download.setFileUrl(httpimg);
			download.setFilePath(filePath);
			download.setListener(new ServiceSyncListener() {

				@Override
				public void onError(ActionResponse returnObject) {
					Log.i(TAG, "error" + returnObject.getMessage());
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					Log.i(TAG, "success" + returnObject.getMessage());
					// With no data, the response message is stored in errorMsg (empty if null) and
					// what -1 is posted; execution still continues, stores the data in file, and
					// posts id.
					if (returnObject.getData() == null) {
						errorMsg = (returnObject.getMessage() == null) ? ""
								: returnObject.getMessage();
						handler.sendEmptyMessage(-1);
					}
					file = (File) returnObject.getData();
					// 关闭进度条
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					
					handler.sendEmptyMessage(id);
				}
			});
			// Starts the download; its outcome comes back only through the listener set above.
			download.execute("");
		}
	}
}
