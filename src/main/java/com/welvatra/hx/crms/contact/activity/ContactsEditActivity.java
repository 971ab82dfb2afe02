/*
 * Edits one existing contact passed in the "EditContacts" intent extra and writes the changes back
 * through DataService. onCreate binds the views in initView and reads the bean in initData before
 * filling the fields, because the filling needs both. The sex radio group keeps m_strSex current.
 * The confirm listener copies every text field and m_strSex into the same bean, stamps the update
 * time and user, and saves the bean as a one-element list. It then closes the screen whether or
 * not the save succeeded.
 */
package com.welvatra.hx.crms.contact.activity;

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

public class ContactsEditActivity extends BaseActivity
{
	private static final String TAG = "ContactsEditActivity";
	//控件
	private EditText m_nameEditText;
	private EditText m_ageEditText;
	private RadioButton m_boyButton;
	private RadioButton m_girlButton;
	private EditText m_mobileEditText;
	private EditText m_phoneEditText;
	private EditText m_qqEditText;
	private EditText m_positionEditText;
	private EditText m_emailEditText;
	private EditText m_addressEditText;
	private EditText m_contentEditText;
	private EditText m_faxEditText;
	private EditText m_birthdayEditText;
	private RadioGroup m_sexRadioGroup;
	
	//字符串
	private String m_strName = "";
	private String m_strAge = "";
	private String m_strMobile = "";
	private String m_strPhone = "";
	private String m_strQQ = "";
	private String m_strEmail = "";
	private String m_strPosition = "";
	private String m_strAddress = "";
	private String m_strContent = "";
	private String m_strFax = "";
	private String m_strBirthday = "";
	/**
	 * Starts from the contact's own value; the sex group listener changes it. Saved as is on confirm.
	 */
	private String m_strSex = "";
	private String m_strUpdateTime = "";
	private String m_strUpdateUserId = "";
	
	//其他
	private DataService m_contactsDb;
	/**
	 * The same object taken from the intent. Confirm changes it in place, so fields not on the
	 * form, such as create time and operate type, keep their loaded values.
	 */
	private ContactsInfo m_contactBean;//修改联系人实体对象
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
		// Needs the "EditContacts" extra: without it m_contactBean is null and this call throws. A
		// null sex also throws at the equals check.
		m_nameEditText.setText(m_contactBean.getUser_name());
		m_strSex = m_contactBean.getSex();
		if (m_contactBean.getSex().equals("0"))
		{
			// The boy button is checked in the layout, so checking it again fires no listener;
			// m_strSex already holds the bean's value.
			m_boyButton.setChecked(true);
			m_girlButton.setChecked(false);
		}
		else
		{
			m_boyButton.setChecked(false);
			// Any sex other than "0" lands here and shows as girl.
			m_girlButton.setChecked(true);
		}
		m_ageEditText.setText(m_contactBean.getAge());
		m_mobileEditText.setText(m_contactBean.getMobile());
		m_phoneEditText.setText(m_contactBean.getTelephone());
		m_qqEditText.setText(m_contactBean.getQq());
		m_positionEditText.setText(m_contactBean.getOff_position());
		m_emailEditText.setText(m_contactBean.getEmail());
		m_addressEditText.setText(m_contactBean.getAddress());
		m_faxEditText.setText(m_contactBean.getFax());
		m_contentEditText.setText(m_contactBean.getContent());
		m_birthdayEditText.setText(m_contactBean.getBirthday());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void initView()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
		// The edit layout goes into mainView, inherited from BaseActivity, and every view is
		// looked up inside it.
		view = getLayoutInflater().inflate(R.layout.activity_contacs_edit_layout, null);
		mainView.addView(view,params);
		
		m_nameEditText = (EditText) view.findViewById(R.id.editTextContactsName);
		
