/*
 * Shows one outgoing mail in detail and lets the user step through the list it was opened from.
 * onCreate takes the list row, the whole list and the row's position from the Intent, then sends a
 * getOutMailInfo request with the party, user and mail ids. The success callback builds
 * informationBean and attachmentList and posts message 1, so updateUI fills the header, body and
 * attachment list on the UI thread. Previous and Next move position, clear the body views and
 * request the neighbouring mail the same way. downloadFile saves an attachment and then either
 * plays an "arm" voice clip or opens the file in another app.
 */
package com.welvatra.hx.outinfomation.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.attachment.json.AttachmentJsonUtil;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.information.activity.InfoDetailActivity;
import com.welvatra.hx.outinfomation.service.InformationService;
import com.welvatra.hx.outinfomation.adapter.EmailDetailExpandableListAdapter;
import com.welvatra.hx.outinfomation.pojo.EmailListListBean;
import com.welvatra.hx.outinfomation.pojo.EmailListListInfoBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.outinfomation.service.EmailListListService;
import com.welvatra.hx.outinfomation.service.EmailSetService;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one mail's detail; informationBean stays null until the first server response, and the
 * Previous, Next and operateBtn1 paths check it before using it.
 */
public class EmailListListInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG="EmailListListInfoActivity";

	private Intent intent;
	private double width, height;  
	private DisplayMetrics dm;
	private EmailSetService infoService;
	private TypeToken<EmailListListInfoBean> targetType = new TypeToken<EmailListListInfoBean>(){};
	private TypeToken<List<InfoAttachmentBean>> attachmentTargetType = new TypeToken<List<InfoAttachmentBean>>(){};
	
    private TextView infoTitleTv,infoDateTv,infoPersonTypeTv,infoPersonNameTv,infoDetailTv;
    /**
     * List row the screen was opened with; its title, sender and date fill the header before the
     * server replies, and its read flag decides whether isMarkIv is shown.
     */
    private EmailListListBean bean;
    private LinearLayout zongLayout,detailsView,fujianlayout,timelayout;
    private ImageView isReadIv,isMarkIv,image,yincangfujianimg;
    /**
     * attCount is the size of the latest attachment list, written by updateUI and shown again by
     * refreshView.
     */
    private int attCount,infoType;
    private EmailListListService emailService;
    private TextView attachmentcount,markTv1,yincangfujiancount;
    
	private String strInfoId="";
	private EmailListListInfoBean informationBean;
	private static List<EmailListListInfoBean> infoList = new ArrayList<EmailListListInfoBean>();
	private int index=0;
	private File file =null;
	/**
	 * Mails reachable with Previous and Next, in the order of the opening list; position indexes
	 * into it.
	 */
	private List<EmailListListBean> infoListList = new ArrayList<EmailListListBean>();
	private String errorMsg="";
	/**
	 * Progress dialog opened by downloadFile; every callback checks that it is non-null and
	 * showing before dismissing it.
	 */
	private ProgressDialog pd;
	/**
	 * Attachments of the mail last received; updateUI builds the list adapter from it.
	 */
	private List<InfoAttachmentBean> attachmentList;
	private Handler handler;
	/**
	 * 0 while the sender row, time row and attachment section are shown, 1 while they are hidden;
	 * the markTv1 branch toggles it.
	 */
	private int  xiangQing=0;
	/**
	 * Static, so every instance of this screen sees the same flag; downloadFile uses it to decide
	 * whether an "arm" tap starts or stops playback, and onDestroy and the completion listener
	 * reset it.
	 */
	private static boolean playState = false;// 语音播放状态标记
	private ListView attachmentListView;
	/**
	 * Player for the current voice clip; null when no clip has been started or after it is
	 * released.
	 */
	private MediaPlayer mediaPlayer;    // 声明音频文件播放对象引用
	private InformationService informationService;
	private TextView textView;
	private Button operateBtn0;
	private EmailDetailExpandableListAdapter adapter;
	private Button operateBtn1;
	private Button operateBtn2;
	private Button operateBtn3;
	/**
	 * Index of the shown mail in infoListList; Previous and Next keep it within 0 and the last
	 * index.
	 */
	private int position;

	private InfoAttachmentDb infoAttachmentDb;
	
	/**
	 * One listener serves the back button, the bottom buttons, the operate buttons and markTv1,
	 * switching on the view id.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		// Created once with the listener and reused by the operateBtn0 and operateBtn1 branches,
		// so an "infobean" extra put by an earlier operateBtn1 tap is still on it when operateBtn0
		// starts its screen.
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack: // 标题栏返回键
				finish();
				break;
			case R.id.bottom_leftBtn1: 
				intent = new Intent();
				intent.setClass(EmailListListInfoActivity.this, InfoDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.bottom_leftBtn2: 
				intent = new Intent();
				intent.setClass(EmailListListInfoActivity.this, InfoDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.operateBtn0: 
				intent.setClass(EmailListListInfoActivity.this, OutBottomLeftActivity.class);
				startActivity(intent);
				break;
			case R.id.operateBtn1:
				// No mail has loaded yet, so there is nothing to pass on.
				if(informationBean == null){
					break;
				}
				// The title view's current text goes into the bean so the next screen gets the
				// title as it is shown here.
				informationBean.setTitle(infoTitleTv.getText().toString());
				intent.setClass(EmailListListInfoActivity.this, OutBottomCenterActivity.class);
				intent.putExtra("infobean", informationBean);
				startActivity(intent);
				 
				break;
			case R.id.operateBtn2:
				
				Intent rightIntent = new Intent();
				rightIntent.setClass(EmailListListInfoActivity.this, com.welvatra.hx.outinfomation.activity.OutBottomRightActivity.class);
				rightIntent.putExtra("infobean", informationBean);
				// Request code 100 pairs with onActivityResult, which closes this screen when the
				// started screen returns result code 200.
				startActivityForResult(rightIntent,100);
				 
				break;
			case R.id.operateBtn3:
				String isMark = bean.getReplyFlag();
				String isRead = bean.getReadFlag();
				if("0".equals(isMark)){
					if("2".equals(isRead)){
					}
					if("3".equals(isRead)){
					}
				}else{
					if("0".equals(isRead)){
					}
					if("1".equals(isRead)){
					}
				}
				 
				break;
			case R.id.markTv1:
				// The first tap hides the detail rows and shows the collapsed attachment icon and
				// count; the next tap restores them and sets the label back.
				if(xiangQing == 0){
					markTv1.setText("显示详情");
					infoPersonTypeTv.setVisibility(View.GONE);
        			timelayout.setVisibility(View.GONE);
					fujianlayout.setVisibility(View.GONE);
					yincangfujianimg.setVisibility(View.VISIBLE);
					yincangfujiancount.setVisibility(View.VISIBLE);
					xiangQing = 1;
				}else{
					markTv1.setText("隐藏详情");
					xiangQing = 0;
					infoPersonTypeTv.setVisibility(View.VISIBLE);
					timelayout.setVisibility(View.VISIBLE);
					fujianlayout.setVisibility(View.VISIBLE);
					yincangfujianimg.setVisibility(View.GONE);
					yincangfujiancount.setVisibility(View.GONE);
				}
			
				break;
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");

		// The list screen must supply "bean"; "infoList" and "position" feed Previous and Next,
		// and position falls back to 0 when the extra is absent.
		intent=getIntent();
		bean=(EmailListListBean)intent.getSerializableExtra("bean");
		infoListList=(List<EmailListListBean>)intent.getSerializableExtra("infoList");
		position = intent.getIntExtra("position", 0);
		
		View infoDetailView=getLayoutInflater().inflate(R.layout.email_list_list_info, null);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The inflated layout is added to mainView before initView runs, since initView looks up
		// views inside it.
		mainView.addView(infoDetailView,layoutParams);
		detailsView = (LinearLayout)findViewById(R.id.detailslayout);
		
		
		//入口，邮件接口
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The server returns the full mail for these three ids; Previous and Next send the same
		// map with the neighbouring mail's id.
		map.put("partyId", Constants.partyId);
		map.put("userId", Constants.userId);
		map.put("mailId", bean.getMailId());

		String url = Constants.UrlHead + "client.action.MyOutMailAction$getOutMailInfo";
		//找到指定接口的方法
		doAsyncJsonAction(url,map,"正在获取信息");
		initView();
		
		// Built in onCreate on the UI thread, so posted messages run there. Message 1 fills the
		// screen from informationBean, 2 reruns refreshView, and 10 puts msg.obj into the text
		// view that refreshView added; any other code, such as -1 from getImg, is ignored.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				int  s2 = msg.what;
				if( msg.what==1){
					updateUI();
					}
				if(msg.what==2){
					refreshView();
				}
				if(msg.what==10){
					textView.setText((CharSequence)msg.obj);
				}
				return false;
			}
		});

		
	}

	//更新UI方法
	private void updateUI(){
		// Does nothing until a response has produced informationBean; only the title and sender
		// are null-checked before use.
		if(informationBean != null){
			if(informationBean.getTitle()!=null){
				infoTitleTv.setText(informationBean.getTitle());}
			if(informationBean.getSenderName()!=null){
				infoPersonNameTv.setText(informationBean.getSenderName());
			}
			infoDateTv.setText(informationBean.getMailDate());
			if(informationBean.getContent()!=null){
				String[] aryDetails = null;
				JSONArray ary = null;
				try {
	
					 // The mail body is a JSON array, and each element becomes one view, in order.
					 // For ["Hi", "pic.jpg"] the loop adds a text view with id 100 and an image
					 // view with id 101 that loads "pic.jpg". If parsing fails, aryDetails stays
					 // null and no body views are added.
					 ary = new JSONArray(informationBean.getContent());

					int len = ary.length();
					aryDetails = new String[len];
					for ( int i = 0 ; i<len; i++ ){
						Object obj = ary.get(i);
						String str = String.valueOf(obj);
						aryDetails[i] = str;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				for (int i = 0; aryDetails != null && i < aryDetails.length; i++) {
					String str = aryDetails[i];
					if(str != null){
						
						// An element containing ".jpg" or ".png" anywhere is treated as an image
						// address; everything else is shown as text.
						if(!str.contains(".jpg") && !str.contains(".png")){
							TextView textview = new TextView(this);
							textview.setId(100 + i);
							textview.setText(str);
							textview.setTextColor(0xff303030);
							textview.setTextSize(18);
							textview.setPadding(20, 5, 20, 5);
							textview.setLineSpacing(1f, 1.2f);
							detailsView.addView(textview);
							}else{
								image = new ImageView(this);
								image.setId(100 + i);
								image.setScaleType(ImageView.ScaleType.FIT_CENTER);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,17);
								imageLoader = ImageLoader.getInstance();
								options = new DisplayImageOptions.Builder()
								.cacheInMemory()
								.cacheOnDisc()
								.displayer(new RoundedBitmapDisplayer(0))
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.build();
								// The image loader is a process-wide singleton, set up with
								// default configuration only the first time it is needed.
								if (!imageLoader.isInited()){  
									imageLoader.init(ImageLoaderConfiguration.createDefault(this));
								}
								imageLoader.displayImage(str,image,options);
								detailsView.addView(image,params);
							}
						}
					
					}
				
				// The adapter is rebuilt for every mail with a "files" list, so a mail without files
				// clears the previous mail's rows. It stays null until a mail has loaded.
				if(attachmentList != null){
					attachmentListView = (ListView)findViewById(R.id.attachmentListView);
					adapter = new EmailDetailExpandableListAdapter(this, attachmentList);
					attachmentListView.setAdapter(adapter);
					// 附件个数
					attCount = attachmentList.size();
					((TextView)findViewById(R.id.attachmentcount)).setText(attCount+"");
				}
			}
		}
	}
	

	/**
	 * Fills the header, bottom buttons and title bar from the list row before any server data
	 * exists; it must run after the layout is added in onCreate.
	 */
	private void initView() {
		infoService = new EmailSetService(this);
		infoPersonTypeTv=(TextView)findViewById(R.id.personTypeTv);
		infoPersonNameTv=(TextView)findViewById(R.id.personNameTv);
		timelayout=(LinearLayout)findViewById(R.id.timelayout);
		fujianlayout=(LinearLayout)findViewById(R.id.fujianlayout);
		yincangfujianimg=(ImageView)findViewById(R.id.yincangfujianimg);
		yincangfujiancount=(TextView)findViewById(R.id.yincangfujiancount);
		markTv1=(TextView)findViewById(R.id.markTv1);
		markTv1.setOnClickListener(buttonClickListener);
		
		operateBtn3 = (Button)findViewById(R.id.operateBtn3);
		operateBtn3.setOnClickListener(buttonClickListener);
		
		operateBtn2 = (Button)findViewById(R.id.operateBtn2);
		operateBtn2.setOnClickListener(buttonClickListener);
		operateBtn1 = (Button)findViewById(R.id.operateBtn1);
		operateBtn1.setOnClickListener(buttonClickListener);
		operateBtn0 = (Button)findViewById(R.id.operateBtn0);
		operateBtn0.setOnClickListener(buttonClickListener);

		infoPersonTypeTv.setText("发件人：");
		// Only the sender label is set here; refreshView switches it to receivers when infoType is
		// 1.
		infoPersonNameTv.setText(bean.getSenderName());
		
		informationService = new InformationService(this);
		emailService = new EmailListListService(this);
		if(infoType == 1){
			operateBtn3.setVisibility(View.GONE);
		}
		infoTitleTv = (TextView)findViewById(R.id.infoTitleTv);
		infoTitleTv.setText(bean.getTitle());
		infoDateTv = (TextView)findViewById(R.id.infoDateTv);
		infoDateTv.setText(bean.getMailDate());
		dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    width = dm.widthPixels;
	    height = dm.heightPixels;

		
		
		setTitleText("信息详情");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		
		isReadIv = (ImageView)findViewById(R.id.isReadIv);
		isMarkIv = (ImageView)findViewById(R.id.isMarkIv);
		// Read flag "1" shows the mark icon; refreshView repeats the same check.
		if("1".equals(bean.getReadFlag())){
			isMarkIv.setVisibility(View.VISIBLE);
		}
		infoAttachmentDb=new InfoAttachmentDb(this);
		attachmentListView = (ListView)findViewById(R.id.attachmentListView);
		// 上一条、下一条
		setMoveRecord(new PreviousRecord(), new NextRecord());

	}


	/**
	 * 右键点击事件
	 */
	public void rightButtonClickListener() {
		
	}
	
	
	/**
	 * Called right after a Previous or Next request is issued, and reads informationBean as it
	 * stands at that moment; updateUI later writes the title, sender and date again from the
	 * response. With infoType 0 the sender is shown, with 1 the receivers.
	 */
	private void refreshView(){

		
		infoPersonTypeTv=(TextView)findViewById(R.id.personTypeTv);
		infoPersonNameTv=(TextView)findViewById(R.id.personNameTv);
		if(infoType == 0){
			infoPersonTypeTv.setText("发件人：");
			infoPersonNameTv.setText(informationBean.getSenderName());
		}else if(infoType == 1){
			infoPersonTypeTv.setText("收件人：");
			infoPersonNameTv.setText(informationBean.getReceiverNames());
		}
		operateBtn3 = (Button)findViewById(R.id.operateBtn3);
		operateBtn3.setOnClickListener(buttonClickListener);
		if(infoType == 1){
			operateBtn3.setVisibility(View.GONE);
		}
		infoTitleTv=(TextView)findViewById(R.id.infoTitleTv);
		infoTitleTv.setText(informationBean.getTitle());
        infoDateTv=(TextView)findViewById(R.id.infoDateTv);
        infoDateTv.setText(informationBean.getMailDate());
        infoDetailTv=(TextView)findViewById(R.id.infoContentTv);
        attachmentcount=(TextView)findViewById(R.id.attachmentcount);
        attachmentcount.setText(attCount+"");
        
    	// A fresh, empty text view is appended to the just-cleared body each time; handler message
    	// 10 writes into it, and updateUI's body views follow it.
    	textView = new TextView(this);
		textView.setTextColor(0xff303030);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setTextSize(18);
        textView.setPadding(20, 5, 20, 5);
        textView.setLineSpacing(1f, 1.2f);
        detailsView.addView(textView);
		
		
		setTitleText("信息详情");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		
		isReadIv = (ImageView)findViewById(R.id.isReadIv);
		isMarkIv = (ImageView)findViewById(R.id.isMarkIv);
		if("1".equals(bean.getReadFlag())){
			isMarkIv.setVisibility(View.VISIBLE);
		}
		 setMoveRecord(new PreviousRecord(), new NextRecord());
		
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		attachmentListView = (ListView)findViewById(R.id.attachmentListView);
		attachmentListView.setVisibility(View.VISIBLE);
		
		// Attaches the adapter last built by updateUI, which still holds the earlier mail's rows
		// until the new response rebuilds it.
		attachmentListView.setAdapter(adapter);

	}
	
	
	/**
	 * 弹出操作界面
	 * 
	 * @param resourcesItemId
	 *            选项列表数组资源
	 */
	public void showOperateDialogs(int resourcesItemId) {
		// Item 0 opens the reply screen and item 1 the forward screen, both with infoType 3 and
		// the current informationBean; any other item does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(resourcesItemId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {// 回复
					Intent intent = new Intent();
					intent.setClass(EmailListListInfoActivity.this,OutInfoReplyActivity.class);
					intent.putExtra("infoType", 3);
					intent.putExtra("infoBean", informationBean);
					startActivity(intent);
				} else if (1 == which) {// 转发
					Intent intent = new Intent();
					intent.setClass(EmailListListInfoActivity.this,OutInfoTransformActivity.class);
					// The title is copied from the view so the forward screen gets the title as
					// shown.
					informationBean.setTitle(infoTitleTv.getText().toString());
					intent.putExtra("isForward", true);
					intent.putExtra("infoType", 3);
					intent.putExtra("infoBean", informationBean);
					intent.putExtra("opt", "1");
					startActivity(intent);
				} 
			}
		});
		builder.create().show();
	}
	
	/**
	 * 加载指定的接口数据
	 * @param method	方法路径
	 * @param map		所有参数集合
	 * @param showDialogMsg 提示信息
	 */
	//加载指定接口的内容
	private void doAsyncJsonAction(String method, HashMap<String, Object> map,
			final String showDialogMsg) {
		try {
			// The result comes back through this listener; both callbacks close the progress
			// dialog if one is showing.
			ServerAdaptor.getInstance(this).doAction(1,
					method, map, new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse ao) {
							super.onError(ao);
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
						}

						@Override
						public void onSuccess(ActionResponse ao) {
							Object object = ao.getData();
						
							Log.i(TAG, "jsonData:" + object);
							// Only a JSON object reply is used; any other data leaves
							// informationBean and the screen unchanged but still closes the
							// dialog.
							if (object != null && object instanceof JSONObject) {
								
								// Replaces the shown mail's bean before the UI update is posted,
								// so the Previous and Next guards pass from now on.
								informationBean=new EmailListListInfoBean(((JSONObject) object));
							
								final JSONObject json = (JSONObject) object;
								try {
									// attachmentList is replaced from "files" when it is present and
									// non-null. Otherwise it is emptied, so the previous mail's
									// attachments do not stay in place.
									if(!json.isNull("files")){
										JSONArray jsonArray = json.getJSONArray("files");
										List<InfoAttachmentBean> infoAttachList = AttachmentJsonUtil.getInfoAttachList(jsonArray);
										attachmentList = infoAttachList;
									}else{
										attachmentList = new ArrayList<InfoAttachmentBean>();
									}
								} catch (Exception e) {
									// A failure reading "files" is logged and attachmentList keeps
									// its earlier value; message 1 is still sent.
									Log.e(TAG, e.getMessage(), e);
								}
								// Posting to the handler runs updateUI on the UI thread, where the
								// body views are created.
								handler.sendEmptyMessage(1);
								}
							
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
						}
						
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sets a list view's height to the sum of its rows plus dividers. For 3 rows of 40 px and a 2
	 * px divider the height becomes 120 + 2 × 2 = 124. measure(0, 0) passes unspecified specs, so
	 * each row reports its natural size. Does nothing when the list has no adapter.
	 */
	public  static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * 	下载文件
	 */
	public void downloadFile(final InfoAttachmentBean fileBean){
		// Needs external storage; without it only a prompt is shown.
		if(this.getSDcard()==null){
			MAMessage.ShowMessage(this,R.string.prompt_message, R.string.please_check_sd);
		}else{
			// The dialog can be cancelled by the user; the listener callbacks dismiss it when the
			// download ends.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
					// The file is stored under its base name only, so "docs/a.doc" is saved as
					// a.doc in the save directory.
					String filePath=Constants.SAVE_IMAGE_PATH+attachmentFileName(fileBean.getFileName());
					AsyncDownloadFile1 downFile=new AsyncDownloadFile1(this);
					downFile.setFileUrl(fileBean.getFileUrl());
					downFile.setFilePath(filePath);
					downFile.setListener(new ServiceSyncListener() {
						@Override
						public void onError(ActionResponse ao) {
							Log.i(TAG, "error" + ao.getMessage());
							MAMessage.ShowMessage(EmailListListInfoActivity.this, R.string.download_file_faile, ao.getMessage());
							
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
						}
						@Override
						public void onSuccess(final ActionResponse ao) {
							Log.i(TAG, "success" + ao.getMessage());
							// A missing file is reported only when this screen is the task root,
							// and processing continues with a null file.
							if(ao.getData()==null && EmailListListInfoActivity.this.isTaskRoot()){
								MAMessage.ShowMessage(EmailListListInfoActivity.this, R.string.download_file_faile, ao.getMessage());
							}
							File file=(File)ao.getData();
							
							try{
								String intentType = fileBean.getFileExt();
								// Without an extension the file cannot be matched to a player or
								// viewer, so processing stops here.
								if(intentType==null || "".equals(intentType)){
									if(EmailListListInfoActivity.this.isTaskRoot()){
										MAMessage.ShowMessage(EmailListListInfoActivity.this, R.string.download_file_faile, "不支持的格式");
									}
									return;
								}
								// Files with extension "arm" are voice clips played in place; a
								// tap while playState is set stops and releases the player instead
								// of starting another.
								if("arm".equals(intentType)){
									//语音内容
																
									if(!playState){              // 判断是否在播放语音
										// 首先生成音乐播放对象									
										 mediaPlayer = new MediaPlayer();    // 创建音频对象
										 mediaPlayer.setDataSource(Constants.SAVE_IMAGE_PATH+attachmentFileName(fileBean.getFileName()));// 设置音频源，为指定的音频地址
										 mediaPlayer.prepare();              // 首先执行音频对象准备方法								 
										 mediaPlayer.start();     			 // 开始播放音频
										 playState = true;                   // 设置播放状态为播放
										 // On completion the player releases itself, clears the
										 // field only if it still points at this player, and
										 // resets the flag so the next tap plays again.
										 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer arg0) {
												arg0.release();
												if(mediaPlayer == arg0){
													mediaPlayer = null;
												}
												if(playState){
													playState = false;
												}												
											}
										});
										
									} else {
										if(mediaPlayer.isPlaying()){
											mediaPlayer.stop();
											playState = false;
										}else{
											playState = false;
										}
										mediaPlayer.release();
										mediaPlayer = null;
										
									}
								} else {
									// Any other file is handed to an app that handles the MIME
									// type from getIntentType.
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file), fileBean.getIntentType());
									startActivity(intent);
								}					
							}catch(Exception e){
								// Any failure in this block, such as no app for the type or a
								// player error, shows this message.
								MAMessage.ShowMessage(EmailListListInfoActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
							}
							

							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
						}
					});
					downFile.execute(new String[]{""});
			}
	}
	
	/**
	 * Keeps only the last path element of the name; null stays null.
	 */
	private static String attachmentFileName(String fileName) {
		return fileName == null ? null : new File(fileName).getName();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100 && resultCode == 200){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Releasing here stops a clip that is still playing when the screen closes and clears the
		// static flag, so the next screen starts idle.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
			playState = false;
		}
		super.onDestroy();
	}
	
	
	/***
	 * 跳转到上一条记录
	 *
	 */
	class  PreviousRecord extends MOAOnClickListener{

		@Override
		public void onClick(View v) {
			super.onClick(v);

			// Ignores taps until the first mail has loaded.
			if(informationBean == null){
				return;
			}
			// Resets the Next button's background, since after a step back a next mail exists
			// again.
			getNextImgBtn().setBackgroundResource(R.drawable.email_up);
		  
		    String mailId = informationBean.getMailId();
			index=index-1;
			int  length = infoListList.size();
			// At the first mail a Previous tap shows the toast and keeps position at 0 and the
			// shown mail, so a following Next tap loads the second mail.
			position = position-1;
			
			int c = 0;
			if(position < c){
				position = c;
				v.setBackgroundResource(R.drawable.previous_record_bg_gray);
				Toast.makeText(EmailListListInfoActivity.this, "没有上一条了", 1).show();
			}else{
				// Clears the body views first so the coming updateUI does not append the new mail
				// below the old one.
				removeView();

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("partyId", Constants.partyId);
				map.put("userId", Constants.userId);
				// Uses the list entry's id rather than informationBean, so each step follows the
				// order of the opening list.
				map.put("mailId", infoListList.get(position).getMailId());
				String url = Constants.UrlHead + "client.action.MyOutMailAction$getOutMailInfo";
				doAsyncJsonAction(url,map,"正在获取信息");
				refreshView();
			}
		  
		}

	
		
	}
	



	/***
	 * 跳转到下一条记录
	 *
	 */
	class  NextRecord extends MOAOnClickListener{

		@Override
		public void onClick(View v) {
			super.onClick(v);

			// Same guard as Previous: no step until a mail has loaded.
			if(informationBean == null){
				return;
			}
			// Resets the Previous button's background, since after a step forward a previous mail
			// exists again.
			getPreviousImgBtn().setBackgroundResource(R.drawable.email_down);
			int  length = infoListList.size();
			position = position+1;

			// For a list of 5, valid positions are 0..4; at the last mail the toast shows and
			// position stays at 4 with that mail shown.
			int c = length-1;
			if(position > c){
				position = c;
				v.setBackgroundResource(R.drawable.next_record_bg_gray);
				Toast.makeText(EmailListListInfoActivity.this, "没有下一条了", 1).show();
			}else{
				// As in Previous, the old body views are cleared before the new request is issued.
				removeView();

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("partyId", Constants.partyId);
				map.put("userId", Constants.userId);
				map.put("mailId", infoListList.get(position).getMailId());
				String url = Constants.UrlHead + "client.action.MyOutMailAction$getOutMailInfo";
				doAsyncJsonAction(url,map,"正在获取信息");
				refreshView();
			}

		}
	
		
	}




	
	/**
	 * Removes every body view that updateUI and refreshView added to detailsView.
	 */
	private void removeView()
	{
		int childCount = detailsView.getChildCount();
		detailsView.removeAllViews();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
	}
	
	/**
	 * Downloads an image to the moa/news folder on external storage under the last segment of its
	 * address, then posts id as a handler message. String.split drops trailing empty strings, so
	 * "a/b/c.png" gives c.png and "a/b/" gives b.
	 */
	public void getImg(final String httpimg,final int id){
		if(this.getSDcard()==null){
			MAMessage.ShowMessage(this,R.string.prompt_message, R.string.please_check_sd);
		}else if(httpimg==null || "".equals(httpimg)){
			
		}else{
			
			String[] arrayimg = httpimg.split("/");
			String httpimgfile = arrayimg[arrayimg.length-1];
			if(httpimgfile==null || "".equals(httpimgfile)){
				
			}else{
				final String filePath=this.getSDcard().toString()+"/moa/news/"+httpimgfile;
					AsyncDownloadFile1 downFile=new AsyncDownloadFile1(this);
					downFile.setFileUrl(httpimg);
					downFile.setFilePath(filePath);
					downFile.setListener(new ServiceSyncListener() {
						@Override
						public void onError(ActionResponse ao) {
							Log.i(TAG, "error" + ao.getMessage());
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
						}
						@Override
						public void onSuccess(final ActionResponse ao) {
							Log.i(TAG, "success" + ao.getMessage());
						
							// A missing file posts -1, which the handler ignores, and then still
							// posts id with file set to null.
							if(ao.getData()==null){
								errorMsg=ao.getMessage()==null ? "" : ao.getMessage();
								handler.sendEmptyMessage(-1);
							}
							file=(File)ao.getData();
							
							if(pd!=null && pd.isShowing()){
								pd.dismiss();
							}
							
							// id becomes msg.what, so it chooses the handler branch: 1 runs
							// updateUI, 2 refreshView, 10 the text view update.
							handler.sendEmptyMessage(id);
						}
					});
					downFile.execute(new String[]{""});
				
			}
			
		}
		
	}
    
}
