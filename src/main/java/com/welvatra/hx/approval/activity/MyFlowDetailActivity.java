/*
 * Renders the details of one approval form received as a serialized intent extra. The next handler
 * and the update time go into fixed text views. Each shown field of the form becomes a row of
 * views built in code and appended to templateFieldLayout in list order, with the row's shape
 * chosen by the field's type code. Attachment fields get a four-column grid: tapping an item opens
 * the local copy of the file, or downloads it first and opens it when the download succeeds. The
 * left title button finishes the activity.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.welvatra.hx.approval.bean.ApprovedFormBean;
import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServiceSyncListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 我的流程明细
 */
public class MyFlowDetailActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "MyFlowDetailActivity";
	/**
	 * Layout params reused for every row added in initView; several branches replace this shared
	 * field, so each row is added with whatever value it holds at that moment.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Fields of the form being shown, taken from approvedFormBean in initView; rows are built in
	 * this order.
	 */
	private List<ApprovedFromFieldBean> formFieldListData;
	private TextView titleText;
	private LinearLayout templateFieldLayout;
	private Intent intent;
	private Gson gson;
	private Button titleLeftBtn,titleRightBtn;
	private ApprovedFormBean approvedFormBean;
	//设置审批人text空间
	private TextView sprTextV;
	//审批时间text控件
	private TextView spsjTextV;
	/**
	 * Adapter of the most recently built attachment grid; each attachment field replaces it, while
	 * a grid built earlier keeps the adapter it was given.
	 */
	private AttachmentChooseAdapter fileChooseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myflow_detail);
		Log.d(TAG,"in onCreate method");
		initView();
	}
	
	/**
	 * Reads the form from the intent and builds the whole screen in one pass; it must run after
	 * setContentView so the findViewById lookups resolve. Without a formFieldBean extra,
	 * approvedFormBean is null and the getApprovedFromField call throws a NullPointerException.
	 */
	private void initView() {
		intent = getIntent();
		gson = new Gson();
		approvedFormBean = (ApprovedFormBean)intent.getSerializableExtra("formFieldBean");
		formFieldListData = approvedFormBean.getApprovedFromField();
		//设置标题
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("审批详情");
		//设置右边按钮为不可见
		titleRightBtn = (Button)findViewById(R.id.titleRightBtn);
		titleRightBtn.setVisibility(View.GONE);
		//获取审批模板布局
		templateFieldLayout = (LinearLayout)findViewById(R.id.templateFieldLayout);
		//审批人
		sprTextV = (TextView)findViewById(R.id.sprTextV);
		sprTextV.setText(approvedFormBean.getNextNodeUser());
		//审批时间
		spsjTextV = (TextView)findViewById(R.id.spsjTextV);
		spsjTextV.setText(approvedFormBean.getUpdateDate());
		// Full-width, wrap-height params used by the first rows; the cb, rb and attachment
		// branches below swap this field.
		layoutParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Index i is the position in the full list, not among shown rows, so tags such as
		// editText3 and ids set from i skip numbers wherever fields are filtered out.
		for(int i=0; i<formFieldListData.size(); i++)
		{
			final ApprovedFromFieldBean bean = formFieldListData.get(i);
			// Only fields whose isDetailed value is exactly the string 0 are shown; any other
			// value, null included, skips the field, and an unrecognised type code adds nothing.
			if("0".equals(bean.getIsDetailed()))
			{
				// Type codes are compared ignoring case, so t and T build the same plain row: a
				// label carrying the bean as its tag, an editable field prefilled with the value,
				// then a divider image.
				if("T".equalsIgnoreCase(bean.getTemplateFieldType()))
				{
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					linearLayout.addView(textView, 0);
					//创建编辑text空间
					EditText editText = new EditText(MyFlowDetailActivity.this);
					editText.setText(bean.getTemplateFieldValue());
					editText.setHint("请输入");
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setPadding(5, 5, 5, 5);
					linearLayout.addView(editText, 1, layoutParams);
					
					//分割线
					ImageView img = new ImageView(MyFlowDetailActivity.this); 
					img.setBackgroundResource(R.drawable.line);
					
					templateFieldLayout.addView(linearLayout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}else if("D".equalsIgnoreCase(bean.getTemplateFieldType())){
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					// D rows look like T rows, but the value field cannot take focus, so the
					// keyboard does not open for it while it still accepts clicks; no click
					// listener is set on it here.
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					linearLayout.addView(textView, 0);
					//创建编辑text空间
					EditText editText = new EditText(MyFlowDetailActivity.this);
					editText.setHint("请选择时间");
					editText.setEnabled(true);
					editText.setText(bean.getTemplateFieldValue());
					editText.setFocusable(false);//不获取焦点
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setPadding(5, 5, 5, 5);
					linearLayout.addView(editText, 1, layoutParams);
					
					//分割线
					ImageView img = new ImageView(MyFlowDetailActivity.this); 
					img.setBackgroundResource(R.drawable.line);
					
					templateFieldLayout.addView(linearLayout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}
				else if("DT".equalsIgnoreCase(bean.getTemplateFieldType())){
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					// DT rows match D rows, except that both the row and its value field get id i,
					// the index into formFieldListData.
					linearLayout.setId(i);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					linearLayout.addView(textView, 0);
					//创建编辑text空间
					EditText editText = new EditText(MyFlowDetailActivity.this);
					editText.setHint("请选择时间");					
					editText.setText(bean.getTemplateFieldValue());
					editText.setEnabled(true);
					editText.setFocusable(false);//不获取焦点
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					linearLayout.addView(editText, 1, layoutParams);
					
					//分割线
					ImageView img = new ImageView(MyFlowDetailActivity.this); 
					img.setBackgroundResource(R.drawable.line);
 					
					templateFieldLayout.addView(linearLayout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}
				else if("cb".equalsIgnoreCase(bean.getTemplateFieldType())){
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					// From here layoutParams is wrap-content in both directions, and this branch
					// never sets it back. Every later row and divider in the loop is therefore
					// added with wrap-content width until an rb or attachment branch restores full
					// width.
					layoutParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.addView(textView, 0, layoutParams);
					//创建编辑text空间
					EditText editText = new EditText(MyFlowDetailActivity.this);
					
					editText.setText(bean.getTemplateFieldValue());
					editText.setEnabled(true);
					editText.setFocusable(false);//不获取焦点
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					linearLayout.addView(editText, 1, layoutParams);
					
					//分割线
					ImageView img = new ImageView(MyFlowDetailActivity.this); 
					img.setBackgroundResource(R.drawable.line);
					
					templateFieldLayout.addView(linearLayout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}
				else if("rb".equalsIgnoreCase(bean.getTemplateFieldType())){
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					// Radio rows add the label, the value field and the row itself with
					// wrap-content params; only the divider after them is added at full width.
					layoutParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.addView(textView, 0, layoutParams);
					//创建编辑text空间
					EditText editText = new EditText(MyFlowDetailActivity.this);
					editText.setText(bean.getTemplateFieldValue());
					editText.setEnabled(true);
					editText.setFocusable(false);//不获取焦点
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					linearLayout.addView(editText, 1, layoutParams);
					templateFieldLayout.addView(linearLayout, layoutParams);
					
					// Resetting to full width here means rows after a radio row are laid out at
					// full width again.
					layoutParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					//分割线
					ImageView img = new ImageView(MyFlowDetailActivity.this); 
					img.setBackgroundResource(R.drawable.line);
					
					
					templateFieldLayout.addView(img, layoutParams);
				}
				//文本区域
				else if("ta".equalsIgnoreCase(bean.getTemplateFieldType())){
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					linearLayout.addView(textView, 0);
					//创建编辑text空间
					EditText editText = new EditText(MyFlowDetailActivity.this);
					editText.setHint("请输入");
					editText.setText(bean.getTemplateFieldValue());
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editTextArea"+i);
					editText.setPadding(5, 5, 5, 5);
					// Text areas are at least four lines tall and tagged editTextArea plus the
					// index, which tells them apart from single-line fields tagged editText plus
					// the index.
					editText.setMinLines(4);
					linearLayout.addView(editText, 1, layoutParams);
					
					//分割线
					ImageView img = new ImageView(MyFlowDetailActivity.this); 
					img.setBackgroundResource(R.drawable.line);
					
					templateFieldLayout.addView(linearLayout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
					
				}
				
				//if为附件，添加附件列表控件
				else if("f".equalsIgnoreCase(bean.getTemplateFieldType()) 
						||"at".equalsIgnoreCase(bean.getTemplateFieldType())
						)
				{
					//创建布局,设置方向
					LinearLayout linearLayout = new  LinearLayout(MyFlowDetailActivity.this);
					linearLayout.setId(1638);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					//创建标题text控件
					TextView textView = new TextView(MyFlowDetailActivity.this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName()+":");
					textView.setTag(bean);
					// Attachment fields (codes f and at) put only the label in this row. The grid
					// goes into a separate RelativeLayout added after it, and no divider image is
					// added.
					layoutParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.addView(textView, 0, layoutParams);

					AttachmentGridView fileChooseGrid  = new AttachmentGridView(MyFlowDetailActivity.this);
					fileChooseGrid.setGravity(Gravity.CENTER);
					fileChooseGrid.setHorizontalSpacing(5);
					fileChooseGrid.setNumColumns(4);//显示四列
					fileChooseGrid.setVerticalSpacing(5);
					fileChooseGrid.setPadding(10, 0, 10, 0);
					
					//构建适配器,初始化适配参数
					fileChooseAdapter = new AttachmentChooseAdapter(MyFlowDetailActivity.this);
					// The grid shows the bean's attachment list, and the click handler below
					// indexes that same list by grid position, so the two must stay in the same
					// order.
					fileChooseAdapter.setAttachmentList(bean.getAttachments());
					//item监听器
					fileChooseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							final Intent tempintent = new Intent();
							tempintent.setAction(Intent.ACTION_VIEW); 
							

							final AttachmentBean attachmentBean = bean.getAttachments().get(position);
							
							String filename = attachmentBean.getFileName();
							String[] filenameArray = filename.split("\\.");
							String extension = filenameArray[filenameArray.length-1]; 
							final String extension1 = extension.toLowerCase();
							
							// The local copy lives under SAVE_IMAGE_PATH with the attachment's
							// file name. A name that resolves outside that folder, for example one
							// climbing out with .., ends the click without opening or downloading
							// anything.
							final File file = new File(new File(Constants.SAVE_IMAGE_PATH),attachmentBean.getFileName());
							if (!isInsideFolder(new File(Constants.SAVE_IMAGE_PATH), file)) {
								return;
							}
							final AttachmentDownload downloadFile = new AttachmentDownload(MyFlowDetailActivity.this);
							// The server host comes from the ip entry of client_preferences,
							// falling back to Constants.IP, and the attachment's URL path is
							// appended to it.
							SharedPreferences sf = MyFlowDetailActivity.this.getSharedPreferences("client_preferences", 0);
							downloadFile.setFileUrl("http://"+sf.getString("ip", Constants.IP) + attachmentBean.getFileUrl());
							downloadFile.setFilePath(Constants.SAVE_IMAGE_PATH+attachmentBean.getFileName());
							// After a successful download the file is opened with the same
							// image-or-application type choice made below. If no app can handle
							// it, a message asks the user to install office software. Errors are
							// only passed on to the base listener.
							downloadFile.setListener(new ServiceSyncListener() {
								@Override
								public void onSuccess(ActionResponse returnObject) {
									try {
										if(extension1.equals("jpg")||extension1.equals("bmp")||extension1.equals("gif")||extension1.equals("png")){
											tempintent.setDataAndType(Uri.fromFile(file), "image/*"); 
										}else{
											tempintent.setDataAndType(Uri.fromFile(file), "application/*"); 
										}
										MyFlowDetailActivity.this.startActivity(tempintent);
									} catch (Exception e) {
										MAMessage.ShowMessage(MyFlowDetailActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
									}
									super.onSuccess(returnObject);
								}
								@Override
								public void onError(ActionResponse returnObject) {
									super.onError(returnObject);
								}
							});
							
							// An existing local copy is opened at once without contacting the
							// server; otherwise the download runs, and opening happens in
							// onSuccess.
							if (file.exists()){
								if(extension1.equals("jpg")||extension1.equals("bmp")||extension1.equals("gif")||extension1.equals("png")){
									tempintent.setDataAndType(Uri.fromFile(file), "image/*"); 
								}else{
									tempintent.setDataAndType(Uri.fromFile(file), "application/*"); 
								}
								try {
									MyFlowDetailActivity.this.startActivity(tempintent);
								} catch (Exception e) {
									MAMessage.ShowMessage(MyFlowDetailActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
								}
							}else{
								//添加执行下载操作
								downloadFile.execute(Constants.SAVE_IMAGE_PATH,attachmentBean.getIntentType());
							}
						}
					});
					// The grid sits in a RelativeLayout that fills the width of
					// templateFieldLayout.
					RelativeLayout rl = new RelativeLayout(MyFlowDetailActivity.this); 
					RelativeLayout.LayoutParams lp   =   new   RelativeLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					
					//为GridView设置适配器
					fileChooseGrid.setAdapter(fileChooseAdapter);
					rl.addView(fileChooseGrid,lp);
					// The label row is added with the wrap-content params set above; layoutParams
					// is then restored to full width for the grid container and for later rows.
					templateFieldLayout.addView(linearLayout,layoutParams);
					
					layoutParams = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					templateFieldLayout.addView(rl,layoutParams);
					
				}

			}
		
		}
		
		//设置左边按钮
		titleLeftBtn = (Button)findViewById(R.id.titleLeftBtn);
		// Only the left title button is wired to onClick; the right one is hidden above.
		titleLeftBtn.setOnClickListener(this);
	}


	/**
	 * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
	 * the base so that a sibling such as /base/img2/a.png is not taken as inside /base/img. For
	 * folder /base/img and name ../a.pdf the canonical file is /base/a.pdf, which does not start
	 * with /base/img/, so the result is false. An IOException also yields false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled, and it closes this screen.
		switch(v.getId()){
		case R.id.titleLeftBtn:
			//退出当前activity
			finish();
			break;
		}
	}

}
