/*
 * Shows the user's customers from the local customer database, lets them open, add, label or
 * delete a customer, and syncs local changes with the server. A tap opens a detail screen, and a
 * long press opens a confirm dialog. Confirming sends a delete action, and only after the server
 * succeeds are the customer's rows removed locally. The title sync button gathers contacts and
 * visits changed since timestamps kept in preferences, posts them with the ids of all shown
 * customers, then merges the returned customers and deletions and stores new timestamps.
 * customerList, pd and delCustomerBean are shared between the UI handlers and the server
 * callbacks.
 */
package com.welvatra.hx.crms.customer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.welvatra.hx.crms.customer.adaptor.CustomerListAdaptor;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.bean.req.Contact;
import com.welvatra.hx.crms.customer.bean.req.UpdateRecordReq;
import com.welvatra.hx.crms.customer.bean.req.UpdateRecordReqJson;
import com.welvatra.hx.crms.customer.bean.req.Visits;
import com.welvatra.hx.crms.customer.bean.rsp.UpdateRecordsRsp;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.crms.customer.view.PopMenu;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own item click and long-click listener, and its title buttons are wired to
 * the onClick override below.
 */
public class CustomerListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Holds the launching intent at first, then is replaced by each outgoing intent.
	 */
	private Intent intent;
	private View view;
	private ListView customerListView;
	private CustomerListAdaptor customerAdaptor;
	private CustomerDb customerDb;
	/**
	 * The list shown by the adapter; click positions index into it, so it is always replaced
	 * together with a dataChangeNodify call.
	 */
	private List<CustomerBean> customerList;
	private DataService contactService;// 联系人数据操作
	private VisitDb visitDb;
	private InfoAttachmentDb infoAttachmentDb;
	/**
	 * One map reused for every delete request; its four keys are overwritten on each confirm.
	 */
	private HashMap<String, String> delCustomerHashMap;
	private PopMenu m_customerOperatorMenu;
	/**
	 * Shared by the sync and delete flows; each callback checks for null and isShowing before
	 * dismissing.
	 */
	public ProgressDialog pd;
	/**
	 * Set by the long press and read again when the confirm button is pressed and when the delete
	 * succeeds.
	 */
	private CustomerBean delCustomerBean;
	private static final String TAG = "CustomerListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	/**
	 * Builds the screen and creates the databases and menu that the click handlers and callbacks
	 * use later.
	 */
	private void initView() {
		intent = getIntent();
		// 设置子view在父view中的布局参数
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		setTitleText("我的客户");
		view = getLayoutInflater().inflate(R.layout.customer_list, null);
		// The layout is inflated with no parent, so these fill-parent params decide its size
		// inside mainView.
		mainView.addView(view, param);

		// 适配器部分
		customerListView = (ListView) mainView
				.findViewById(R.id.customerListView);
		customerListView.setOnItemClickListener(this);
		customerListView.setOnItemLongClickListener(this);
		customerAdaptor = new CustomerListAdaptor(this);
		customerListView.setAdapter(customerAdaptor);
		customerDb = new CustomerDb(this);
		// First load of the list; onResume loads it again when the activity becomes visible.
		customerList = customerDb.queryAllCustomer();
		infoAttachmentDb = new InfoAttachmentDb(this);
		customerAdaptor.dataChangeNodify(customerList);
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		// The title buttons are given this activity as listener, so their clicks arrive in
		// onClick, where they are matched by view id.
		setTitleRightButton("同步", 0, this);
		// 操作菜单（新增客户、客户标注）由此按钮弹出
		setTitleRight1Button("操作", 0, this);
		contactService = new DataService(this);
		visitDb = new VisitDb(this);
		delCustomerHashMap = new HashMap<String, String>();
		m_customerOperatorMenu = new PopMenu(this);
		// Item order matters: index 0 opens the add screen and index 1 the labelling screen in the
		// switch below.
		m_customerOperatorMenu.addItems(new String[] { "新增客户", "客户标注" });
		m_customerOperatorMenu
				.setOnItemClickListener(new PopMenu.OnItemClickListener() {
					@Override
					public void onItemClick(int index) {
						switch (index) {
						// 新增客户
						case 0:
							intent = new Intent();
							intent.setClass(CustomerListActivity.this,
									CustomerAddActivity.class);
							// Request code 1 pairs with onActivityResult, which reloads only for
							// this code with result code 2.
							startActivityForResult(intent, 1);
							break;
						// 客户标注
						case 1:
							intent = new Intent();
							intent.setClass(CustomerListActivity.this,
									CustomLabelActivity.class);
							// Passes every customer currently shown, so the labelling screen
							// receives the same list the user sees.
							intent.putExtra("CustomerLocation", (ArrayList<CustomerBean>) customerList);
							startActivity(intent);
							break;
						default:
							break;
						}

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
		// Reloads on each return to the screen so changes made in the detail or label screens show
		// up.
		customerList = customerDb.queryAllCustomer();
		customerAdaptor.dataChangeNodify(customerList);
	}

	/**
	 * After handling its own buttons it always calls super.onClick, so the base class still sees
	 * every click.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			finish();
			break;
		case R.id.title_rightBtn1:
			m_customerOperatorMenu.showAsDropDown(v);
			break;
		case R.id.title_rightBtn:
			// Indeterminate and not cancelable; it is closed only by the sync callbacks or the
			// exception path.
			pd = ProgressDialog.show(CustomerListActivity.this, "", "数据同步中", true,
					false);
			UpdateRecordReqJson reqJson = null;
			UpdateRecordReq recordReq = null;
			int i = 0;
			// The stored timestamp falls back to "0" when no sync has saved one yet.
			List<ContactsInfo> contactList = contactService
					.getContactsInfoByUpdateTime(contactsPreferences.getString(
							"update_time", "0"));
			Log.i(TAG,
					"联系人记录时间戳为："
							+ contactsPreferences.getString("update_time", "0"));
			List<Contact> contactReqList = new ArrayList<Contact>();
			// Copies each local contact into the request type, mapping underscore-named fields to
			// the request's camel-case setters.
			for (i = 0; i < contactList.size(); i++) {
				ContactsInfo contactInfo = contactList.get(i);
				Contact bean = new Contact();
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
			// Visits are selected in the same way as contacts, but with the timestamp kept in the
			// visit preferences.
			List<VisitInfoBean> visitList = visitDb
					.queryByUpdateTime(visitPreferences.getString("update_time",
							"0"));
			Log.i(TAG,
					"拜访记录时间戳为："
							+ visitPreferences.getString("update_time", "0"));
			List<Visits> visitsReqList = new ArrayList<Visits>();
			for (i = 0; i < visitList.size(); i++) {
				VisitInfoBean bean = visitList.get(i);
				Visits visits = new Visits();
				visits.setCreateUserId(bean.getCreateUserId());
				visits.setCreateTime(bean.getCreate_time());
				visits.setCustomId(bean.getCustom_id());
				visits.setTelephone(bean.getTelephone());
				visits.setOperateType(bean.getOperateType());
				visits.setContent(bean.getContent());
				visits.setUpdateTime(bean.getUpdate_time());
				visits.setVisitStatus(bean.getVisitStatus());
				visits.setVisitContent(bean.getVisitContent());
				// Local start and end dates become the request's begin and end times, and the
				// visit target id becomes the purpose type id.
				visits.setBeginTime(bean.getStartDate());
				visits.setEndTime(bean.getEndDate());
				visits.setVisitPurposeTypeId(bean.getVisitTargetId());
				visits.setSignInTime(bean.getSignInTime());
				visits.setSignInAddress(bean.getSignInAddress());
				visits.setSignOutTime(bean.getSignOutTime());
				visits.setSignOutAddress(bean.getSignOutAddress());
				visitsReqList.add(visits);
			}
			recordReq = new UpdateRecordReq();
			recordReq.setUserId(Constants.userId);
			// Joins all customer ids with commas. For ids 5 and 9 the builder holds "5,9," and the
			// substring drops the last comma to give "5,9"; with no customers the field is set to
			// "".
			StringBuilder sb = new StringBuilder("");
			for (i = 0; i < customerList.size(); i++) {
				CustomerBean bean = customerList.get(i);
				sb.append(bean.getId() + ",");
			}
			if (sb != null && sb.toString().length() != 0) {
				recordReq.setOwnCustoms(sb.toString().substring(0,
						sb.toString().length() - 1));
			} else {
				recordReq.setOwnCustoms("");
			}
			recordReq.setContacts(contactReqList);
			recordReq.setVisits(visitsReqList);
			recordReq.setPartyId(Constants.partyId);
			reqJson = new UpdateRecordReqJson();
			// The action name is Constants.UrlHead followed by the customer action and its
			// updateRecords method.
			reqJson.setActionName(Constants.UrlHead + "client.action.CustomAction$updateRecords");
			reqJson.setParameters(recordReq);
			Gson gson = new Gson();
			// The whole request, including both change lists and the id string, is sent as one
			// JSON string.
			String strReqAppInfo = gson.toJson(reqJson);
			doActionRequest(strReqAppInfo);
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomerBean bean = customerList.get(position);
		intent = new Intent();
		intent.putExtra("bean", bean);
		intent.setClass(CustomerListActivity.this, CustomerDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Posts the sync request. On success it merges added customers, applies deletions, saves
	 * timestamps and refreshes the list; on error it closes the dialog and shows a message.
	 */
	private void doActionRequest(String reqJson) {
		try {
			ServerAdaptor.getInstance(CustomerListActivity.this).doPostAction(
					reqJson, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);
							try {
								// The response data is read as a JSONObject; resData.get can throw
								// the JSONException caught below.
								JSONObject resData = (JSONObject) returnObject
										.getData();
								Gson gson = new Gson();
								if (resData.has("addCustoms")) {
									// A TypeToken is needed so Gson builds a List of
									// UpdateRecordsRsp instead of untyped maps.
									List<UpdateRecordsRsp> rspList = gson
											.fromJson(resData.get("addCustoms")
													.toString(),
													new TypeToken<List<UpdateRecordsRsp>>() {
													}.getType());
									UpdateRecordsRsp recordRsp = null;
									CustomerBean customBean = null;
									// Each added customer gets a new random primary key, the UUID
									// with its hyphens removed, and is saved on its own as a
									// one-element list before its contacts and visits.
									for (int i = 0; i < rspList.size(); i++) {
										List<CustomerBean> customRspList = new ArrayList<CustomerBean>();
										recordRsp = rspList.get(i);
										customBean = new CustomerBean();
										String key = UUID.randomUUID()
												.toString().replace("-", "");
										customBean.setPrimaryId(key);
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
										// The update time is taken from the server's create time,
										// since the response values read here include no separate
										// update time.
										customBean.setUpdateTime(recordRsp
												.getCreateTime());
										customBean.setCreateUserId(recordRsp
												.getCreateUserId());
										// Attachments are stored first so that the id string
										// returned by saveInfoAttachment can be kept on the
										// customer row.
										if (recordRsp.getAttachments() != null
												&& !recordRsp.getAttachments()
														.isEmpty()) {
											String attachmentIds = infoAttachmentDb
													.saveInfoAttachment(recordRsp
															.getAttachments());
											customBean
													.setAttachmentId(attachmentIds);
										}
										customRspList.add(customBean);
										customerDb.saveCustomer(customRspList);
										// 保存该客户的联系人
										List<Contact> contactList = recordRsp
												.getContacts();
										List<ContactsInfo> dataBaseContactList = new ArrayList<ContactsInfo>();
										Contact contactBean = null;
										// Contacts for this customer are copied into database
										// beans, each with its own random primary key, and saved
										// in one call after the loop.
										for (int j = 0; j < contactList.size(); j++) {
											contactBean = contactList.get(j);
											ContactsInfo bean = new ContactsInfo();
											String contactKey = UUID.randomUUID().toString().replace("-", "");
											bean.setPrimaryId(contactKey);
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
										// 保存该客户的拜访记录
										List<Visits> visitList = recordRsp
												.getVisits();
										List<VisitInfoBean> dbVisitList = new ArrayList<VisitInfoBean>();
										Visits visit = null;
										// Visits are converted the same way; the server status is
										// written to both the visit state and visit status fields.
										for (int k = 0; k < visitList.size(); k++) {
											visit = visitList.get(k);
											VisitInfoBean bean = new VisitInfoBean();
											String visitKey = UUID.randomUUID().toString().replace("-", "");
											bean.setPrimaryKey(visitKey);
											bean.setCreateUserId(visit
													.getCreateUserId());
											bean.setCreate_time(visit
													.getCreateTime());
											bean.setCustom_id(visit
													.getCustomId());
											bean.setOperateType(visit
													.getOperateType());
											bean.setVisitCustom(visit
													.getCustomName());
											bean.setVisitTarget(visit
													.getPurposeTypeName());
											bean.setStartDate(visit
													.getBeginTime());
											bean.setEndDate(visit.getEndTime());
											bean.setContent(visit
													.getContent());
											bean.setVisitState(visit
													.getVisitStatus());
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
										visitDb.insertCustomsInfo(dbVisitList);
									}
								}
								// delCustoms is read as a comma-separated string; for example
								// "3,7" removes customer 3 and then customer 7, each with its
								// contacts and visits.
								if (resData.has("delCustoms")) {
									String[] strDelId = resData.get(
											"delCustoms").toString().split(",");
									for (int i = 0; i < strDelId.length; i++) {
										Log.i(TAG, "获取到的删除指定客户的Id值为："
												+ strDelId[i]);
										customerDb
												.deleteCustomerById(strDelId[i]);
										customerDb
												.deleteContactById(strDelId[i]);
										customerDb
												.deleteVisitById(strDelId[i]);
									}
								}
								// New timestamps are read back from the local tables after the
								// merge and saved under update_time, the key the next sync reads.
								String strContactStamp = contactService
										.getMenuUpdateTime();
								SharedPreferences.Editor contactEditor = contactsPreferences
										.edit();
								contactEditor.putString("update_time",
										strContactStamp);
								contactEditor.commit();
								String strVisitStamp = visitDb
										.getMenuUpdateTime();
								SharedPreferences.Editor visitEditor = visitPreferences.edit();
								visitEditor.putString("update_time",
										strVisitStamp);
								visitEditor.commit();
								// Reloads from the database so the list includes added customers
								// and drops deleted ones.
								customerList = customerDb.queryAllCustomer();
								customerAdaptor
										.dataChangeNodify(customerList);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// Code 1 shows the "customer already exists" message; any other code
							// shows the generic failure message.
							int code = returnObject.getCode();
							if (1 == code) {
								Toast.makeText(CustomerListActivity.this,
										"客户已存在", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CustomerListActivity.this,
										"添加失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(CustomerListActivity.this, "数据同步失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the add screen, started with request code 1, returns result code 2.
		if (requestCode == 1 && resultCode == 2) {
			customerList = customerDb.queryAllCustomer();
			customerAdaptor.dataChangeNodify(customerList);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Remembers the pressed customer for the dialog. Returning true consumes the event, so a
		// tap is not also handled.
		delCustomerBean = customerList.get(position);
		showDialog(1);
		return true;
	}

	/**
	 * Managed dialogs are built once per id and then reused, so the confirm listener reads
	 * delCustomerBean when clicked instead of capturing it here.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this)
					.setTitle("确定删除该客户？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 执行删除操作，先调用后台的action删除客户后再更新本地数据库，然后在更新listView
									delCustomerHashMap.put("userId",
											Constants.userId);
									delCustomerHashMap.put("customId",
											delCustomerBean.getId());
									delCustomerHashMap.put("createTime",
											delCustomerBean.getCreateTime());
									// Every delete from this screen is sent with delType "0".
									delCustomerHashMap.put("delType", "0");
									pd = ProgressDialog.show(
											CustomerListActivity.this, "",
											"客户删除中，请稍后");
									delCustomerRequest(delCustomerHashMap);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		// Any id other than 1 is passed to the one-argument superclass method.
		return super.onCreateDialog(id);
	}

	/**
	 * Sends the delete action with type 1 and the given parameters. Local rows are removed only in
	 * onSuccess, so a failed request leaves the customer listed.
	 */
	public void delCustomerRequest(Map<String, String> parameter) {
		try {
			ServerAdaptor.getInstance(CustomerListActivity.this).doAction(
					1,
					"com.welvatra.medical.client.action.CustomAction$delRecords",
					parameter, new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(CustomerListActivity.this,
									returnObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// 返回成功后更新本地数据库
							Toast.makeText(CustomerListActivity.this, "客户删除成功",
									Toast.LENGTH_SHORT).show();
							// Uses the server id from the remembered bean to remove the customer,
							// its contacts and its visits, then reloads the list.
							customerDb.deleteCustomerById(delCustomerBean
									.getId());
							customerDb.deleteContactById(delCustomerBean
									.getId());
							customerDb.deleteVisitById(delCustomerBean.getId());
							customerList = customerDb.queryAllCustomer();
							customerAdaptor.dataChangeNodify(customerList);
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(CustomerListActivity.this, "客户删除失败",
					Toast.LENGTH_SHORT).show();
		}
	}
}
