/*
 * Creates a visit plan. The user picks a customer and a visit purpose from lists loaded at
 * start-up, then chooses start and end dates, each followed by a time dialog, and submits. On
 * submit the choices are validated and the plan is written to the local visit table. A sync
 * request is then built from contacts and visits selected by timestamps saved in preferences, plus
 * the ids of every loaded customer, and posted as JSON. On success the returned customers,
 * contacts and visits are merged, the listed customers are deleted, both timestamps are advanced
 * and a one-shot reminder alarm is set. m_bIsAdd blocks repeated submits; the static helpers
 * compute the next alarm time for fixed, weekly or monthly modes.
 */
package com.welvatra.hx.crms.visit.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.bean.req.Contact;
import com.welvatra.hx.crms.customer.bean.req.UpdateRecordReq;
import com.welvatra.hx.crms.customer.bean.req.UpdateRecordReqJson;
import com.welvatra.hx.crms.customer.bean.req.Visits;
import com.welvatra.hx.crms.customer.bean.rsp.UpdateRecordsRsp;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.crms.customer.view.PopMenu;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.bean.VisitTargetBean;
import com.welvatra.hx.crms.visit.broadcast.VisitRemindReceiver;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mainView, contactsPreferences, visitPreferences, showNotification and the title-bar setters are
 * not declared here, so they come from BaseActivity.
 */
public class AddVisitActivity extends BaseActivity {

	/**
	 * Root of the inflated activity_add_visit layout; all widgets below are looked up inside it
	 * rather than in the activity's own content view.
	 */
	private View view;
	private EditText m_customerEditText;
	private EditText m_visitContentEditText;
	private Button m_customerButton;
	private ImageButton m_startDateImageButton;
	private ImageButton m_endDateImageButton;
	private EditText m_startDateEditText;
	private EditText m_endDateEditText;
	private EditText m_visitTargetEditText;
	private Button m_targetButton;

	/**
	 * Filled from the content field only at submit time, just before the plan bean is built.
	 */
	private String m_strVisitContent = "";
	/**
	 * Holds "yyyy-MM-dd" after the date dialog and "yyyy-MM-dd HH:mm" once the time dialog appends
	 * a time; the string comparisons in submit and the alarm-time split rely on this zero-padded
	 * shape.
	 */
	private String m_strStartDate = "";
	private String m_strEndDate = "";

	/**
	 * Parallel to m_customerList: entry i is the user name of customer i, so a list index from a
	 * dialog can be used on both arrays.
	 */
	private String[] m_customers = new String[] {};
	/**
	 * Parallel to m_targetList in the same way, holding each purpose's type name.
	 */
	private String[] m_targets = new String[] {};
	/**
	 * Empty until a customer is chosen; submit refuses to continue while it is null or empty.
	 */
	private String m_strCustomerId = "";
	/**
	 * Id of the chosen visit purpose; submit rejects an empty value the same way as the customer
	 * id.
	 */
	private String m_strVisitTargetId = "";
	private String m_strVisitCustom = "";
	private String m_strVisitTarget = "";

	/**
	 * Assigned in initData to the same list object held in Constants.targetList, so both names
	 * refer to one list.
	 */
	private List<VisitTargetBean> m_targetList = new ArrayList<VisitTargetBean>();
	private List<CustomerBean> m_customerList = new ArrayList<CustomerBean>();

	private PopMenu m_customerPopMenu;
	private PopMenu m_targetPopMenu;

	private DataService contactService;
	private VisitDb visitDb;
	private CustomerDb customerDb;

	private static final String TAG = "AddVisitActivity";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; date dialogs 1 and 2 each
	 * chain to time dialog 3 or 4.
	 */
	private static final int START_DATE_CALENDAR = 1;
	private static final int END_DATE_CALENDAR = 2;
	private static final int START_TIME_CALENDAR = 3;
	private static final int END_TIME_CALENDAR = 4;

	// 日期提醒模式
	/** 固定日期模式 */
	private static final int DATE_MODE_FIX = 1;
	/** 按周循环模式 */
	private static final int DATE_MODE_WEEK = 2;
	/** 按月循环模式 */
	private static final int DATE_MODE_MONTH = 3;
	/**
	 * Set before validation so a second tap while a submit is in progress is only logged; cleared
	 * when validation fails, when the server reports an error and when parsing the response
	 * throws.
	 */
	private boolean m_bIsAdd = false; // 是否已提交添加请求
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView and initData must run before the pop menus are built, because addItems reads
		// m_customers and m_targets, which hold empty arrays until initData fills them.
		super.onCreate(savedInstanceState);
		initView();
		initData();

