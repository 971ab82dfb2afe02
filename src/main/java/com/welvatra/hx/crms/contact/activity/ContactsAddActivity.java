/*
 * Shows a form for one contact that either adds a new record or displays an existing one
 * read-only, and initview chooses the mode from the launching intent's extras. With a non-empty
 * "custom_id" extra the form is in add mode: confirm validates the required fields, fills a new
 * ContactsInfo, saves it through DataService and closes. With no "custom_id" but an "item" extra,
 * the contact's fields are shown and every input is disabled. In that mode confirm only shows a
 * toast.
 */
package com.welvatra.hx.crms.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;
import com.welvatra.hx.crms.contact.db.DataService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ContactsAddActivity extends BaseActivity {
	private static final String TAG = "ContactsAddActivity";
	private RadioButton boy, girl;
	private EditText mobile, telephone, qq, off_position, email, address;
	private EditText user_name, age, content, fax;
	private EditText birthday;
	private RadioGroup radioGroup;
	private String create_user_id = "create_user_id";
	private String create_time = "create_time";
	private String update_user_id = "update_user_id";
	private String update_time = "update_time";
	private String operate_type = "operate_type";
	/**
	 * Keeps this literal text unless initview reads a "custom_id" extra, so an add launched with
	 * no extras at all saves the string "custom_id" as the contact's custom_id.
	 */
	private String custom_id = "custom_id";
	/**
	 * True means confirm saves a new contact; it also stays true when the intent has no extras.
	 */
	private Boolean isAdd = true;
	private View view;

	private DataService service;
	private ContactsInfo contactsInfo;
	/**
	 * Sex code saved on add: "0" for the boy button and "1" for girl. It starts at "0", so an
	 * untouched group saves "0".
	 */
	private String isMen = "0";
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
		setTitleText(getString(R.string.app_name));
		view = getLayoutInflater().inflate(R.layout.customer_add_personal,	null);
		mainView.addView(view, param);
		service = new DataService(this);
		initEditView();
		initview();
	}

	private void initEditView() {
		user_name = (EditText) findViewById(R.id.user_name);
		boy = (RadioButton) findViewById(R.id.boy);
		girl = (RadioButton) findViewById(R.id.girl);
		age = (EditText) findViewById(R.id.age);
		mobile = (EditText) findViewById(R.id.mobile);
		telephone = (EditText) findViewById(R.id.telephone);
		qq = (EditText) findViewById(R.id.qq);
		off_position = (EditText) findViewById(R.id.off_position);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		content = (EditText) findViewById(R.id.content);
		fax = (EditText) findViewById(R.id.fax);
		birthday = (EditText) findViewById(R.id.birthday);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.boy) {
							isMen = "0";
						} else if (checkedId == R.id.girl) {
							isMen = "1";
						}
					}
				});
		// The back button uses the title_leftBtnBack id, which is the id onClick closes on.
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		setTitleRightButton("确定", R.drawable.title_rightbutton_selector, this);
	}

	private void initview() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// A missing or empty custom_id means view mode, whether or not an item is present.
			if (null==bundle.get("custom_id")||"".equals(bundle.get("custom_id"))) {			
				if (null != bundle.get("item")) {
					contactsInfo = (ContactsInfo) bundle.get("item");
					setTitleText("联系人");
					user_name.setText(contactsInfo.getUser_name());
					// Only a "0" sex checks a button here; any other value leaves the checked
					// state as the layout set it.
					if (contactsInfo.getSex().equals("0")) {
						boy.setChecked(true);
					}
					age.setText(contactsInfo.getAge());
					mobile.setText(contactsInfo.getMobile());
					telephone.setText(contactsInfo.getTelephone());
					qq.setText(contactsInfo.getQq());
					off_position.setText(contactsInfo.getOff_position());
					email.setText(contactsInfo.getEmail());
					address.setText(contactsInfo.getAddress());
					content.setText(contactsInfo.getContent());
					fax.setText(contactsInfo.getFax());
					birthday.setText(contactsInfo.getBirthday());
					
					boy.setEnabled(false);
					girl.setEnabled(false);
					user_name.setEnabled(false);
					age.setEnabled(false);
					mobile.setEnabled(false);
					telephone.setEnabled(false);
					qq.setEnabled(false);
					off_position.setEnabled(false);
					email.setEnabled(false);
					address.setEnabled(false);
					content.setEnabled(false);
					fax.setEnabled(false);
					birthday.setEnabled(false);
				}
				// Set even when no item was passed, so confirm then only shows the toast.
				isAdd = false;
			}else{
				setTitleText("添加联系人");
				custom_id = (String) bundle.get("custom_id");
				isAdd = true;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			this.finish();
			break;
		case R.id.title_rightBtn:
			if (isAdd) {
				// A new bean and id are made on every confirm click, even a click that then fails
				// validation.
				contactsInfo = new ContactsInfo();
				// Each new contact gets a dashless UUID as its id, unique across app restarts.
				contactsInfo.setId(UUID.randomUUID().toString().replace("-", ""));
				// Required fields are checked in the order name, position, mobile. The first empty
				// one gets an error marker, and the click returns before super.onClick.
				if (user_name.getText().toString().trim().equals("")) {
					user_name.setError("姓名不能为空");
					return;
				} else if (off_position.getText().toString().trim().equals("")) {
					off_position.setError("职位不能为空");
					return;
				} else if (mobile.getText().toString().trim().equals("")) {
					mobile.setError("手机号码不能为空");
					return;
				}else{
					contactsInfo.setUser_name(user_name.getText().toString().trim());
					contactsInfo.setSex(isMen);
					contactsInfo.setAge(age.getText().toString().trim());
					contactsInfo.setMobile(mobile.getText().toString().trim());
					contactsInfo.setTelephone(telephone.getText().toString().trim());
					contactsInfo.setQq(qq.getText().toString().trim());
					contactsInfo.setOff_position(off_position.getText().toString().trim());
					contactsInfo.setEmail(email.getText().toString().trim());
					contactsInfo.setAddress(address.getText().toString().trim());
					contactsInfo.setContent(content.getText().toString().trim());
					// HH is the 24-hour hour, so a save at 1 PM stamps 13 in the hour. Creation
					// and update share this one timestamp.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentTime = sdf.format(new Date());
					contactsInfo.setCreate_user_id(Constants.userId);// 设置创建者
					contactsInfo.setCreate_time(currentTime);// 创建时间
					contactsInfo.setUpdate_user_id(Constants.userId);
					contactsInfo.setUpdate_time(currentTime);// 设置更新记录时间
					contactsInfo.setOperate_type("I");//操作类型
					contactsInfo.setFax(fax.getText().toString().trim());
					contactsInfo.setBirthday(birthday.getText().toString().trim());
					// Stores the id read from the "custom_id" extra.
					contactsInfo.setCustom_id(custom_id);
					// saveContacts takes a list, so the single contact is wrapped in a one-element
					// list.
					List<ContactsInfo> contactInfoList = new ArrayList<ContactsInfo>();
					contactInfoList.add(contactsInfo);
					service.saveContacts(contactInfoList);	
					// Finishes right after the save call, with no success check.
					this.finish();
				}							
			} else {
				// View mode reaches here, including an item display launched without custom_id.
				Toast.makeText(this, "未获得custom_id", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		super.onClick(v);
	}
}
