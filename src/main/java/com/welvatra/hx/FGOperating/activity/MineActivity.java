/*
 * Shows the current user's profile page: name, phone number, point total and voucher total.
 * onCreate sets up the image options first, because initView uses them to show the default avatar.
 * initView then inflates the layout, binds the views and requests the user's data from the
 * personInfo action. The success callback parses that data with Gson and fills the text views. Two
 * rows open the point rules screen and the notice list.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.FGOperating.bean.MineBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.HashMap;

public class MineActivity extends BaseActivity{
	private TextView mypoints_tv;
	private TextView tvUserName;
	private TextView tvUserTel;
	private ImageView headImg;
	private RelativeLayout JFGZSMRelate;//积分规则说明
	private RelativeLayout TZGGRelate;//通知公告
	private TextView mygjq;
	private Intent intent;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The options show default_avatar1 while loading and for an empty URI; a radius of 100
		// rounds the avatar's corners.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_avatar1)//加载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_avatar1) // 图片Uri为空时显示的图片
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(100)) //圆角半径
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //按整数倍缩小采样
		.build();
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Must run after options is built, since initView passes options to displayImage.
		initView();
	}
	
	private void initView(){
		View view = getLayoutInflater().inflate(R.layout.fg_mine_activity, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);				
		mainView.addView(view, params);
        setTitleText("我的");
		// The back button goes to buttonClickListener, while the two rows use this activity's own
		// onClick.
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvUserTel = (TextView) view.findViewById(R.id.tvUserTel);
        mypoints_tv = (TextView) view.findViewById(R.id.mypoints_tv);
        mygjq = (TextView) view.findViewById(R.id.mygjq_tv);
        headImg = (ImageView) view.findViewById(R.id.ivInfo);
		JFGZSMRelate = (RelativeLayout) view.findViewById(R.id.JFGZSM_relate);
		TZGGRelate = (RelativeLayout) view.findViewById(R.id.tzgg_relate);
		JFGZSMRelate.setOnClickListener(this);
		TZGGRelate.setOnClickListener(this);
		// An empty URI makes the loader show default_avatar1 through showImageForEmptyUri.
		imageLoader.getInstance().displayImage("", headImg, options);
		getMineInfo();
	}

	/**
	 * Sends the user's mobile as "userId"; the address is Constants.UrlHead followed by the action
	 * name.
	 */
	private void getMineInfo(){
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userId", Constants.mobile);
		pd = ProgressDialog.show(MineActivity.this, "",
				"数据获取中", true, true);
	    doAsyncJsonAction(Constants.UrlHead+"maintain.client.action.UserAction$personInfo", request);
	}
	
	/**
	 * Both callbacks close the dialog; any exception thrown by doAction is only printed.
	 */
	private void doAsyncJsonAction(String requestUrl, HashMap<String, Object> request) {
		try {
			ServerAdaptor.getInstance(this).doAction(
					1, requestUrl, request,
					new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							//获取到数据后执行
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Gson gson = new Gson();
							// The response data's string is parsed into a MineBean. The name and
							// totals come from the server, but the phone number shown is the local
							// Constants.mobile.
							MineBean mineBean = gson.fromJson(returnObject.getData().toString(),new TypeToken<MineBean>(){}.getType());
							tvUserName.setText(mineBean.getName());
							tvUserTel.setText(Constants.mobile);
							mypoints_tv.setText(mineBean.getTotalIntegral());
							mygjq.setText(mineBean.getTotalVouchers());
						}
					});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only the title back button; clicks from any other id do nothing.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_leftBtnBack:
				finish();
				break;
				
			}
		}

	};

	/**
	 * Handles the two rows registered in initView; the intent field is reused for whichever row
	 * was tapped.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.JFGZSM_relate:
			intent = new Intent(this,PointExchangeRulesActivity.class);
			startActivity(intent);
			break;
		case R.id.tzgg_relate:
			intent = new Intent(this,FGNoticeActivity.class);
			startActivity(intent);
			break;
		}
	}	
}