		/* 客户弹出窗口 */
		m_customerPopMenu = new PopMenu(this);
		m_customerPopMenu.addItems(m_customers);
		m_customerPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			public void onItemClick(int index) {
				// 选择指定的客户
				m_customerEditText.setText(m_customers[index]);
				// The index maps to m_customerList because m_customers was built from that list in
				// the same order.
				m_strCustomerId = m_customerList.get(index).getId();
			}
		});

		/* 目的弹出窗口 */
		m_targetPopMenu = new PopMenu(this);
		m_targetPopMenu.addItems(m_targets);
		m_targetPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			public void onItemClick(int index) {
				// Same parallel-array lookup as for customers, using the purposes list.
				m_visitTargetEditText.setText(m_targets[index]);
				// 将拜访目的对应的默认值指定给业务表结构
				m_strVisitTargetId = m_targetList.get(index).getId();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Inflates the layout into the base activity's mainView, binds every widget, wires the click
	 * listeners and sets up the title bar with back and submit buttons.
	 */
	private void initView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		view = getLayoutInflater().inflate(R.layout.activity_add_visit, null);
		// Added with fill-parent params so the form occupies the base activity's whole content
		// area.
		mainView.addView(view, params);

		m_customerEditText = (EditText) view
				.findViewById(R.id.editTextVisitCustomer);
		m_visitContentEditText = (EditText) view
				.findViewById(R.id.editTextVisitContent);
		m_customerButton = (Button) view.findViewById(R.id.buttonVisitCustomer);
		m_startDateEditText = (EditText) view
				.findViewById(R.id.editTextVisitStartDate);
		m_endDateEditText = (EditText) view
				.findViewById(R.id.editTextVisitEndDate);
		m_visitTargetEditText = (EditText) view
				.findViewById(R.id.editTextVisitTarget);
		m_targetButton = (Button) view.findViewById(R.id.buttonVisitTarget);
		m_startDateImageButton = (ImageButton) view
				.findViewById(R.id.imageVisitStartDate);
		m_endDateImageButton = (ImageButton) view
				.findViewById(R.id.imageVisitEndDate);

		m_startDateImageButton.setOnClickListener(startDateClickListener);
		m_endDateImageButton.setOnClickListener(endDateClickListener);
		m_customerButton.setOnClickListener(customerClickListener);
		m_targetButton.setOnClickListener(targetClickListener);

		// 设置标题信息
		setTitleText("新增计划");
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		
		
			// The right title button is the only trigger for submitClickListener.
			setTitleRightButton("提交", R.drawable.title_rightbutton_selector,
					submitClickListener);
		
	}

	/**
	 * 初始化服务
	 */
	private void initData() {
		// All three data services are built on the application context, so they do not hold a
		// reference to this activity.
		contactService = new DataService(getApplicationContext()); // 联系人数据库服务
		visitDb = new VisitDb(getApplicationContext()); // 拜访数据库服务
		customerDb = new CustomerDb(getApplicationContext());// 客户服务

		// 获取客户信息
	
		m_customerList = customerDb.queryAllCustomer();
		// 将拜访客户的默认集合初始化
		m_customers = new String[m_customerList.size()];
		// Builds the display names in list order, keeping the index correspondence the selection
		// handlers rely on.
		for (int i = 0; i < m_customerList.size(); i++) {
			m_customers[i] = m_customerList.get(i).getUserName();
		}

		// 从Constants中获取拜访目的数据
		m_targetList = Constants.targetList;
		// Same name-array construction for purposes, using getTypeName of each entry.
		m_targets = new String[m_targetList.size()];
		for (int i = 0; i < m_targetList.size(); i++) {
			m_targets[i] = m_targetList.get(i).getTypeName();
		}
	}

	/**
	 * 同步客户、联系人和拜访记录的请求信息
	 */
	private void requestVisitRecord() {
		// 构造拜访计划的请求对象
		// 联系人原有数据查询
		List<ContactsInfo> contactList = null;
		// Contacts are selected by the timestamp stored under "update_time" in the contacts
		// preferences; when none has been stored, the string "0" is passed instead.
		contactList = contactService
				.getContactsInfoByUpdateTime(contactsPreferences.getString(
						"update_time", "0"));

		Log.i(TAG,
				"查询联系人记录的时间戳为："
						+ contactsPreferences.getString("update_time", "0"));
		List<com.welvatra.hx.crms.customer.bean.req.Contact> contactReqList = new ArrayList<com.welvatra.hx.crms.customer.bean.req.Contact>();
		// Copies each local contact field by field into the request's Contact bean; the loop
		// assumes the query returned a list, not null.
		for (int i = 0; i < contactList.size(); i++) {
			ContactsInfo contactInfo = contactList.get(i);
			com.welvatra.hx.crms.customer.bean.req.Contact bean = new com.welvatra.hx.crms.customer.bean.req.Contact();
			bean.setAddress(contactInfo.getAddress());
			bean.setBirthday(contactInfo.getBirthday());
			bean.setContent(contactInfo.getContent());
			bean.setCreateTime(contactInfo.getCreate_time());
			bean.setCreateUserID(contactInfo.getCreate_user_id());
			bean.setCustomId(contactInfo.getCustom_id());
			bean.setEmail(contactInfo.getEmail());
			bean.setFax(contactInfo.getFax());
			bean.setMobile(contactInfo.getMobile());
			bean.setOffPosition(contactInfo.getOff_position());
			bean.setOperateType(contactInfo.getOperate_type());
			bean.setQq(contactInfo.getQq());
			bean.setSex(contactInfo.getSex());
			bean.setTelephone(contactInfo.getTelephone());
			bean.setUpdateTime(contactInfo.getUpdate_time());
			bean.setUserName(contactInfo.getUser_name());

			contactReqList.add(bean);
		}
		// 拜访记录数据查询
		List<VisitInfoBean> visitList = null;
		// Visits are selected with the visit preferences' own "update_time", kept separately from
		// the contacts timestamp.
		visitList = visitDb.queryByUpdateTime(visitPreferences.getString(
				"update_time", "0"));

		Log.i(TAG,
				"查询拜访记录的时间戳为："
						+ visitPreferences.getString("update_time", "0"));
		List<com.welvatra.hx.crms.customer.bean.req.Visits> visitsReqList = new ArrayList<com.welvatra.hx.crms.customer.bean.req.Visits>();
		for (int i = 0; i < visitList.size(); i++) {
			VisitInfoBean bean = visitList.get(i);
			com.welvatra.hx.crms.customer.bean.req.Visits visits = new com.welvatra.hx.crms.customer.bean.req.Visits();
			visits.setCreateUserId(bean.getCreateUserId());
			visits.setCreateTime(bean.getCreate_time());
			visits.setCustomId(bean.getCustom_id());
			visits.setTelephone(bean.getTelephone());
			visits.setOperateType(bean.getOperateType());
			visits.setContent(bean.getContent());
			visits.setUpdateTime(bean.getUpdate_time());
			visits.setVisitStatus(bean.getVisitStatus());
			visits.setVisitContent(bean.getVisitContent());
			// The local start and end dates become the request's begin and end times, and the
			// purpose id becomes visitPurposeTypeId.
			visits.setBeginTime(bean.getStartDate());
			visits.setEndTime(bean.getEndDate());
			visits.setVisitPurposeTypeId(bean.getVisitTargetId());
			visits.setSignInTime(bean.getSignInTime());
			visits.setSignInAddress(bean.getSignInAddress());
			visits.setSignOutTime(bean.getSignOutTime());
			visits.setSignOutAddress(bean.getSignOutAddress());

			visitsReqList.add(visits);

		}
		UpdateRecordReq recordReq = new UpdateRecordReq();
		recordReq.setUserId(Constants.userId);

		// 获取当前用户的客户信息
		StringBuilder sb = new StringBuilder("");
		// Builds a comma-joined list of all loaded customer ids, e.g. ids a and b give "a,b,"
		// before trimming.
		for (int i = 0; i < m_customerList.size(); i++) {

			CustomerBean bean = m_customerList.get(i);
			sb.append(bean.getId() + ",");

		}
		// sb is never null here; an empty builder means no customers, and the server then receives
		// an empty ownCustoms string.
		if (sb != null && sb.toString().length() != 0) {
			// Drops the trailing comma, so "a,b," becomes "a,b".
			recordReq.setOwnCustoms(sb.toString().substring(0,
					sb.toString().length() - 1));
		} else {
			recordReq.setOwnCustoms("");
		}
		recordReq.setContacts(contactReqList);
		recordReq.setVisits(visitsReqList);

		UpdateRecordReqJson reqJson = new UpdateRecordReqJson();

		// Action name is the Constants.UrlHead prefix followed by the updateRecords action of the
		// client custom action.
		reqJson.setActionName(Constants.UrlHead
				+ "client.action.CustomAction$updateRecords");
		reqJson.setParameters(recordReq);

		Gson gson = new Gson();
		// The whole envelope, including the nested contact and visit lists, is serialized to one
		// JSON string for the post.
		String strReqAppInfo = gson.toJson(reqJson);

		// 发送请求
		doActionRequest(strReqAppInfo);
	}

	/**
	 * 指定action的发送
	 * 
	 * @param reqJson
	 */
	private void doActionRequest(String reqJson) {

		// The result is delivered through the listener callbacks; if doPostAction throws
		// MAdaptorException, the trace is printed and m_bIsAdd is left as it was.
		try {
			ServerAdaptor.getInstance(this).doPostAction(reqJson,
					new ServiceSyncListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);

							// Everything from parsing the response through scheduling the alarm
							// sits in one try, so a JSONException skips the timestamp updates, the
							// alarm and finish, and only clears the submit flag.
							try {
								// 进行相关数据的处理操作
								JSONObject resData = (JSONObject) returnObject
										.getData();
								Gson gson = new Gson();

								// 更新完成之后完成数据库的相关变化
								// 根据响应信息处理联系人表和拜访记录表的相关信息
								// addCustoms:(新增客户联系人拜访记录集合，包含了客户、联系人方式和拜访记录)
								// delCustoms:(删除的客户的ID值)

								if (resData.has("addCustoms")) {
									// A TypeToken is needed because a plain class literal cannot
									// carry the generic element type of the list.
									List<UpdateRecordsRsp> rspList = gson
											.fromJson(
													resData.get("addCustoms")
															.toString(),
													new TypeToken<List<UpdateRecordsRsp>>() {
													}.getType());
									// Each returned record describes one customer together with
									// its contacts and visits; all three are written before the
									// next record is handled.
									for (int i = 0; i < rspList.size(); i++) {
										List<CustomerBean> customRspList = new ArrayList<CustomerBean>();
										UpdateRecordsRsp recordRsp = rspList
												.get(i);

										CustomerBean customBean = new CustomerBean();
										customBean.setId(recordRsp.getId());
										customBean.setUserName(recordRsp
												.getUserName());
										customBean.setTelophone(recordRsp
												.getTelephone());
										customBean.setMobile(recordRsp
												.getMobile());
										customBean.setType(recordRsp
												.getCustomType());
										customBean.setCreateTime(recordRsp
												.getCreateTime());
										customBean.setCreateUserId(recordRsp
												.getCreateUserId());
										customRspList.add(customBean);
										// The customer is saved as a one-element list for each
										// record rather than batched across records.
										customerDb.saveCustomer(customRspList);

										// 处理联系人消息
										List<Contact> contactList = recordRsp
												.getContacts();
										List<ContactsInfo> dataBaseContactList = new ArrayList<ContactsInfo>();
										// Maps each returned request-side Contact back onto the
										// local ContactsInfo column names.
										for (int j = 0; j < contactList.size(); j++) {
											Contact contactBean = contactList
													.get(j);
											ContactsInfo bean = new ContactsInfo();
											bean.setUser_name(contactBean
													.getUserName());
											bean.setTelephone(contactBean
													.getTelephone());
											bean.setUpdate_time(contactBean
													.getUpdateTime());
											bean.setOperate_type(contactBean
													.getOperateType());
											bean.setMobile(contactBean
													.getMobile());
											bean.setSex(contactBean.getSex());
											bean.setQq(contactBean.getQq());
											bean.setOff_position(contactBean
													.getOffPosition());
											bean.setEmail(contactBean
													.getEmail());
											bean.setAddress(contactBean
													.getAddress());
											bean.setContent(contactBean
													.getContent());
											bean.setFax(contactBean.getFax());
											bean.setBirthday(contactBean
													.getBirthday());
											bean.setCustom_id(contactBean
													.getCustomId());
											bean.setCreate_user_id(contactBean
													.getCreateUserID());
											bean.setCreate_time(contactBean
													.getCreateTime());

											dataBaseContactList.add(bean);
										}
										contactService
												.saveContacts(dataBaseContactList);

										// 处理拜访记录的相关操作

										List<Visits> visitList = recordRsp
												.getVisits();
										List<VisitInfoBean> dbVisitList = new ArrayList<VisitInfoBean>();
										for (int k = 0; k < visitList.size(); k++) {
											Visits visit = visitList.get(k);
											VisitInfoBean bean = new VisitInfoBean();
											bean.setCreateUserId(visit
													.getCreateUserId());
											bean.setCreate_time(visit
													.getCreateTime());
											bean.setCustom_id(visit
													.getCustomId());
											bean.setOperateType(visit
													.getOperateType());
											bean.setContent(visit
													.getContent());
											// Visit state is always stored as "0" for server
											// records, while visitStatus keeps the server's value.
											bean.setVisitState("0");
											bean.setVisitStatus(visit
													.getVisitStatus());
											bean.setVisitContent(visit
													.getVisitContent());
											bean.setStartDate(visit
													.getBeginTime());
											bean.setEndDate(visit.getEndTime());
											bean.setVisitTargetId(visit
													.getVisitPurposeTypeId());
											bean.setSignInAddress(visit
													.getSignInAddress());
											bean.setSignOutAddress(visit
													.getSignOutAddress());
											bean.setSignInTime(visit
													.getSignInTime());
											bean.setSignOutTime(visit
													.getSignOutTime());
											dbVisitList.add(bean);
										}
										// The visits of one customer are inserted in a single
										// call.
										visitDb.insertCustomsInfo(dbVisitList);
									}
								}
								// delCustoms arrives as comma-joined ids; for example "5,9" runs
								// the loop twice, each time deleting the customer, its contacts
								// and its visits.
								if (resData.has("delCustoms")) {
									String[] strDelId = resData
											.get("delCustoms").toString()
											.split(",");
									for (int i = 0; i < strDelId.length; i++) {
										Log.i(TAG,
												"获取到的删除指定客户的Id值为："
														+ strDelId[i]);
										customerDb
												.deleteCustomerById(strDelId[i]);
										customerDb
												.deleteContactById(strDelId[i]);
										customerDb
												.deleteVisitById(strDelId[i]);
									}
								}

								// 更新联系人的更新时间
								String strContactStamp = contactService
										.getMenuUpdateTime();
								// The new stamps are read from the databases after the merge, so
								// the next sync selects from the merged state onward.
								SharedPreferences.Editor contactEditor = contactsPreferences
										.edit();
								contactEditor.putString("update_time",
										strContactStamp);
								contactEditor.commit();

								// 更新拜访记录的更新时间
								String strVisitStamp = visitDb
										.getMenuUpdateTime();

								SharedPreferences.Editor visitEditor = visitPreferences.edit();
								visitEditor.putString("update_time",
										strVisitStamp);
								visitEditor.commit();
								// 获取最新的客户信息
								m_customerList = customerDb.queryAllCustomer();

								// Success is reported as a notification because the activity
								// closes right after.
								showNotification(
										R.drawable.icon_notification_success_bar,
										"新建拜访计划成功", "新建拜访计划成功", "");
								
								// 拜访计划的提醒处理
								Intent intent = new Intent(AddVisitActivity.this, VisitRemindReceiver.class);
								// The receiver is addressed by class, and this action string is
								// set on the intent it receives.
								intent.setAction("VisitRemaind");
								// A request code taken from the current time keeps each plan's
								// PendingIntent distinct from the earlier ones.
								PendingIntent sender = PendingIntent.getBroadcast(
										AddVisitActivity.this, (int) System.currentTimeMillis(), intent, 0); 
								// Because the request code differs per plan, each set() registers
								// its own alarm and leaves the previously registered ones in place.
								AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
								// 在起始日期注册一次性触发器
								String strAlarmTime = m_strStartDate.contains(" ") ? m_strStartDate
										.substring(m_strStartDate.indexOf(' ') + 1) : "10:14";
								// The time part is the text after the first space in
								// m_strStartDate, e.g. "08:30", with a fixed fallback when no time
								// was chosen. In fixed mode the date pattern parses the leading
								// date and ignores the rest. A result of 0 means the moment is not
								// in the future, and then no alarm is set.
								long lAlarmTime = getNextAlarmTime(DATE_MODE_FIX, m_strStartDate, strAlarmTime);
								if (lAlarmTime > 0L) {
									alarm.set(AlarmManager.RTC_WAKEUP, lAlarmTime, sender);
								}

								// Closing only after the merge and alarm keeps the listener's
								// references to this activity valid until the work is done.
								finish();

							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "新增客户异常：" + e.getMessage());
								// Clears the flag so the user can submit again after a failed
								// parse.
								m_bIsAdd = false;
							}

						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);

							// Code 1 gets its own message; every other error code shows the
							// generic failure toast.
							int code = returnObject.getCode();
							if (1 == code) {
								Toast.makeText(AddVisitActivity.this, "客户已存在",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AddVisitActivity.this, "添加失败",
										Toast.LENGTH_SHORT).show();
							}
							// Allows another submit attempt after a server error.
							m_bIsAdd = false;
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
		}
	}

	/* 客户选择 */
	private View.OnClickListener customerClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// With no customers loaded, a toast is shown instead of an empty dialog.
			if (m_customers.length == 0) {
				Toast.makeText(AddVisitActivity.this, "当前没有客户",
						Toast.LENGTH_LONG).show();
			} else {
				/** 系统选择窗口 */
				new AlertDialog.Builder(AddVisitActivity.this)
						.setTitle("我的客户")
						.setItems(m_customers,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										m_customerEditText
												.setText(m_customers[which]);
										// which is the tapped row and indexes the parallel
										// customer list.
										m_strCustomerId = m_customerList.get(
												which).getId();
									}
								}).show();
			}
		}

	};

	/* 目的选择 */
	private View.OnClickListener targetClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Mirrors the customer picker for visit purposes, including the empty-list toast.
			if (m_targets.length == 0) {
				Toast.makeText(AddVisitActivity.this, "当前没有拜访目的 ",
						Toast.LENGTH_LONG).show();
			} else {
				/** 系统选择窗口 */
				new AlertDialog.Builder(AddVisitActivity.this)
						.setTitle("拜访目的")
						.setItems(m_targets,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										m_visitTargetEditText
												.setText(m_targets[which]);
										// 将拜访目的对应的默认值指定给业务表结构
										m_strVisitTargetId = m_targetList.get(
												which).getId();

									}
								}).show();
			}
		}

	};

	/* 添加拜访 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			
			try {
				
				// Only the first tap proceeds; the flag stays set while the checks and the request
				// run.
				if(!m_bIsAdd)
				{
					m_bIsAdd = true;     // 标志已提交
					// Checks run in a fixed order (customer, purpose, start, end), and only the
					// first failing one is reported.
					if (m_strCustomerId == null || "".equals(m_strCustomerId)) {

						Toast.makeText(AddVisitActivity.this, "未选择客户",
								Toast.LENGTH_LONG).show();
						m_bIsAdd = false;
					} else if (m_strVisitTargetId == null
							|| "".equals(m_strVisitTargetId)) {
						Toast.makeText(AddVisitActivity.this, "未选择拜访目的",
								Toast.LENGTH_LONG).show();
						m_bIsAdd = false;
					} else if (m_strStartDate == null || "".equals(m_strStartDate)) {
						Toast.makeText(AddVisitActivity.this, "起始时间不能为空",
								Toast.LENGTH_LONG).show();
						m_bIsAdd = false;
					} else if (m_strEndDate == null || "".equals(m_strEndDate)) {
						Toast.makeText(AddVisitActivity.this, "结束时间不能为空",
								Toast.LENGTH_LONG).show();
						m_bIsAdd = false;
					} else {
						// The dates are compared as strings, which works because both use
						// zero-padded year-month-day. A start on today's date with a time appended
						// begins with today's string and is longer, so compareTo is positive and
						// it passes.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String strCurrentDate = sdf.format(new Date());
						if(m_strStartDate.compareTo(strCurrentDate) < 0)
						{
							Toast.makeText(AddVisitActivity.this, "起始时间不能小于当前日期",
									Toast.LENGTH_LONG).show();
							m_bIsAdd = false;
						}
						else if(m_strEndDate.compareTo(m_strStartDate)<0)
						{
							Toast.makeText(AddVisitActivity.this, "结束时间不能小于起始时间",
									Toast.LENGTH_LONG).show();
							m_bIsAdd = false;
						}
						else{
							
							// 从界面获取相关信息
							m_strVisitContent = m_visitContentEditText.getText()
									.toString();
							// The displayed customer and purpose names are stored with the plan
							// alongside their ids.
							m_strVisitCustom = m_customerEditText.getText().toString();
							m_strVisitTarget = m_visitTargetEditText.getText()
									.toString();
							
							// 保存拜访记录的相关信息

							VisitInfoBean visitInfoBean = new VisitInfoBean();
							List<VisitInfoBean> visitInfoList = new ArrayList<VisitInfoBean>();

							// Create and update times share one stamp taken at submit time.
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String strCurrentTime = simpleDateFormat
									.format(new Date());
							visitInfoBean.setCustom_id(m_strCustomerId);
							visitInfoBean.setCreateUserId(Constants.userId);
							visitInfoBean.setCreate_time(strCurrentTime);
							visitInfoBean.setUpdate_time(strCurrentTime);
							visitInfoBean.setContent(m_strVisitContent);
							visitInfoBean.setStartDate(m_strStartDate);
							visitInfoBean.setEndDate(m_strEndDate);
							// New plans start with both visit state and visit status set to "0".
							visitInfoBean.setVisitState("0");
							visitInfoBean.setVisitStatus("0");
							visitInfoBean.setVisitTargetId(m_strVisitTargetId); // 拜访ID为字符串
							visitInfoBean.setVisitCustom(m_strVisitCustom);
							visitInfoBean.setVisitTarget(m_strVisitTarget);

							visitInfoList.add(visitInfoBean);
							// The plan is written locally before the sync request is built, so the
							// visit query that follows reads from a table that already contains
							// it.
							visitDb.insertCustomsInfo(visitInfoList);
							// 同步到服务器，成功后注册拜访提醒
							requestVisitRecord();

							// 关闭页面
								finish();
								// The activity finishes right after the request is sent; the
								// server result is handled later in the listener callbacks.
								Toast.makeText(AddVisitActivity.this, "新增计划成功", Toast.LENGTH_SHORT).show();

						}
					}

				}
				else{
					Log.i(TAG, "当前已提交防止重复提交");
				}
									
			} catch (Exception e) {
				// Any unexpected exception during submit shows a failure toast and closes the
				// screen.
				Toast.makeText(AddVisitActivity.this, "新增失败", Toast.LENGTH_SHORT)
						.show();
				finish();
				
			}

			

		}

	};

	/**
	 * 开始日期点击处理事件方法
	 */
	private View.OnClickListener startDateClickListener = new View.OnClickListener() {

		// showDialog routes to onCreateDialog with this id; Android's managed dialogs create each
		// id's dialog once and then reuse it.
		public void onClick(View v) {
			// 弹出时间控件，选择时间
			showDialog(START_DATE_CALENDAR);
		}
	};

	/**
	 * 结束日期点击处理方法
	 */
	private View.OnClickListener endDateClickListener = new View.OnClickListener() {

		// Same path as the start date, using the end-date dialog id.
		public void onClick(View v) {

			// 弹出时间控件，选择时间
			showDialog(END_DATE_CALENDAR);

		}
	};

	/**
	 * 开始日期设置监听器
	 */
	DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// monthOfYear is 0-based, so it is incremented first. Month and day are zero-padded, e.g.
		// month index 2 and day 7 give the suffix "-03-07".
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// 根据值设置开始时间
			int iMonth = monthOfYear + 1;
			// 开始时间
			if (iMonth < 10) {
				m_strStartDate = year + "-0" + iMonth;
				if (dayOfMonth < 10) {
					m_strStartDate += ("-0" + dayOfMonth);
				} else {
					m_strStartDate += ("-" + dayOfMonth);
				}
			} else {
				m_strStartDate = year + "-" + iMonth;
				if (dayOfMonth < 10) {
					m_strStartDate += ("-0" + dayOfMonth);
				} else {
					m_strStartDate += ("-" + dayOfMonth);
				}
			}

			// 将获取到的数据赋值到控件中
			m_startDateEditText.setText(m_strStartDate);

			// 弹出起始开始的时间设置的选择界面
			showDialog(START_TIME_CALENDAR);

		}
	};

	/**
	 * 结束时间设置处理方法
	 */
	DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Same formatting as the start date; it writes m_strEndDate and then opens the end-time
		// dialog.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// 根据值设置结束时间
			int iMonth = monthOfYear + 1;
			// 结束时间
			if (iMonth < 10) {
				m_strEndDate = year + "-0" + iMonth;
				if (dayOfMonth < 10) {
					m_strEndDate += ("-0" + dayOfMonth);
				} else {
					m_strEndDate += ("-" + dayOfMonth);
				}
			} else {
				m_strEndDate = year + "-" + iMonth;
				if (dayOfMonth < 10) {
					m_strEndDate += ("-0" + dayOfMonth);
				} else {
					m_strEndDate += ("-" + dayOfMonth);
				}
			}
			// 将获取到的数据赋值到控件中
			m_endDateEditText.setText(m_strEndDate);

			// 继续弹出结束这个时间的时间设置
			showDialog(END_TIME_CALENDAR);

		}
	};

	/**
	 * 创建日期和时间选择对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// 获取当前的系统年月日信息
		long lStartDate = System.currentTimeMillis();

		// The end date defaults to exactly one day after now (86,400,000 ms), which can fall in
		// the next month or year.
		long lEndDate = lStartDate + 24 * 3600 * 1000;

		// Both calendars are filled from the time at which each dialog is first created.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lStartDate);

		int startYear = c.get(Calendar.YEAR);
		int startMonth = c.get(Calendar.MONTH);
		int startDay = c.get(Calendar.DAY_OF_MONTH);
		int startHour = c.get(Calendar.HOUR_OF_DAY);
		int startMinute = c.get(Calendar.MINUTE);

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(lEndDate);
		int endYear = endCalendar.get(Calendar.YEAR);
		int endMonth = endCalendar.get(Calendar.MONTH);
		int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		int endHour = c.get(Calendar.HOUR_OF_DAY);
		int endMinute = c.get(Calendar.MINUTE);

		switch (id) {
		case START_DATE_CALENDAR:

			// Each case pairs a dialog with its listener; the date dialogs' listeners open the
			// matching time dialog.
			return new DatePickerDialog(this, startDateSetListener, startYear,
					startMonth, startDay);

		case END_DATE_CALENDAR:
			return new DatePickerDialog(this, endDateSetListener, endYear,
					endMonth, endDay);
		case START_TIME_CALENDAR:
			// Time dialogs use the 24-hour format, matching the HH:mm text appended by the
			// listeners.
			return new TimePickerDialog(this, startTimeSetListener, startHour,
					startMinute, true);
		case END_TIME_CALENDAR:
			return new TimePickerDialog(this, endTimeSetListener, endHour,
					endMinute, true);
		}
		// Unknown ids are passed to the base implementation.
		return super.onCreateDialog(id);
	}

	/**
	 * 开始时间设置处理方法
	 */
	TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// Pads hour and minute, so 9 and 5 become "09:05", and appends them after a space. This
		// happens only while the field has no ":", so a time is added once after each date pick.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 根据值设置开始时间
			String strHour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
			String strMinute = minute < 10 ? "0" + minute : minute + "";
			// The space is added before the check, so the field holds "date HH:mm" after a
			// successful append.
			String strCurrent = m_startDateEditText.getText().toString() + " ";
			if (!strCurrent.contains(":")) {
				m_startDateEditText.setText(strCurrent + strHour + ":"
						+ strMinute);
				m_strStartDate = m_startDateEditText.getText().toString();
			}

		}
	};

	/**
	 * 结束时间设置处理方法
	 */
	TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// Same append-once rule as the start time, writing into m_strEndDate.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 根据值设置结束时间
			String strHour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
			String strMinute = minute < 10 ? "0" + minute : minute + "";

			String strCurrent = m_endDateEditText.getText().toString() + " ";
			if (!strCurrent.contains(":")) {
				m_endDateEditText.setText(strCurrent + strHour + ":"
						+ strMinute);
				m_strEndDate = m_endDateEditText.getText().toString();
			}
		}
	};
	
	 /**
     * 进行下一个提醒数据的确定
     * @param dateMode 日期模式
     * @param dateValue 日期的值
     * @param startTime 开始时间
     * @return 下一个提醒的时间
     */
    public static long getNextAlarmTime(int dateMode, String dateValue, String startTime)
    {
        // 0 is the result for "no future time"; callers only set an alarm when the result is
        // positive.
        long nextTime = 0L;
        // One formatter is reused: the date pattern is applied only in fixed mode, then the HH:mm
        // pattern in every mode.
        SimpleDateFormat sdf = new SimpleDateFormat();
        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis();

        try
        {
            // Only fixed mode moves the calendar to dateValue; weekly and monthly modes start from
            // the current date.
            if (DATE_MODE_FIX == dateMode)
            {
                sdf.applyPattern("yyyy-MM-dd");
                Date d = sdf.parse(dateValue);
                c.setTimeInMillis(d.getTime());
            }

            sdf.applyPattern("HH:mm");
            Date d = sdf.parse(startTime);
            // Copies hour and minute and zeroes seconds and milliseconds, so "08:30" gives
            // 08:30:00.000 on the chosen day. If a parse throws, the exception is printed and the
            // calendar keeps whatever was set before the failure.
            c.set(Calendar.HOUR_OF_DAY, d.getHours());
            c.set(Calendar.MINUTE, d.getMinutes());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (DATE_MODE_FIX == dateMode)
        {
            nextTime = c.getTimeInMillis();

            // A fixed time is returned only when it is strictly later than now.
            if (now < nextTime)
            {
                return nextTime;
            }

            return 0L;
        }

        if (DATE_MODE_WEEK == dateMode)
        {
            // dateValue is a comma list of 0-based weekdays; null from the parser ends the weekly
            // case with 0.
            long[] checkedWeeks = parseDateWeeks(dateValue);

            if (null == checkedWeeks)
            {
                return 0L;
            }

            for (long week : checkedWeeks)
            {
                // Calendar numbers Sunday as 1, so week 0 maps to Sunday and "1,3" gives Monday
                // and Wednesday of the current week.
                c.set(Calendar.DAY_OF_WEEK, (int)(week + 1));

                long triggerAtTime = c.getTimeInMillis();

                if (triggerAtTime <= now)
                {
                    // A day already passed is moved forward one week (7 × 24 × 3600 × 1000 ms).
                    triggerAtTime += 604800000L;
                }

                // Keeps the earliest candidate; the first one seeds nextTime because 0 marks "none
                // yet".
                if (0L == nextTime)
                {
                    nextTime = triggerAtTime;
                }
                else
                {
                    nextTime = Math.min(triggerAtTime, nextTime);
                }
            }

            return nextTime;
        }

        if (DATE_MODE_MONTH == dateMode)
        {
            // dateValue has the form "months|days", for example "1,6|15" for the 15th of January
            // and June.
            long[][] items = parseDateMonthsAndDays(dateValue);

            long[] checkedMonths = items[0];

            long[] checkedDays = items[1];

            // A value without "|" leaves the arrays null, and then the monthly case returns 0.
            if ((null == checkedDays) || (null == checkedMonths))
            {
                return 0L;
            }

            for (long month : checkedMonths)
            {
                // Months are given 1-based and converted to Calendar's 0-based index.
                c.set(Calendar.MONTH, (int)(month - 1L)); // month 0-based

                for (long day : checkedDays)
                {
                    c.set(Calendar.DAY_OF_MONTH, (int)day);

                    long triggerAtTime = 0L;
                    boolean isAdd = false;
                    triggerAtTime = c.getTimeInMillis();

                    // A day already passed this year is tried in the following year instead.
                    if (triggerAtTime <= now)
                    {
                        c.add(Calendar.YEAR, 1);
                        triggerAtTime = c.getTimeInMillis();
                        isAdd = true;
                    }

                    if (isAdd)
                    {
                        // Restores the year so the next day or month is measured from the current
                        // year again.
                        c.add(Calendar.YEAR, -1);
                    }

                    if (0L == nextTime)
                    {
                        nextTime = triggerAtTime;
                    }
                    else
                    {
                        nextTime = Math.min(triggerAtTime, nextTime);
                    }
                }
            }

            return nextTime;
        }

        return nextTime;
    }
    
    /**
     * Separator between list items in both the weekly and the monthly formats.
     */
    private static final String SPLIT_STR = ",";
    /**
     * Parses comma-separated numbers, e.g. "1,3" gives {1, 3}. A null value returns null; a
     * non-numeric item stops parsing, and the array is returned with zeros in the slots not yet
     * filled.
     */
    public static long[] parseDateWeeks(String value)
    {
    	long[] weeks = null;
        try
        {
            String[] items = value.split(SPLIT_STR);

            weeks = new long[items.length];

            int idx = 0;

            for (String item : items)
            {
                weeks[idx++] = Long.valueOf(item).longValue();
            }

            return weeks;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return weeks;
    }
    
    


    /**
     * Splits the months|days value into two arrays; "\\|" escapes the pipe because split takes a
     * regular expression. When parsing fails, the slots not yet assigned stay null.
     */
    public static long[][] parseDateMonthsAndDays(String value)
    {
        long[][] values = new long[2][];

        try
        {
            String[] items = value.split("\\|");

            String[] months = items[0].split(SPLIT_STR);

            String[] days = items[1].split(SPLIT_STR);

            values[0] = new long[months.length];
            values[1] = new long[days.length];

            int idx = 0;

            for (String item : months)
            {
                values[0][(idx++)] = Long.valueOf(item).longValue();
            }

            idx = 0;
            for (String item : days)
            {
                values[1][(idx++)] = Long.valueOf(item).longValue();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return values;
    }
}
