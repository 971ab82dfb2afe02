/*
 * Builds an approval-launch form at runtime from the template's field definitions stored in
 * TemplateDb, then submits it to the server. Text, date, date-time, checkbox, radio, text-area and
 * attachment rows are created one per shown field. Attachments come from the camera, the gallery
 * or a document picker. They are copied or recompressed into Constants.SAVE_IMAGE_PATH and kept in
 * attachmentList, which the attachment grid displays. The right title button uploads the
 * attachments one after another, each success starting the next. Only after the last upload does
 * saveApprovedFromAction read the rows back and post the form, together with the detail entries
 * and content text returned by two child screens through onActivityResult.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.adapter.TemplateFieldLvAdapter;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.approval.db.TemplateDb;
import com.welvatra.hx.approval.view.DateTimePickerDialog;
import com.welvatra.hx.approval.view.TemplateFieldListView;
import com.welvatra.hx.attachment.adapter.AttachmentChooseAdapter;
import com.welvatra.hx.attachment.adapter.AttachmentOperateAdapter;
import com.welvatra.hx.attachment.bean.AttachmentBean;
import com.welvatra.hx.attachment.bean.AttachmentOperateTypeBean;
import com.welvatra.hx.attachment.download.AttachmentDownload;
import com.welvatra.hx.attachment.view.AttachmentGridView;
import com.welvatra.hx.attachment.view.AttachmentOperateDialog;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks on the title buttons and on the content and detail buttons itself; the generated
 * rows and the attachment menus use their own anonymous listeners.
 */
public class ApprovalTemplateDetailActivity extends Activity implements OnClickListener{

    private static final String TAG = "ApprovalTemplateDetailActivity";
    /**
     * Template passed by the caller as the "templateBean" intent extra; initView dereferences it,
     * so starting without that extra fails with a NullPointerException.
     */
    private TemplateBean templateBean;
    /**
     * Free-text body returned by the content screen (request code 22); starts empty, is handed
     * back to that screen so editing continues from the last value, and is sent as
     * approvaltContent.
     */
    private String strContent="";
    private TextView titleText, templateNameTv;
    private Button titleLeftBtn , contentBtn;
    private Button titleRightBtn , templateDetialBtn;
    /**
     * Holds the launching intent only during initView; onClick and the camera result later
     * overwrite it with other intents.
     */
    private Intent intent;
    private TemplateFieldListView templateFieldLv;
    private TemplateFieldLvAdapter templateFieldLvAdapter;
    /**
     * One summary string per detail entry returned from request code 20, shown by
     * templateFieldLvAdapter; entries only accumulate.
     */
    private List<String> templateFieldLvData;
    /**
     * Field maps returned by the detail screen; they are appended to the submitted list after math
     * has validated the form rows, so math never checks them.
     */
    private List<HashMap<String,Object>> templateFieldMapListData;
    /**
     * Field definitions of this template; only those whose detail and show flags are both "0" get
     * a row on this screen.
     */
    private List<TemplateFieldBean> templateFieldData;
    /**
     * Carries the two JSON strings for the save action; it lives as long as the activity, so each
     * submit overwrites the same keys.
     */
    private HashMap<String, Object> requestMap;
    private TemplateDb templateDb;
    /**
     * Only dismissed here, in the save callbacks, and only when it is non-null and showing.
     */
    private ProgressDialog pd;
    /**
     * Container of the generated rows. Each field adds exactly two children: its row first, then a
     * separator image or the attachment grid holder. Row k therefore sits at child 2k, and
     * saveApprovedFromAction relies on that pairing.
     */
    private LinearLayout templateFieldLayout;
    
    /**附件相关*/
    private AttachmentOperateAdapter operateAdapter;
    /**
     * Dialog most recently built by optionMenuInit; both item listeners dismiss it.
     */
    private AttachmentOperateDialog attachmentOperateDialog;
    /**
     * Adapter of the grid built for the last f/at row; every such grid shares attachmentList, and
     * onActivityResult refreshes only this adapter.
     */
    private AttachmentChooseAdapter fileChooseAdapter;
    /**
     * Attachments in the order they were picked; uploads follow this order, and a grid position is
     * used directly as an index into it.
     */
    private ArrayList<AttachmentBean> attachmentList;
    /**
     * Grid position tapped last, read by attachOptionClick to delete or open that attachment.
     */
    private int attachmentIndex;
    private String m_strPhotoPath ="";
	