		m_sexRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupContactsSex);
		m_boyButton = (RadioButton) view.findViewById(R.id.radioButtonBoy);
		m_girlButton = (RadioButton) view.findViewById(R.id.radioButtonGirl);
		
		m_ageEditText = (EditText) view.findViewById(R.id.editTextContactsAge);
		m_mobileEditText = (EditText) view.findViewById(R.id.editTextContactsMobile);
		m_phoneEditText = (EditText) view.findViewById(R.id.editTextContactsPhone);
		m_qqEditText = (EditText) view.findViewById(R.id.editTextContactsQQ);
		m_positionEditText = (EditText) view.findViewById(R.id.editTextContactsPosition);
		m_emailEditText = (EditText) view.findViewById(R.id.editTextContactsEmail);
		m_addressEditText = (EditText) view.findViewById(R.id.editTextContactsAddress);
		m_contentEditText = (EditText) view.findViewById(R.id.editTextContactsContent);
		m_faxEditText = (EditText) view.findViewById(R.id.editTextContactsFax);
		m_birthdayEditText = (EditText) view.findViewById(R.id.editTextContactsBirthday);
		
		this.setTitleText("编辑联系人");
		// These title buttons get their own listeners rather than this activity as listener.
		this.setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, 
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						//返回上一页
						ContactsEditActivity.this.finish();
					}
				});
		this.setTitleRightButton("确定", R.drawable.title_rightbutton_selector, 
				ensureClickListener);
		
		m_sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group,int checkedId)
			{
				// Reads the boy button rather than checkedId: any change that leaves boy unchecked
				// stores "1".
				if (m_boyButton.isChecked())
				{
					m_strSex = "0";
				}
				else
					m_strSex = "1";
			}
		});
	}
	
	private void initData()
	{
		//传进来的bean
		m_contactBean = (ContactsInfo)getIntent().getSerializableExtra("EditContacts");
		// Built from the application context rather than from the activity.
		m_contactsDb = new DataService(getApplicationContext());
	}
	
	/**
	 * Saves without validation or trimming, so an empty name or text with surrounding spaces goes
	 * to the database as typed.
	 */
	private View.OnClickListener ensureClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			//保存
			m_strName = m_nameEditText.getText().toString();
			m_strAge = m_ageEditText.getText().toString();
			m_strMobile = m_mobileEditText.getText().toString();
			m_strPhone = m_phoneEditText.getText().toString();
			m_strQQ = m_qqEditText.getText().toString();
			m_strPosition = m_positionEditText.getText().toString();
			m_strEmail = m_emailEditText.getText().toString();
			m_strAddress = m_addressEditText.getText().toString();
			m_strFax = m_faxEditText.getText().toString();
			m_strBirthday = m_birthdayEditText.getText().toString();
			m_strContent = m_contentEditText.getText().toString();
			
			m_contactBean.setUser_name(m_strName);
			m_contactBean.setAge(m_strAge);
			m_contactBean.setSex(m_strSex);
			m_contactBean.setMobile(m_strMobile);
			m_contactBean.setTelephone(m_strPhone);
			m_contactBean.setQq(m_strQQ);
			m_contactBean.setOff_position(m_strPosition);
			m_contactBean.setEmail(m_strEmail);
			m_contactBean.setAddress(m_strAddress);
			m_contactBean.setFax(m_strFax);
			m_contactBean.setBirthday(m_strBirthday);
			m_contactBean.setContent(m_strContent);
			// hh is the 12-hour hour with no AM/PM marker, so saves at 01:05 and 13:05 both stamp
			// 01:05.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			m_strUpdateTime = simpleDateFormat.format(new Date());
			m_contactBean.setUpdate_time(m_strUpdateTime);
			m_strUpdateUserId = Constants.userId;
			m_contactBean.setUpdate_user_id(m_strUpdateUserId);

			List<ContactsInfo> contactList = new ArrayList<ContactsInfo>();
			contactList.add(m_contactBean);
			
			//修改联系人db
			boolean bIsSuccess = m_contactsDb.updateContactRecords(contactList);
			
			//修改联系人是否成功
			if (bIsSuccess)
			{
				// Each branch shows its own toast and then finishes, so a failed edit also leaves
				// the screen.
				Toast.makeText(ContactsEditActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
				
				//返回上一页
				finish();
			}
			else
			{
				Toast.makeText(ContactsEditActivity.this, "编辑失败", Toast.LENGTH_LONG).show();
				
				//返回上一页
				finish();
			}
		}
	}; 
}
