/*
 * Lists the locally stored visit records, opens DetailActivity for a tapped record, and can
 * synchronise local changes with the server. onCreate attaches the layout and builds the database
 * helpers; onResume then requeries and rebinds the list. updateRecords gathers contacts and visits
 * changed since the timestamps kept under "update_time" in contactsPreferences and
 * visitPreferences, and adds the comma-joined ids of all local customers. It serialises the
 * request with Gson and posts it through ServerAdaptor. On success the reply's added customers are
 * saved with their contacts and visits, deleted customers are removed, and both timestamps are
 * advanced from the database.
 */
package com.welvatra.hx.crms.visit.activity;

import android.app.ProgressDialog;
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
import com.welvatra.hx.crms.visit.adapter.RecordAdapter;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.hx.outinfomation.service.InfoAttachmentDb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitList extends BaseActivity {
	/**
	 * Tag passed to every Log call in this class.
	 */
	private static String TAG="VisitList";//日志TAG记录
	/**
	 * Root of the inflated visit_list layout, added into mainView from BaseActivity.
	 */
	private View view;
	ListView visit_lv;//拜访记录ListView控件
	private VisitDb visitDb;//数据库保存拜访记录
	/**
	 * Loaded in findviewbyid and reloaded after a successful sync; the ids of its entries become
	 * the request's ownCustoms string.
	 */
	private List<CustomerBean> customerList;//在线客户List集合
	private CustomerListAdaptor customerAdaptor;//客户列表适配器
	RecordAdapter radapter;	//拜访记录ListView中的适配器
	private DataService contactService;//联系人服务层（包括所有关于联系人的操作）
	private CustomerDb customerDb;//关于客户的所有数据库操作
	/**
	 * Shown when updateRecords starts; each response path checks isShowing before dismissing it.
	 */
	public ProgressDialog pd;//客户添加和记录更新时等待动画
	private InfoAttachmentDb infoAttachmentDb;//关于附件的所有数据库操作
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dimensions are MATCH_PARENT, so the inflated layout fills the content area of
        // mainView.
        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
        setTitleText("拜访记录");
        view=getLayoutInflater().inflate(R.layout.visit_list, null);
        mainView.addView(view, param);
        // Must run in onCreate, because the onResume that follows calls bindData, which relies on
        // visit_lv and visitDb already being set.
        findviewbyid();
        setTitleLeftButtonBack("", R.drawable.back_selector, this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on every resume makes the list show current database rows, for example after
		// returning from DetailActivity.
		bindData();
	}
	/**
	 * 初始化所有控件
	 */
	private void findviewbyid(){
		visit_lv=(ListView) findViewById(R.id.visit_lv);
		visitDb=new VisitDb(this);
		contactService=new DataService(this);
		customerDb=new CustomerDb(this);
		customerList=customerDb.queryAllCustomer();
		infoAttachmentDb=new InfoAttachmentDb(this);
		customerAdaptor=new CustomerListAdaptor(this);
	}
	/**
	 * 初始化ListView控件适配器
	 */
	private void bindData(){
		// Declared final so the click listener can capture it; a clicked position indexes the same
		// list the adapter was built from.
		final List<VisitInfoBean> lstQuery=visitDb.queryall("1");//查询全部的拜访记录
		radapter=new RecordAdapter(this,lstQuery);
		visit_lv.setAdapter(radapter);
		visit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(VisitList.this,DetailActivity.class);//跳转至DetailActivity界面
				// The record is sent under the key "conventinfomation", which the receiving
				// activity has to read with that same key.
				intent.putExtra("conventinfomation", (Serializable)lstQuery.get(position));
				startActivity(intent);//传递一个VisitInfoBean对象至DetailActivity界面
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			finish();
			break;
		default:
			break;
		}
		// The base class still sees every click after the back button has been handled here.
		super.onClick(v);
	}
	/**
	 * 客户更新所有记录
	 */
	public void updateRecords(){
		// The dialog is indeterminate and not cancelable (the last two arguments), so it stays up
		// until one of the response paths dismisses it.
		pd=ProgressDialog.show(this, "", "数据同步中", true, false);//弹出加载框
		// If no timestamp has been saved yet, the string "0" is passed to the query unchanged.
		List<ContactsInfo> contactList=contactService.getContactsInfoByUpdateTime(contactsPreferences.getString("update_time", "0"));//获取自上次更新之后的所有新创建的联系人数据
		Log.i(TAG, "联系人记录时间戳为："+contactsPreferences.getString("update_time", "0"));
		List<Contact> contactReqList=new ArrayList<Contact>();//创建Contact集合
		// Each local contact is copied field by field into a request bean; the snake_case getters
		// map to camelCase setters.
		for (int i = 0; i < contactList.size(); i++) {
			ContactsInfo contactInfo=contactList.get(i);
			Contact bean=new Contact();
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
			contactReqList.add(bean);//将所有的联系人记录添加到contactReqList 里面
		}
		// Selects visits in the same way as contacts, but uses the separate timestamp kept in
		// visitPreferences.
		List<VisitInfoBean> visitList=visitDb.queryByUpdateTime(visitPreferences.getString("update_time", "0"));//获取自上次更新之后的所有拜访记录
		Log.i(TAG, "拜访记录时间戳为："+visitPreferences.getString("update_time", "0"));
		List<Visits> visitsReqList=new ArrayList<Visits>();//创建Visits集合
		for (int i = 0; i < visitList.size(); i++) {
			VisitInfoBean bean=visitList.get(i);
			Visits visits=new Visits();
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
			// local target id becomes the purpose type id.
			visits.setBeginTime(bean.getStartDate());
			visits.setEndTime(bean.getEndDate());
			visits.setVisitPurposeTypeId(bean.getVisitTargetId());
			visits.setSignInTime(bean.getSignInTime());
			visits.setSignInAddress(bean.getSignInAddress());
			visits.setSignOutTime(bean.getSignOutTime());
			visits.setSignOutAddress(bean.getSignOutAddress());
			visitsReqList.add(visits);
		}		
		
		UpdateRecordReq recordReq=new UpdateRecordReq();
		recordReq.setUserId(Constants.userId);
		// Every id is appended with a trailing comma. For example, ids 12 and 15 give "12,15,",
		// which is then trimmed to "12,15".
		StringBuilder sb=new StringBuilder("");
		for (int i = 0; i < customerList.size(); i++) {
			CustomerBean bean=customerList.get(i);
			sb.append(bean.getId()+",");
		}
		// The length check covers an empty customer list; in that case ownCustoms is sent as an
		// empty string rather than trimmed.
		if(sb!=null&&sb.toString().length()!=0){
			recordReq.setOwnCustoms(sb.toString().substring(0, sb.toString().length()-1));
		}else{
			recordReq.setOwnCustoms("");
		}
		recordReq.setContacts(contactReqList);
		recordReq.setVisits(visitsReqList);
		recordReq.setPartyId(Constants.partyId);
		UpdateRecordReqJson reqJson=new UpdateRecordReqJson();
		// The action name is Constants.UrlHead followed by the fixed method path of the server
		// action.
		reqJson.setActionName(Constants.UrlHead+"client.action.CustomAction$updateRecords");
		reqJson.setParameters(recordReq);
		Gson gson=new Gson();
		// The whole wrapper, including the contact and visit lists, is serialised to a single JSON
		// string for the post.
		String strReqAppInfo=gson.toJson(reqJson);
		doActionRequest(strReqAppInfo);//调用所有数据信息同步接口
	}
	/**
	 * 执行请求
	 * @param reqJson
	 */
	private void doActionRequest(String reqJson) {
		try {
			// doPostAction reports its outcome through the listener: onSuccess with the response
			// data, or onError with a code. It can also throw MAdaptorException directly.
			ServerAdaptor.getInstance(this).doPostAction(reqJson,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							super.onSuccess(returnObject);
							JSONObject resData;
							try {
								// The response data is treated as a JSONObject whose optional keys
								// are "addCustoms" and "delCustoms".
								resData = (JSONObject) returnObject.getData();
								Gson gson = new Gson();
								//添加的客户 此时不需要判断是否已经添加过改客户 直接存入到本地数据库
								if (resData.has("addCustoms")) {
									// The "addCustoms" array is parsed into UpdateRecordsRsp
									// objects, one per new customer, each carrying its own
									// contacts and visits.
									List<UpdateRecordsRsp> rspList = gson.fromJson(resData.get("addCustoms").toString(), new TypeToken<List<UpdateRecordsRsp>>() {}.getType());
									for (int i = 0; i < rspList.size(); i++) {
										//关于客户一系列信息存入本地数据库操作
										List<CustomerBean> customRspList = new ArrayList<CustomerBean>();//添加的所有新客户信息记录
										UpdateRecordsRsp recordRsp=rspList.get(i);
										CustomerBean customBean=new CustomerBean();
										// The local primary key is a random UUID with its hyphens
										// removed. The server's id is stored separately through
										// setId.
										String key = UUID.randomUUID().toString();//生成主键
										key = key.replace("-", "");
										customBean.setPrimaryId(key);
										customBean.setId(recordRsp.getId());
										customBean.setUserName(recordRsp.getUserName());
										customBean.setTelophone(recordRsp.getTelephone());
										customBean.setMobile(recordRsp.getMobile());
										customBean.setType(recordRsp.getCustomType());
										customBean.setCreateTime(recordRsp.getCreateTime());
										// The update time is taken from the server's create time,
										// because no separate update time is copied for the
										// customer.
										customBean.setUpdateTime(recordRsp.getCreateTime());
										customBean.setCreateUserId(recordRsp.getCreateUserId());
										// Attachments are saved only when the list is non-null and
										// non-empty. The string returned by saveInfoAttachment is
										// stored as the customer's attachment id.
										if (recordRsp.getAttachments() != null
												&& !recordRsp.getAttachments().isEmpty()) {
											String attachmentIds = infoAttachmentDb.
													saveInfoAttachment(recordRsp.getAttachments());
											customBean.setAttachmentId(attachmentIds);//写入附件
										}
										customRspList.add(customBean);
										customerDb.saveCustomer(customRspList);
										//此处关于该客户创建的联系人信息存入本地数据库
										List<Contact> contactList=recordRsp.getContacts();
										List<ContactsInfo> dataBaseContactList=new ArrayList<ContactsInfo>();//该客户的所有联系人记录
										// Each contact gets its own UUID-based primary key and is
										// copied back from request field names to local field
										// names.
										for (int j = 0; j < contactList.size(); j++) {
											Contact contactBean=contactList.get(j);
											ContactsInfo bean=new ContactsInfo();
											String contactKey = UUID.randomUUID().toString();//生成主键
											contactKey = contactKey.replace("-", "");
											bean.setPrimaryId(contactKey);
											bean.setUser_name(contactBean.getUserName());
											bean.setTelephone(contactBean.getTelephone());
											bean.setUpdate_time(contactBean.getUpdateTime());
											bean.setOperate_type(contactBean.getOperateType());
											bean.setMobile(contactBean.getMobile());
											bean.setSex(contactBean.getSex());
											bean.setQq(contactBean.getQq());
											bean.setOff_position(contactBean.getOffPosition());
											bean.setEmail(contactBean.getEmail());
											bean.setAddress(contactBean.getAddress());
											bean.setContent(contactBean.getContent());
											bean.setFax(contactBean.getFax());
											bean.setBirthday(contactBean.getBirthday());
											bean.setCustom_id(contactBean.getCustomId());
											bean.setCreate_user_id(contactBean.getCreateUserID());
											bean.setCreate_time(contactBean.getCreateTime());
											dataBaseContactList.add(bean);
										}
										contactService.saveContacts(dataBaseContactList);//保存至本地联系人
										//拜访记录存入本地数据库操作
										List<Visits> visitList=recordRsp.getVisits();
										List<VisitInfoBean> dbVisitList=new ArrayList<VisitInfoBean>();
										// The customer name and purpose type name become the
										// display fields VisitCustom and VisitTarget. The server's
										// visit status is written into both VisitState and
										// VisitStatus.
										for (int k = 0; k < visitList.size(); k++) {
											Visits visit=visitList.get(k);
											VisitInfoBean bean=new VisitInfoBean();
											String visitKey = UUID.randomUUID().toString();//生成主键
											visitKey = visitKey.replace("-", "");
											bean.setPrimaryKey(visitKey);
											bean.setCreateUserId(visit.getCreateUserId());
											bean.setCreate_time(visit.getCreateTime());
											bean.setCustom_id(visit.getCustomId());
											bean.setOperateType(visit.getOperateType());
											bean.setVisitCustom(visit.getCustomName());
											bean.setVisitTarget(visit.getPurposeTypeName());
											bean.setStartDate(visit.getBeginTime());
											bean.setEndDate(visit.getEndTime());
											bean.setContent(visit.getContent());
											bean.setVisitState(visit.getVisitStatus());
											bean.setVisitStatus(visit.getVisitStatus());
											bean.setVisitContent(visit.getVisitContent());
											bean.setStartDate(visit.getBeginTime());
											bean.setEndDate(visit.getEndTime());
											bean.setVisitTargetId(visit.getVisitPurposeTypeId());
											bean.setSignInAddress(visit.getSignInAddress());
											bean.setSignOutAddress(visit.getSignOutAddress());
											bean.setSignInTime(visit.getSignInTime());
											bean.setSignOutTime(visit.getSignOutTime());
											dbVisitList.add(bean);
										}
										visitDb.insertCustomsInfo(dbVisitList);//保存拜访记录
									}
								}
								//删除的客户
								if (resData.has("delCustoms")) {
									// "delCustoms" is a comma-separated id string. For each id,
									// the customer and the contacts and visits stored under that
									// id are deleted.
									String[] strDelId = resData.get("delCustoms")
											.toString().split(",");
									for (int i = 0; i < strDelId.length; i++) {
										Log.i(TAG, "获取到的删除指定客户的Id值为："+strDelId[i]);
										customerDb.deleteCustomerById(strDelId[i]);
										customerDb.deleteContactById(strDelId[i]);
										customerDb.deleteVisitById(strDelId[i]);
									}
								}
								// Both timestamps are read from the database after all inserts and
								// deletes, so the next updateRecords starts from the values
								// returned here.
								String strContactStamp = contactService.getMenuUpdateTime();//获取数据库中最新操作的一条联系人记录
								SharedPreferences.Editor contactEditor = contactsPreferences.edit();
								contactEditor.putString("update_time", strContactStamp);//将最新一条联系人记录存入到系统
								// commit writes the preference synchronously before the next step
								// runs.
								contactEditor.commit();
								String strVisitStamp = visitDb.getMenuUpdateTime();//获取数据库中最新一条拜访记录
								SharedPreferences.Editor visitEditor = visitPreferences.edit();
								visitEditor.putString("update_time", strVisitStamp);//将最新一条拜访记录存入系统
								visitEditor.commit();
								// The customer list is reloaded so that a later sync sends the
								// current set of ids and the customer adapter shows the changes.
								customerList=customerDb.queryAllCustomer();//查询全部的客户
								customerAdaptor.dataChangeNodify(customerList);
								if(pd!=null && pd.isShowing()){
					    			pd.dismiss();
				    			}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);
							if(pd!=null && pd.isShowing()){
				    			pd.dismiss();
			    			}
							// Code 1 is shown as "customer already exists"; any other code is
							// shown as a generic failure.
							int code = returnObject.getCode();
							if (1 == code) {
								Toast.makeText(VisitList.this, "客户已存在", 0).show();
							}else{
								Toast.makeText(VisitList.this, "添加失败", 0).show();
							}
						}
					});
		} catch (MAdaptorException e) {
			// When the post cannot be issued, the dialog is dismissed here and a failure toast is
			// shown, because no listener callback will run.
			e.printStackTrace();
			if(pd!=null && pd.isShowing()){
				pd.dismiss();
			}
			Toast.makeText(VisitList.this, "添加失败", 0).show();
		}

	}
}