	/**
	 * Camera file name chosen before capture and read back in onActivityResult to find the photo
	 * the camera wrote.
	 */
	private String pickPicName; 
	/**
	 * Request codes of the three pickers; they differ from 20 and 22, which onActivityResult tests
	 * separately for the detail and content screens.
	 */
	private static final int TAKE_PICTURE = 0; 
	private static final int GET_PICTURE = 1;
	private static final int GET_FILE = 2;
	/**
	 * Index into attachmentList of the upload in progress; each 发起 starts it again at 0.
	 */
	private int requestCount = 0;
	/**
	 * Upload results as maps of fileExt, fileOriginalName and fileUrl; it stays null until the
	 * last upload succeeds, and is then serialized as the value of every f/at field.
	 */
	private List<HashMap<String,String>> imageList;
	
	/**
	 * Shared params object that the cb, rb and f/at branches replace with new instances. Later
	 * rows reuse whichever instance was assigned last, so the order of field types affects the
	 * widths of later rows.
	 */
	private LinearLayout.LayoutParams layoutParams;
	
    /**
     * All setup runs in initView, so a recreated activity rebuilds the rows and starts with an
     * empty attachment list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);
        Log.d(TAG, "in onCreate method"); 
        initView();
    }

	/**
	 * Must run after setContentView, since it looks up views by id; it builds the rows, then wires
	 * the title, detail and content buttons.
	 */
	private void initView() {
		intent = getIntent();
		templateBean = (TemplateBean)intent.getSerializableExtra("templateBean");
		requestMap = new HashMap<String, Object>();
		templateDb = new TemplateDb(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("发起审批");
		titleRightBtn = (Button)findViewById(R.id.titleRightBtn);
		titleRightBtn.setText("发起");
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setOnClickListener(this);

		// Rows are generated, and later submitted, in the order this query returns the
		// definitions.
		templateFieldData = templateDb.queryTemplateField(templateBean
				.getTemplateId());
		templateFieldLayout = (LinearLayout)findViewById(R.id.templateFieldLayout);
		templateFieldLayout.setGravity(Gravity.CENTER_VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		operateAdapter = new AttachmentOperateAdapter(this);
		attachmentList = new ArrayList<AttachmentBean>();
		
		// The loop index i becomes part of each EditText tag and, for DT rows, the view id.
		for (int i=0;i<templateFieldData.size();i++) {
			TemplateFieldBean bean = templateFieldData.get(i);
			// Type codes are compared case-insensitively; a definition whose type matches no
			// branch adds no views and therefore no submitted map.
			if("0".equals(bean.getTemplateFieldIsDetailed()) && "0".equals(bean.getTemplateFieldNameIsShow())){
				// Text row: the label, tagged with its definition, is child 0 and the EditText is
				// child 1; saveApprovedFromAction reads back these positions.
				if("T".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					EditText editText = new EditText(this);
					editText.setHint("请输入");
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);					
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}else if("D".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					final EditText editText = new EditText(this);
					editText.setHint("请选择时间");
					editText.setEnabled(true);
					// Not focusable, so a tap opens the picker instead of the keyboard; still
					// clickable, so the listener fires. The text changes only through the picker.
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setPadding(5, 5, 5, 5);
					editText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker opens on today's date each time, not on the value already
							// in the field.
							final Calendar c = Calendar.getInstance();
							new DatePickerDialog(ApprovalTemplateDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year,int month, int dayOfMonth) {
									c.set(Calendar.YEAR, year);
									c.set(Calendar.MONTH, month);
									c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
									// The picker month and Calendar.MONTH are both zero-based, so
									// the value passes straight through; March arrives as 2 and
									// the pattern prints it as 03.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									editText.setText(sdf.format(c.getTime()));
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
						}
					});
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);	
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}else if("DT".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					// The row and its EditText both take the loop index as id; onCreateDialog
					// finds the row by that id from the "editId" bundle value and then uses its
					// child 1.
					layout.setId(i);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					final EditText editText = new EditText(this);
					editText.setHint("请选择时间");
					editText.setEnabled(true);
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText"+i);
					editText.setId(i);
					editText.setPadding(5, 5, 5, 5);
					editText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(ApprovalTemplateDetailActivity.this);  
							dateTimePicKDialog.dateTimePicKDialog(editText,0); 
						}
					});
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}else if("cb".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);
					LinearLayout checkboxLayout = new LinearLayout(this);
					checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
					// Options come from a comma list, with full-width commas converted first, so
					// "A，B,C" gives three boxes A, B and C.
					String[] strArrayCheckBox = bean.getFieldSelectData().replace("，", ",").split(",");
					for(int j=0;j<strArrayCheckBox.length;j++){
						CheckBox checkBox = new CheckBox(this);
						checkBox.setText(strArrayCheckBox[j]);
						checkBox.setTextColor(Color.BLACK);
						checkBox.setTextSize(16);
						layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						checkboxLayout.addView(checkBox, j, layoutParams);
					}
					layout.addView(checkboxLayout, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}else if("rb".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);
					String[] strArrayRadios = bean.getFieldSelectData().replace("，", ",").split(",");
					RadioGroup radioGroup = new RadioGroup(this);
					for(int j=0;j<strArrayRadios.length;j++){
						RadioButton radioBtn = new RadioButton(this);
						radioBtn.setText(strArrayRadios[j]);
						radioBtn.setTextColor(Color.BLACK);
						radioBtn.setTextSize(16);
						layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						radioGroup.addView(radioBtn, j, layoutParams);
					}
					layout.addView(radioGroup, 1, layoutParams);
					templateFieldLayout.addView(layout, layoutParams);
					// Switched back to full width before the separator is added; the cb branch
					// adds its separator with wrap-content params instead.
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(img, layoutParams);
				}else if("ta".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);
					EditText editText = new EditText(this);
					editText.setHint("请输入");
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editTextArea"+i);
					editText.setPadding(5, 5, 5, 5);
					editText.setMinLines(4);
					layout.addView(editText, 1, layoutParams);
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);
					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}else if("f".equalsIgnoreCase(bean.getFieldType()) || "at".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout layout = new LinearLayout(this);
					layout.setId(1638);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);
					Button btnFile = new Button(this);
					btnFile.setBackgroundResource(R.drawable.president_selector);
					btnFile.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Type 1 is the add menu; addAttachItemClick maps its positions to
							// camera, gallery and document.
							optionMenuInit(1 , getString(R.string.stringAddAttachment) ,addAttachItemClick);
						}
					});
					layout.addView(btnFile, 1, layoutParams);
					final AttachmentGridView fileChooseGrid = new AttachmentGridView(this);
					fileChooseGrid.setGravity(Gravity.CENTER);
					fileChooseGrid.setHorizontalSpacing(5);
					fileChooseGrid.setNumColumns(4);
					fileChooseGrid.setVerticalSpacing(5);
					fileChooseGrid.setPadding(10, 0, 10, 0);
					fileChooseAdapter = new AttachmentChooseAdapter(this);
					fileChooseGrid.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// The tapped position is stored before the type 2 menu opens, so the
							// later choice applies to this attachment.
							attachmentIndex = position;
							optionMenuInit(2,attachmentList.get(position).getFileName(),attachOptionClick);
						}
					});
					RelativeLayout rl = new RelativeLayout(this);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					fileChooseGrid.setAdapter(fileChooseAdapter);
					rl.addView(fileChooseGrid,lp);
					templateFieldLayout.addView(layout, layoutParams);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					templateFieldLayout.addView(rl, layoutParams);
				}
			}
		}
		// The detail and content buttons open child screens with request codes 20 and 22, whose
		// results onActivityResult merges.
		templateDetialBtn = (Button) findViewById(R.id.templateDetialBtn);
		templateDetialBtn.setOnClickListener(this);
		templateFieldLv = (TemplateFieldListView) findViewById(R.id.templateFieldLv);
		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
		templateFieldLvAdapter = new TemplateFieldLvAdapter(this);
		templateFieldLv.setAdapter(templateFieldLvAdapter);
		templateNameTv = (TextView) findViewById(R.id.templateNameTv);
		templateNameTv.setText(templateBean.getTemplateName());
		templateFieldLvData = new ArrayList<String>();
		templateFieldMapListData = new ArrayList<HashMap<String,Object>>();
		contentBtn = (Button) findViewById(R.id.contentBtn);
		contentBtn.setOnClickListener(this);
	}
	
	/**
	 * 附件操作初始化
	 * 
	 * @param title
	 *            标题
	 */
	private void optionMenuInit(int type , String title, OnItemClickListener itemClickListener) {
		// A new dialog is built on each call; the operation list for the given type is pushed into
		// the shared operateAdapter before showing.
		attachmentOperateDialog = new AttachmentOperateDialog.Builder(this)
				.setTitle(title).setItems(operateAdapter, itemClickListener)
				.create();
		List<AttachmentOperateTypeBean> operateList = attachmentOperateDialog.operateData(type);
		operateAdapter.dataNotifyChange(operateList);
		attachmentOperateDialog.show();
	}

    /**
     * Dispatches on view id: back closes the screen, send uploads and saves, and the other two
     * open child screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeftBtn:
                this.finish();
                break;
            case R.id.titleRightBtn:
            	// Only the first upload starts here; doUploadAction chains the rest and calls
            	// saveApprovedFromAction after the last, so the form is not posted while
            	// attachments remain unsent.
            	if(attachmentList!=null && !attachmentList.isEmpty()){
            		//首先进行附件上传，再上传表单数据
            		 requestCount = 0;
            		 // The file is read from appPath, the compressed or copied file in the app
            		 // folder, not from the original source.
            		 AttachmentBean bean = attachmentList.get(0);
                	 File file = new File(bean.getAppPath());
                	 InputStream inStream = null;
                	 try {
						inStream = new FileInputStream(file);
						doUploadAction(bean.getFileType(), inStream, bean.getFileName());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
            	}else{
            		//无附件直接批量保存
            		saveApprovedFromAction();
            	}
            	break;
            // Passes the current content so the editor opens with it; the edited text comes back
            // with result code 3.
            case R.id.contentBtn:
        		intent=new Intent(ApprovalTemplateDetailActivity.this,TemplateContnetActivity.class);
        		intent.putExtra("content", strContent);
        		ApprovalTemplateDetailActivity.this.startActivityForResult(intent, 22);
            	break;
            // Detail entry screen for this template; each return with result code 1 adds one more
            // entry.
            case R.id.templateDetialBtn:
        		intent = new Intent();
        		intent.putExtra("templateBean", templateBean);
        		intent.setClass(this, ApprovalTemplateFieldActivity.class);
        		startActivityForResult(intent, 20);
                break;
        }
    }

	/**
	 * Reads each generated row back by position and builds one map per row. math validates these
	 * maps, then the header and field list are posted as JSON. createDate and createUserId go out
	 * as empty strings.
	 */
	private void saveApprovedFromAction() {
		try {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// Half the child count is the number of rows, because of the row-plus-separator
			// pairing built in initView.
			for (int i=0;i<templateFieldLayout.getChildCount()/2;i++) {
				LinearLayout linearLayout = (LinearLayout) templateFieldLayout
						.getChildAt(i * 2);
				TextView textView = (TextView) linearLayout.getChildAt(0);
				// The label's tag is the definition set in initView; its type decides how child 1
				// is read.
				TemplateFieldBean bean = (TemplateFieldBean) textView.getTag();
				if("T".equalsIgnoreCase(bean.getFieldType()) 
						|| "D".equalsIgnoreCase(bean.getFieldType())
						|| "dt".equalsIgnoreCase(bean.getFieldType())
						|| "ta".equalsIgnoreCase(bean.getFieldType())){
					EditText editText = (EditText) linearLayout.getChildAt(1);
					// The entered value is also stored on the definition bean itself, not just in
					// the map.
					bean.setTemplateFieldValue(editText.getText().toString());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldType", bean.getFieldType());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					map.put("templateFieldValue", editText.getText().toString());
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
				}else if("cb".equalsIgnoreCase(bean.getFieldType())){
					LinearLayout cbLinearLayout = (LinearLayout) linearLayout.getChildAt(1);
					StringBuilder strCheckBox = new StringBuilder();
					for(int j=0;j<cbLinearLayout.getChildCount();j++){
						CheckBox checkBox = (CheckBox) cbLinearLayout.getChildAt(j);
						if(checkBox.isChecked()){
							strCheckBox.append(checkBox.getText().toString()+",");
						}
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("templateFieldType", bean.getFieldType());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					// Checked labels are joined with trailing commas and the last comma is
					// dropped, so checking A and C gives "A,C". With nothing checked, the map has
					// no templateFieldValue entry at all.
					if(strCheckBox.length() > 0){
						map.put("templateFieldValue", strCheckBox.substring(0, strCheckBox.toString().length()-1));
					}				
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
				}else if("rb".equalsIgnoreCase(bean.getFieldType())){
					RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(1);
					// Stays the empty string when nothing is selected, which math treats as a
					// missing value.
					String strCheckRadio = "";
					for(int j=0;j<radioGroup.getChildCount();j++){
						RadioButton radioBtn = (RadioButton) radioGroup.getChildAt(j);
						if(radioBtn.isChecked()){
							strCheckRadio = radioBtn.getText().toString();
						}
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("templateFieldType", bean.getFieldType());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					map.put("templateFieldValue", strCheckRadio);
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
				}else if("f".equalsIgnoreCase(bean.getFieldType()) 
						|| "at".equalsIgnoreCase(bean.getFieldType())){
					// Attachment fields carry the whole upload result list as JSON, so every f/at
					// row gets the same value.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldType", bean.getFieldType());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					map.put("templateFieldValue", JsonUtil.object2Json(imageList));
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
				}
			}
			// At this point the list holds exactly one map per row, so the size passed here covers
			// all of them.
			boolean flag = math(list, templateFieldLayout.getChildCount()/2);
			if(!flag){
				Toast.makeText(ApprovalTemplateDetailActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}
			if(flag){
				// Detail maps join only after validation.
				list.addAll(templateFieldMapListData);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Header record for the approval, sent separately from the field list; the
				// applicant comes from Constants.userId.
				map.put("approvaltTemplateId", templateBean.getTemplateId());
				map.put("approvaltContent", strContent);
				map.put("approvedStatus", "");
				map.put("applicantUserId", Constants.userId);
				map.put("createDate", "");
				requestMap.put("approvedFrom", JsonUtil.object2Json(map));
				requestMap.put("approvedFromField", JsonUtil.object2Json(list));
				// The call is asynchronous. Success shows a toast and closes the screen; failure
				// shows a toast and keeps the form, and a retry uploads every attachment again
				// from index 0.
				ServerAdaptor.getInstance(this).doAction(
								1,
								"com.welvatra.client.action.ApprovalAction$saveApprovedFrom",
								requestMap, new ServiceSyncListener() {
									@Override
									public void onSuccess(
											ActionResponse returnObject) {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										Toast.makeText(
												ApprovalTemplateDetailActivity.this,
												"数据上传成功",
												Toast.LENGTH_SHORT).show();
										finish();
										super.onSuccess(returnObject);
									}
									@Override
									public void onError(
											ActionResponse returnObject) {
										if (pd != null && pd.isShowing()) {
											pd.dismiss();
										}
										Toast.makeText(
												ApprovalTemplateDetailActivity.this,
												"数据上传失败",
												Toast.LENGTH_SHORT).show();
										super.onError(returnObject);
									}
								});
			}
		} catch (MAdaptorException e) {
			// Raised while setting up the request; the user sees the same failure toast as for a
			// server error.
			e.printStackTrace();
			Toast.makeText(ApprovalTemplateDetailActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Returns false at the first map whose value is exactly the empty string, skipping maps whose
     * type equals lowercase "f" exactly. A missing value is null, not "", so it passes. Example:
     * text filled and radio unselected gives radio value "", so the result is false.
     */
    private boolean math(List<HashMap<String, Object>> list, int size) {
		boolean flag = true;
		for(int i=0;i<size;i++){
			if(!"f".equals(list.get(i).get("templateFieldType"))){
				if("".equals(list.get(i).get("templateFieldValue"))){
					flag = false;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Picker results are handled only with RESULT_OK. The detail (20, 1) and content (22, 3)
	 * screens use custom result codes, so their results never enter the first block.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
        	switch (requestCode) {
        	//拍照
        	case TAKE_PICTURE:
        		try {
    				BitmapFactory.Options options = new BitmapFactory.Options();
    	            // The first decode only fills in the dimensions, without allocating pixels.
    	            options.inJustDecodeBounds = true;
    				BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, options);
    				options.inJustDecodeBounds = false;
    				// The sample factor scales the height toward 200 pixels: a 1600-pixel-tall
    				// photo gives 8, decoding at an eighth of the size. A photo under 200 pixels
    				// tall gives 0, which is forced to 1.
    				int be = (int) (options.outHeight / (float) 200);
    	            if (be <= 0)be = 1;
    	            options.inSampleSize = be;
    	            Bitmap compImage = BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + pickPicName, options); 
    	            File  file = new File(Constants.SAVE_IMAGE_PATH + pickPicName);  
    	            FileOutputStream fOut = new FileOutputStream(file);  
    	            // The smaller JPEG overwrites the camera's file, so appPath and localPath name
    	            // the same reduced file.
    	            compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
    	            fOut.flush();  
    	            fOut.close();  
    	            intent = new Intent();
    	            AttachmentBean bean = new AttachmentBean();
    	            bean.setAppPath(Constants.SAVE_IMAGE_PATH + pickPicName);
    	            bean.setLocalPath(Constants.SAVE_IMAGE_PATH + pickPicName);
    	            bean.setFileSize(file.length() + "");
    	            bean.setFileName(pickPicName);
    	            bean.setFileType("jpg");
    	            attachmentList.add(bean);
    			} catch (IOException e) {
    				e.printStackTrace();
    			} 
        		break;
        	//从本地相册取
        	case GET_PICTURE:
        		try {        			
					// When the gallery result has no resolvable path, the steps below throw and
					// the catch skips the attachment.
					String realPath = getRealPath(data.getData());
					Bitmap realImage = ImageCompressUtil.getimage(realPath);
					// The copy goes into the app image folder under the source's file name, so two
					// picks with the same name share one copy.
					String appPath = Constants.SAVE_IMAGE_PATH + realPath.substring(realPath.lastIndexOf("/")+1);
					File file = new File(appPath);
					FileOutputStream fOut = new FileOutputStream(file);  
					realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
					fOut.flush();  
					fOut.close();  
		            intent = new Intent();
		            AttachmentBean bean = new AttachmentBean();
		            bean.setAppPath(appPath);
		            bean.setLocalPath(realPath);
		            bean.setFileSize(file.length() + "");
		            bean.setFileName(realPath.substring(realPath.lastIndexOf("/")+1));
		            // The type is the text after the last dot of the source path: ".../a.png"
		            // gives "png".
		            bean.setFileType(realPath.substring(realPath.lastIndexOf(".")+1));
		            attachmentList.add(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}       		
        		break;
        	// 文档文件
        	case GET_FILE:
        		try {
        			 if (data != null) {  
        				 AttachmentBean bean = new AttachmentBean();
    	                Uri uri = data.getData();
    	                //获取当前的文件路径
    	                String realPath = URLDecoder.decode(getRealPath(uri), "UTF-8");
    	                // The path was URL-decoded first, so "%20" in the stored path becomes a
    	                // space before the file is examined.
    	                File file = new File(realPath);
    	                bean.setFileSize(file.length() + "");
    		            bean.setFileName(realPath.substring(realPath.lastIndexOf("/")+1));
    		            bean.setFileType(realPath.substring(realPath.lastIndexOf(".")+1));
    		            String strFileType = bean.getFileType();
    		            // Case-sensitive whitelist: an upper-case "JPG" or a "docx" falls through
    		            // to the unsupported-format toast.
    		            if(strFileType.equals("jpg") || strFileType.equals("png") || strFileType.equals("bmp") || strFileType.equals("pdf") 
		            			|| strFileType.equals("xls") || strFileType.equals("xlsx") || strFileType.equals("doc")){
		            		// A zero length, which File.length also reports for a path that does
		            		// not exist, is treated as a damaged file.
		            		if(file.length() == 0){
		            			Toast.makeText(this, "当前文件已损坏，无法作为附件", Toast.LENGTH_SHORT).show();
		            		}else{
		            			// The limit is 10 * 1024 * 1024 = 10485760 bytes; a file of
		            			// exactly that size is accepted.
		            			if(file.length() > (10*1024*1024)){
		            				Toast.makeText(this, "当前文件超过10M，无法作为附件", Toast.LENGTH_SHORT).show();
		            			}else{
		            				// Images are recompressed into the image folder, and the size
		            				// is updated to the copy's length.
		            				if(realPath.endsWith(".jpg") || realPath.endsWith(".png") || realPath.endsWith(".jpeg") || realPath.endsWith(".bmp") || realPath.endsWith(".gif")){
		    	                		String appPath = Constants.SAVE_IMAGE_PATH + realPath.substring(realPath.lastIndexOf("/")+1);
		    	                    	Bitmap realImage = ImageCompressUtil.getimage(realPath);
		    	            			File file2 = new File(appPath);
		    	            			FileOutputStream fOut = new FileOutputStream(file2);  
		    	            			realImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
		    	            			fOut.flush();  
		    	            			fOut.close();  
		    	            			bean.setAppPath(appPath);
		    	            			bean.setFileSize(file2.length() + "");
		    	                	}else{
		    	                		// Other documents are copied byte for byte from the
		    	                		// content URI in 1 KB blocks. The new name is the current
		    	                		// time to the millisecond plus ".jpg", and fileSize keeps
		    	                		// the source length.
		    	                		SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );
		    	                		String appPath = Constants.SAVE_IMAGE_PATH + sdf.format(new Date()) +".jpg";
		    	    	                File file2 = new File(appPath);
		    	    	                FileOutputStream fOut = new FileOutputStream(file2);
		    	    	                ContentResolver cr = getContentResolver();
		    	    	                InputStream fIn = cr.openInputStream(uri);
		    	    	                int readLength = -1;
		    	    	                byte[] readBytes = new byte[1024];
		    	    	                readLength = fIn.read(readBytes);
		    	    	                while(readLength != -1){
		    	    	                	fOut.write(readBytes, 0, readLength);
		    	    	                	fOut.flush();
		    	    	                    readLength = fIn.read(readBytes);
		    	    	                }
		    	    	                fIn.close();
		    	    	                fOut.flush();
		    	    	                fOut.close();
		    	    	                bean.setAppPath(appPath);
		    	                	}
		            				// localPath keeps the decoded source path in both branches.
		            				bean.setLocalPath(realPath);
		            	            attachmentList.add(bean);
		            			}
		            		}
		            	}else{
		            		Toast.makeText(this, "暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
		            	}
        			 }
        		} catch (Exception e) {
    				e.printStackTrace();
    			}
        		break;
        	}
        	// The grid is refreshed after every successful picker return, even when a check
        	// rejected the file.
        	fileChooseAdapter.dataNotifyChange(attachmentList);
        }
        // Each detail return appends both the summary line and its field maps; nothing is replaced
        // or de-duplicated.
        if(requestCode ==20 && resultCode ==1){
        	templateFieldLvData.add(data.getStringExtra("templateFieldData"));
        	templateFieldLvAdapter.setDataChanged(templateFieldLvData);
        	templateFieldMapListData.addAll((List<HashMap<String, Object>>) data.getSerializableExtra("fieldData"));
        }
        // The content text is replaced, not appended.
        if(requestCode ==22 && resultCode ==3){
        	strContent = data.getStringExtra("content");
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getRealPath(Uri uri) {
        String fileName = null;
        Uri filePathUri = uri;
        if (uri != null) {
            if (uri.getScheme().toString().compareTo("content") == 0) {
                Cursor cursor = getContentResolver().query(filePathUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    fileName = cursor.getString(column_index);
                    cursor.close();
                }
            } else if (filePathUri.getScheme().compareTo("file") == 0) {
                fileName = filePathUri.toString().replace("file://","");
            }
        }
        return fileName;
    }

	/**
	 * 上传文件
	 */
	private void doUploadAction(String fileType, InputStream inStream, String name) {
		
		// The callback always works on the attachment at requestCount, so only one upload is in
		// flight and attachmentList must not change until the chain ends.
		ServerAdaptor.getInstance(this).uploadFile(fileType, "approval_path", inStream, new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						// The response data is the server path, kept on the attachment for
						// imageList and for later downloads in attachOptionClick.
						String serverImagePath = (String) returnObject.getData();
						AttachmentBean bean = attachmentList.get(requestCount);
						bean.setServerPath(serverImagePath);
						// With three attachments, uploads run for indexes 0, 1 and 2. The success
						// at index 2 equals size - 1, so it builds imageList and saves the form.
						if(requestCount == attachmentList.size()-1){
							//保存上传后的文件集合
							imageList = new ArrayList<HashMap<String,String>>();
							for(int i=0;i<attachmentList.size();i++){
								AttachmentBean sizeBean = attachmentList.get(i);
								HashMap<String,String> map = new HashMap<String, String>();
								map.put("fileExt", sizeBean.getFileType());
								map.put("fileOriginalName", sizeBean.getFileName());
								map.put("fileUrl", sizeBean.getServerPath());
								imageList.add(map);
							}
							saveApprovedFromAction();
						}else{
							// Advance the index and send the next file from its local copy.
							requestCount += 1;
							try {
								AttachmentBean fileBean = attachmentList.get(requestCount);
								File file = new File(fileBean.getAppPath());
								InputStream inStream = new FileInputStream(file);	
								doUploadAction(fileBean.getFileType(), inStream, fileBean.getFileName());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						super.onSuccess(returnObject);
					}

					// A failed upload ends the chain without saving and without a message here;
					// pressing send again restarts from index 0.
					@Override
					public void onError(ActionResponse returnObject) {
						super.onError(returnObject);
					}
				});
	}

	// 选择附件
	OnItemClickListener addAttachItemClick = new OnItemClickListener() {
		// The dialog is dismissed first in every case. Positions follow the type 1 operation list:
		// 0 takes a photo, 1 picks a gallery image, 2 picks a document.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			attachmentOperateDialog.dismiss();
			if (position == 0) {
				// The camera branch needs mounted external storage, because the photo is written
				// into Constants.SAVE_IMAGE_PATH.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The name is the date and time to the second plus ".jpg", so two captures
					// within one second share a name.
					pickPicName = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
			        File photoFile = new File(Constants.SAVE_IMAGE_PATH);
			        if(!photoFile.exists()){
			        	photoFile.mkdirs();
			        }
			        // The folder is created if missing before the camera is told to write there
			        // through EXTRA_OUTPUT. The result is then read back by file name rather than
			        // from the returned intent.
			        File file = new File(photoFile, pickPicName);
			    	m_strPhotoPath = file.getAbsolutePath();
			        Uri uri = Uri.fromFile(file);
			        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        photoIntent.putExtra("orientation", 0);
			        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(photoIntent, TAKE_PICTURE);
				} else {
					Toast.makeText(ApprovalTemplateDetailActivity.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
				}
			} else if (position == 1) {
				Intent tempIntent = new Intent();
				tempIntent.setType("image/*");
				tempIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(tempIntent, GET_PICTURE);
			} else if (position == 2) {
				try {
					Intent tempIntent = new Intent();
					tempIntent.setType("*/*");
					// setType allows anything, while EXTRA_MIME_TYPES narrows the picker to Word,
					// PDF, PowerPoint, Excel and images; onActivityResult still applies its own
					// extension whitelist.
					tempIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "image/*"});
					tempIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(tempIntent, GET_FILE);
				} catch (Exception e) {
					// Shown when starting the picker throws, for example when no app can handle
					// the request.
					Toast.makeText(ApprovalTemplateDetailActivity.this, getString(R.string.stringInstallTools), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Acts on the attachment at attachmentIndex: position 1 removes it and refreshes the grid,
	 * position 0 opens it.
	 */
	OnItemClickListener attachOptionClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//删除附件
			if (position == 1) {
				attachmentList.remove(attachmentIndex);
				fileChooseAdapter.dataNotifyChange(attachmentList);
			} else if (position == 0) {
				//打开附件
				final Intent tempintent = new Intent();
				tempintent.setAction(Intent.ACTION_VIEW);
				// Opens the local copy at appPath when it exists; otherwise downloads from
				// serverPath into appPath, and the listener opens the file after the download
				// succeeds.
				final AttachmentBean bean = attachmentList.get(attachmentIndex);
				final File file = new File(bean.getAppPath());
				AttachmentDownload downloadFile=new AttachmentDownload(ApprovalTemplateDetailActivity.this);
				downloadFile.setFileUrl(bean.getServerPath());
				downloadFile.setFilePath(bean.getAppPath());
				downloadFile.setListener(new ServiceSyncListener() {
					@Override
					public void onSuccess(ActionResponse returnObject) {
						try{
							tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
							startActivity(tempintent);
						}catch (Exception e) {
							MAMessage.ShowMessage(ApprovalTemplateDetailActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
						}
						super.onSuccess(returnObject);
					}

					@Override
					public void onError(ActionResponse returnObject) {
						super.onError(returnObject);
					}
				});
				if(file.exists()){
					try{
						// If no app can view the MIME type from getIntentType, startActivity
						// throws and a message asks the user to install office software.
						tempintent.setDataAndType(Uri.fromFile(file), bean.getIntentType());
						startActivity(tempintent);
					}catch (Exception e) {
						MAMessage.ShowMessage(ApprovalTemplateDetailActivity.this, "提示信息", "文件打开失败，缺少工具软件，请先安装指定办公软件");
					}
				}else{		
					// Runs only when the local file is missing; the folder and MIME type are
					// passed on to the download task.
					downloadFile.execute(Constants.SAVE_IMAGE_PATH,bean.getIntentType());
				}
			}
			// The menu closes after either choice; any other position only closes it.
			attachmentOperateDialog.dismiss();
		}
	};

	OnDateSetListener startDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int month = monthOfYear + 1;
			// 日期格式化 小于10加0
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder().append(year).toString());
			sb.append(month < 10 ? "-0" + month : "-" + month);  //因为Month值是Month实际值-1，所以这里month要+1特殊处理
			sb.append(dayOfMonth < 10 ? "-0" + dayOfMonth : "-" + dayOfMonth);
		}
	};
	
	
	/**
	 * Managed-dialog callback for showDialog. Id 1 builds a date picker, and once a date is set it
	 * shows id 2 with the same bundle for the time, so the date step always comes first. The
	 * bundle must hold "editId", the id of a DT row; a null bundle throws.
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
	      int linearLayoutId =  bundle.getInt("editId");
	      // Finds the row with that id; its child 1 is the EditText that both pickers write into.
	      LinearLayout linearLayout = (LinearLayout) templateFieldLayout.findViewById(linearLayoutId);
	      final EditText edit = (EditText) linearLayout.getChildAt(1);
	      Dialog dialog = null;
	      // Both pickers start from the current date and time.
	      final Calendar iniTime = Calendar.getInstance();//用来装日期的
	      switch (id) {
	      case 1:
	        dialog = new DatePickerDialog(
	          this,
	          new DatePickerDialog.OnDateSetListener() {
	           
	            @Override
	            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	              iniTime.set(year, month, dayOfMonth);
	              SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
	              edit.setText(sdf.format(iniTime.getTime()));
	              // Passing the same bundle makes the time step write into the same field.
	              showDialog(2, bundle);
	            }
	          },
	          iniTime.get(Calendar.YEAR),
	          iniTime.get(Calendar.MONTH),
	          iniTime.get(Calendar.DAY_OF_MONTH));
	        break;
	      case 2:
	        dialog = new TimePickerDialog(
	          this,
	          new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	              String iHourOfDay;
	              // Hours and minutes are zero-padded to two digits: 9 becomes "09", 14 stays
	              // "14".
	              if(hourOfDay < 10){
	                iHourOfDay = "0" + hourOfDay;
	              }else{
	                iHourOfDay = hourOfDay + "";
	              }
	              String s = "";
	              if(minute < 10){
	                s = "0" + minute;
	              }else{
	                s = minute + "";
	              }
	              // After the date step the text is 10 characters, yyyy-MM-dd. Appending " 09:05"
	              // makes 16, the length of yyyy-MM-dd HH:mm, and substring(0,16) keeps exactly
	              // that.
	              edit.setText((edit.getText().toString() + " " + iHourOfDay + ":" + s).substring(0,16));
	            }
	          },
	          iniTime.get(Calendar.HOUR_OF_DAY),
	          iniTime.get(Calendar.MINUTE),
	          true);
	        break;
	      }
	    return dialog;
	  }
}
