/*
 * Shows one customer's name, phone and contact list. The customer arrives as a serialized bean
 * under "bean" in the launching intent. initView builds the screen and loads the contacts by
 * customer id, and onResume reloads them so changes made on other screens appear. The title's
 * right button toggles a popup whose entry opens the add-contact screen, a row tap opens contact
 * editing, and the edit button opens the customer editor, whose result refreshes the header and
 * bean. A long press asks for confirmation and sends a delete request; only when the server
 * reports success is the contact removed locally and the list refreshed.
 */
package com.welvatra.hx.crms.customer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.contact.activity.ContactsAddActivity;
import com.welvatra.hx.crms.contact.activity.ContactsEditActivity;
import com.welvatra.hx.crms.contact.adaptor.ContactsListAdaptor;
import com.welvatra.hx.crms.contact.bean.ContactsInfo;
import com.welvatra.hx.crms.contact.db.DataService;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.crms.visit.activity.AddRecord;
import com.welvatra.hx.crms.visit.activity.DetailActivity;
import com.welvatra.hx.crms.visit.adapter.RecordAdapter;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;
import com.welvatra.hx.information.adapter.InfoPopWindowListAdapter;
import com.welvatra.hx.information.pojo.InfoPopWindowBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户详情
 * 
 */
public class CustomerDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Log tag used by onCreate.
	 */
	private final static String TAg = "CustomerDetailActivity";

	private ListView customerDetailList;
	private View view;
	private PopupWindow popupWindow;

	private TextView cusNameText, cusPhoneText;
	private ContactsListAdaptor contactAdaptor;
	private CustomerBean customerBean;
	private DataService contactService;
	private List<ContactsInfo> contactList;
	private Button m_editButton;

	private RecordAdapter recordAdaptor;
	private List<VisitInfoBean> visitList;
	private VisitDb visitDb;

	private Intent intent;
	/**
	 * Chooses what a row tap opens: "0" opens contact editing from contactList, "1" opens visit
	 * details from visitList; "0" is the only value assigned here.
	 */
	private String operateType = "0";

	/**
	 * While false the right title button builds and shows the popup, otherwise it dismisses it;
	 * any touch on the popup view sets it back to false.
	 */
	private boolean isOpenPop = false;

	private ProgressDialog pd;
	/**
	 * Shared across deletes; each confirmation overwrites the same four keys before the request is
	 * sent.
	 */
	private HashMap<String, String> delCustomerHashMap = new HashMap<String, String>();

	private CustomerDb customerDb;

	// 编辑
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CustomerDetailActivity.this, CustomerEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("CustomerEditData", customerBean);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAg, "in onCreate method");
		initView();
	}

	private void initView() {

		intent = getIntent();

		// Every later step dereferences this bean, so the launching intent must carry it.
		customerBean = (CustomerBean) intent.getSerializableExtra("bean");

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setTitleText("客户详情");
		view = getLayoutInflater().inflate(R.layout.customer_detail, null);

		// The inflated layout fills the inherited mainView container.
		mainView.addView(view, param);

		cusNameText = (TextView) this.findViewById(R.id.cusNameText);
		cusNameText.setText(customerBean.getUserName());

		cusPhoneText = (TextView) this.findViewById(R.id.cusPhoneText);
		cusPhoneText.setText(customerBean.getTelophone());

		customerDetailList = (ListView) this.findViewById(R.id.customerDetailList);
		customerDetailList.setOnItemClickListener(this);
		customerDetailList.setOnItemLongClickListener(this);
		m_editButton = (Button) this.findViewById(R.id.buttonCustomerEdit);

		// Both title buttons report to this activity, so their clicks arrive in onClick.
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		setTitleRightButton("操作", R.drawable.title_rightbutton_selector, this);

		contactService = new DataService(this);
		// Contacts are looked up by the customer's getId(), while the reload after editing uses
		// getPrimaryId().
		contactList = contactService.getContactsInfoByCustomId(customerBean.getId());
		contactAdaptor = new ContactsListAdaptor(this, contactList);
		customerDetailList.setAdapter(contactAdaptor);

		visitDb = new VisitDb(this);

		m_editButton.setOnClickListener(editClickListener);

		customerDb = new CustomerDb(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 with data is handled: name and phone come from the returned extras. The
		// bean is then reloaded by primary id, and get(0) assumes the query returns at least one row.
		switch (resultCode) {
		case 0:
			if (data == null) {
				break;
			}
			String strCustomName = data.getStringExtra("CustomName");
			String strCustomPhone = data.getStringExtra("CustomPhone");
			cusNameText.setText(strCustomName);
			cusPhoneText.setText(strCustomPhone);

			customerBean = (CustomerBean) customerDb.queryCustomerById(customerBean.getPrimaryId()).get(0);
			break;

		default:
			break;
		}

	};

	@Override
	public void onClick(View v) {
		// The back button finishes the screen and the right button toggles the popup; every click,
		// whichever view sent it, is also passed on to super.onClick.
		switch (v.getId()) {
		case R.id.title_leftBtnBack:
			finish();
			break;
		case R.id.title_rightBtn:
			if (!isOpenPop) {
				initPopupWindow(v);
			} else {
				destroyPopupWindow();
			}
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		if ("0".equals(operateType)) {
			intent.setClass(this, ContactsEditActivity.class);
			// position indexes contactList directly; this holds because the adapter is always
			// built from or fed this same list (onResume, delete success).
			ContactsInfo contactBean = contactList.get(position);
			intent.putExtra("EditContacts", contactBean);

		} else if ("1".equals(operateType)) {
			intent.setClass(this, DetailActivity.class);
			VisitInfoBean visitBean = visitList.get(position);
			intent.putExtra("conventinfomation", visitBean);
		}

		startActivity(intent);
	}

	/**
	 * 初始化弹出框
	 * 
	 * @param parent
	 */
	private void initPopupWindow(View parent) {
		View popupWindowView = this.getLayoutInflater().inflate(R.layout.pop_list_v3, null, false);
		ListView listview = (ListView) popupWindowView.findViewById(R.id.popWindowList);
		InfoPopWindowListAdapter popWindowAdapter = new InfoPopWindowListAdapter(this);
		popWindowAdapter.setList(popWindowDataInit());
		listview.setAdapter(popWindowAdapter);
		listview.setOnItemClickListener(popWindowClickListener);

		// Fixed width of 180 pixels, height wrapped to content, focusable so it takes input while
		// shown.
		popupWindow = new PopupWindow(popupWindowView, 180, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_bubble_pop));

		// Returning false lets the list inside still receive the touch, so an item tap both fires
		// its click and, on ACTION_UP, dismisses the popup.
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOpenPop = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					destroyPopupWindow();
				}
				return false;
			}
		});
		popupWindow.update();
		// Shown below the title button, shifted 50 pixels left.
		popupWindow.showAsDropDown(parent, -50, 0);
	}

	private List<InfoPopWindowBean> popWindowDataInit() {
		List<InfoPopWindowBean> popWindowList = new ArrayList<InfoPopWindowBean>();
		// The only entry, so position 0 in the popup means "add contact".
		InfoPopWindowBean bean = new InfoPopWindowBean("", "新增联系人");
		popWindowList.add(bean);

		return popWindowList;
	}

	private AdapterView.OnItemClickListener popWindowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			intent = new Intent();
			// The add screen receives the customer id as "custom_id" so the new contact is tied to
			// this customer.
			if (position == 0) {
				intent.setClass(CustomerDetailActivity.this, ContactsAddActivity.class);
				intent.putExtra("custom_id", customerBean.getId());
			} else if (position == 1) {
				intent.setClass(CustomerDetailActivity.this, AddRecord.class);
				intent.putExtra("custom_id", customerBean.getId());
			}
			startActivity(intent);
			destroyPopupWindow();
		}
	};

	/**
	 * 销毁弹出框
	 */
	private void destroyPopupWindow() {
		// Safe to call repeatedly; clearing the field makes the next open build a fresh popup.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the list is loaded twice at start; on return from add or
		// edit screens it picks up their changes.
		contactList = contactService.getContactsInfoByCustomId(customerBean.getId());
		contactAdaptor = new ContactsListAdaptor(this, contactList);
		customerDetailList.setAdapter(contactAdaptor);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ContactsInfo contactBean = contactList.get(position);
		Bundle bundle = new Bundle();
		// The chosen contact travels to onCreateDialog inside this bundle.
		bundle.putSerializable("deleteContact", contactBean);
		// A managed dialog is built once and its confirm button keeps the bundle of that first
		// call, so the old one is removed before each show.
		removeDialog(1);
		showDialog(1, bundle);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this).setTitle("确定删除该联系人？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					ContactsInfo contactBean = (ContactsInfo) bundle.getSerializable("deleteContact");
					// Request parameters: the logged-in user from Constants, the contact's id
					// under "customId", its creation time and a fixed delete type.
					delCustomerHashMap.put("userId", Constants.userId);
					delCustomerHashMap.put("customId", contactBean.getId());
					delCustomerHashMap.put("createTime", contactBean.getCreate_time());
					delCustomerHashMap.put("delType", "2");
					// Stays visible until the request's success, error or exception path dismisses
					// it.
					pd = ProgressDialog.show(CustomerDetailActivity.this, "", "联系人删除中，请稍后");
					delCustomerRequest(delCustomerHashMap, contactBean);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 删除联系人
	 * 
	 * @param parameter
	 */
	public void delCustomerRequest(Map<String, String> parameter, final ContactsInfo bean) {

		try {
			// Sends the delete as action 1 naming a server action class; the listener decides what
			// happens locally afterwards.
			ServerAdaptor.getInstance(this).doAction(1, "com.welvatra.medical.client.action.CustomAction$delRecords", parameter, new ServiceSyncListener() {

				@Override
				public void onError(ActionResponse returnObject) {
					// On error only the progress dialog is closed and the server's message shown;
					// local data is left unchanged.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(CustomerDetailActivity.this, returnObject.getMessage(), Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onSuccess(ActionResponse returnObject) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Local row is removed by primary id before the list is re-queried by customer
					// id, so the refreshed list no longer includes it.
					customerDb.delContactByPrimaryKey(bean.getPrimaryId());
					Toast.makeText(CustomerDetailActivity.this, "联系人删除成功", Toast.LENGTH_SHORT).show();
					contactList = contactService.getContactsInfoByCustomId(customerBean.getId());
					// The existing adapter is given the new list instead of being replaced,
					// keeping contactList and the adapter in step.
					contactAdaptor.setData(contactList);
					contactAdaptor.notifyDataSetChanged();
				}
			});
		} catch (MAdaptorException e) {
			// A failure to dispatch the request is reported with a fixed message, and the progress
			// dialog is closed so the screen is not left blocked.
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(CustomerDetailActivity.this, "联系人删除失败", Toast.LENGTH_SHORT).show();
		}
	}
}
