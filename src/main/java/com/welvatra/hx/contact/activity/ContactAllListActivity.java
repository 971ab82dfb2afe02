/*
 * Shows the full contact book as a paged, searchable list, with a tab that swaps it for an
 * embedded organization view, and refreshes local contact data from the server on demand.
 * initViews loads the first page from the local person table. The scroll listener appends further
 * pages of m_iQueryNum rows, and typing in the search box replaces the list with matches. The
 * update button sends the stored timestamps to the server. A background runnable then writes the
 * returned records and timestamps locally and posts message 3 to the handler, which reloads page
 * one on the UI thread and broadcasts "RefreshOrganize".
 */
package com.welvatra.hx.contact.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.adapter.ContactListAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.bean.TimestampBean;
import com.welvatra.hx.contact.service.ContactAllPersonService;
import com.welvatra.hx.contact.service.TimestampDb;
import com.welvatra.hx.contact.view.RightCharacterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactAllListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher,
		android.widget.RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "ContactAllListActivity";
	private SharedPreferences m_organizePreferences;
	private RadioGroup bottomRadioGroup;
	RadioButton radio_organize;
	RadioButton radio_listForm;
	private Button titleLeftBtn, topRightBtn;
	private ListView contactListView;
	private ContactAllPersonService personService;// 人员表数据库相关操作
	private ContactListAdapter contactListAdapter; // listview显示适配器
	private List<PersonBean> personList; // 从数据库获取的person列表
	private RightCharacterListView letterList; // listview的字母标记
	private ImageView m_organizeLayout;
	/**
	 * Reused on every update, so each call overwrites the same three keys instead of building a
	 * new map.
	 */
	private HashMap<String, Object> requestMap; // 请求通讯录参数
	private String requestMethod = Constants.UrlHead
			+ "client.action.PhoneBookInterAction$getPublicOrganization"; // 获取人员通讯录的请求路径
	private TypeToken<List<PersonBean>> targetType; // 序列化List<Person>列表信息
	private Handler handler; // handler更新UI操作
	private Message msg; // handler更新UI操作消息
	/**
	 * Written by the network callback and read later by updateDataThread on another thread, so it
	 * must be set before that thread starts.
	 */
	private String m_strJsonData = ""; // 存储从网络端获取到的通讯录数据
	private LinearLayout layout1, layout2;
	private long exitTime = 0, m_lStartTime = 0, m_lEndTime = 0;
	private int m_iCurrentCount = 0;
	private TimestampBean m_timestampBean = new TimestampBean();
	private TimestampDb m_timestampDb;
	private int m_iLastIndex = 0; // 最后一条记录索引值
	/**
	 * With the default of 100, the first load reads rows 0–99 and leaves m_iQueryPosition at 100,
	 * so the first scroll-to-bottom asks for offset 100.
	 */
	private int m_iQueryNum = 100; // 默认每次加载的数据记录条数
	private int m_iQueryPosition = 0; // 加载数据位置
	/**
	 * While true, onScrollStateChanged appends no pages, so search results are never mixed with
	 * paged rows.
	 */
	private boolean m_bSearching = false; // 列表当前显示搜索结果
	private Intent intent;
	private View view;
	private View m_listLayout; // 本页的列表布局

	/**
	 * Only the two title button ids do anything; any other view that uses this listener falls
	 * through to default.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("ContactAllListActivity", v.getId() + "");
			switch (v.getId()) {
			case R.id.contact_title_leftBtn: {
				ContactAllListActivity.this.finish();
				break;
			}
			case R.id.contact_title_rightBtn: {
				Log.d("ContactAllListActivity", "R.id.title_rightBtn");
				updateData();
				break;
			}
			default:
				break;
			}
		}
	};

	private View.OnClickListener backClickListerner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactAllListActivity.this,
					ContactListActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				MAdaptorProgressDialog.dismiss();
				switch (msg.what) {
				// Message 1 expects a JSON string in obj; "{}" only shows a toast, and anything
				// else is parsed and stored locally before the list is reset.
				case 1:
					String returnString = (String) msg.obj;
					Log.i(TAG, "获取到的数据为：" + returnString);
					if ("{}".equals(returnString)) {
						Toast.makeText(ContactAllListActivity.this, "暂无联系人",
								Toast.LENGTH_SHORT).show();
					} else {
						personList = JsonUtil.fromJson(returnString,
								targetType);
						personService.personDataOperate(personList);
						personList.clear();
					}
					new Thread(uploadDataThread).start();
					m_iQueryPosition = 0;
					contactListAdapter.setDataChanged(personList);
					Intent intent = new Intent();
					intent.setAction("RefreshOrganize");
					sendBroadcast(intent);
					break;
				// Message 3 rebuilds page one from the local table, whatever the update did, and
				// resets paging to offset 100 so later scrolls continue after those rows.
				case 3:
					personList = personService.queryPersonByNum("", 100, 0);
					m_iQueryPosition = 100;
					m_bSearching = false;
					contactListAdapter.dataChangeNotify(personList);
					MAdaptorProgressDialog.dismiss();
					Intent intent1 = new Intent();
					intent1.setAction("RefreshOrganize");
					sendBroadcast(intent1);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// The "Child" flag is reset to false on each creation, and commit writes it synchronously
		// before the organize tab is first checked below.
		m_organizePreferences = getSharedPreferences("Organize", 0);
		SharedPreferences.Editor editor = m_organizePreferences.edit();
		editor.putBoolean("Child", false);
		editor.commit();
		// Checking the organize tab shows it on start, through the listener set in initViews; the
		// radio buttons and titleLeftBtn must be set by then.
		bottomRadioGroup.check(R.id.radio_organize);

	}

	private void initViews() {

		titleView.setVisibility(View.VISIBLE);
		titleView.removeAllViews();
		titleView.addView(contactTopView);

		setContactTitleLeftButton("", backClickListerner);
		setContactTitleRightButton("更新", buttonClickListener);

		// The guide is shown only while the preference is absent or still true.
		if (sp.getBoolean("function_guide_contact", true)) {
			functionGuide("function_guide_contact",
					R.drawable.image_guide_contacts_view);
		}
		Constants.contactOrgazineTitleStack.add(contactTopView);
		bottomRadioGroup = (RadioGroup) contactTopView
				.findViewById(R.id.contact_radio);
		bottomRadioGroup.setOnCheckedChangeListener(this);
		topRightBtn = (Button) contactTopView
				.findViewById(R.id.contact_title_rightBtn);
		titleLeftBtn = (Button) contactTopView
				.findViewById(R.id.contact_title_leftBtn);
		// setOnClickListener replaces any earlier listener on this button, so from here on a click
		// on it goes to buttonClickListener.
		titleLeftBtn.setOnClickListener(buttonClickListener);
		// 获取主显示区域的布局
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		View view = getLayoutInflater().inflate(
				R.layout.contact_selflisting_list, null);
		mainView.addView(view, layoutParams);
		letterList = (RightCharacterListView) view
				.findViewById(R.id.rightSideBar);
		letterList.setOnTouchingLetterChangedListener(new LetterListViewListener());
		radio_organize = (RadioButton) findViewById(R.id.radio_organize);
		radio_listForm = (RadioButton) findViewById(R.id.radio_listForm);
		((EditText) view.findViewById(R.id.contact_edit)).addTextChangedListener(this);
		contactListView = (ListView) view.findViewById(R.id.contact_list);
		contactListView.setOnItemClickListener(this);
		contactListView.setDivider(getResources().getDrawable(R.drawable.line));
		contactListView.setOnScrollListener(this);
		// 初始化查询服务
		personService = new ContactAllPersonService(this);
		requestMap = new HashMap<String, Object>();
		targetType = new TypeToken<List<PersonBean>>() {
		};
		// The first page is loaded here, before the adapter exists, and the position is advanced
		// so that paging starts right after it.
		personList = personService.queryPersonByNum("", m_iQueryNum,
				m_iQueryPosition);
		m_iQueryPosition += m_iQueryNum;
		contactListAdapter = new ContactListAdapter(this, personList);
		contactListView.setAdapter(contactListAdapter);
		// The view is pushed onto a shared stack and also kept in m_listLayout, so onDestroy can
		// remove exactly this view and the list tab can reuse it.
		Constants.contactListStack1.add(view);
		m_listLayout = view;
		// The "all" key selects which timestamp record updateData reads and the update path writes
		// back.
		m_timestampDb = new TimestampDb(getApplicationContext(), "all");
		layout1 = (LinearLayout) findViewById(R.id.liearlayoutself);
		layout2 = (LinearLayout) findViewById(R.id.liearlayoutself1);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.e(TAG, "调用ContactListActivity的onDestroy方法。。。。。。");

		// The organize stack is cleared so that the next instance starts a new embedded organize
		// activity instead of reusing a view from this one.
		Constants.contactOrgazineStack2.clear();
		Constants.contactListStack1.remove(m_listLayout);
		Constants.contactOrgazineTitleStack.remove(contactTopView);
	}

	/***************************************************************************
	 * 名称: updateData 功能: 用户点击更新按钮后，客户端向服务端发送请求，同时将从服务端获取的组织架构数据更新到
	 * 本地数据库
	 **************************************************************************/
	private void updateData() {
		// An empty stored timestamp is sent as "", and any other value is sent as a Long. A stored
		// value that is not a number makes Long.valueOf throw NumberFormatException before any
		// request is made.
		m_timestampBean = m_timestampDb.selectTimestamp();
		Log.d(TAG, "当前获取到的更新通讯录时间戳为："
				+ m_timestampBean.getPersonTimestamp());
		if ("".equals(m_timestampBean.getDepartmentTimestamp()))
			requestMap.put("deptLastReceivedTime", "");
		else
			requestMap.put("deptLastReceivedTime",
					Long.valueOf(m_timestampBean.getDepartmentTimestamp()));
		if ("".equals(m_timestampBean.getPersonTimestamp()))
			requestMap.put("userLastReceivedTime", "");
		else
			requestMap.put("userLastReceivedTime",
					Long.valueOf(m_timestampBean.getPersonTimestamp()));
		// 向服务器端告知当前用户的id号
		requestMap.put("userId", Constants.userId);
		doOrganizeAsyncRequest(requestMethod, requestMap);
	}

	/***************************************************************************
	 * 名称: doOrganizeAsyncRequest 功能: 向服务器端发送组织架构更新请求 输入: method：服务器端更新接口 map：向服务器发送的更新条件
	 **************************************************************************/
	private void doOrganizeAsyncRequest(String method,
			HashMap<String, Object> map) {
		// 弹出进度框
		MAdaptorProgressDialog.show(this, "", "数据更新中，请稍候", false, null);
		try {

			// The request runs asynchronously: this method returns right after doAction, and the
			// dialog is closed later through the handler or in onError.
			ServerAdaptor
					.getInstance(this)
					.doAction(1, method, map, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							try {
								JSONObject res = (JSONObject) returnObject
										.getReturnData();
								// 获取部门数据更新时间戳
								if (!res.isNull("deptLastReceivedTime")) {
									long lDepartTime = res
											.getLong("deptLastReceivedTime");
									if (0 == lDepartTime)
										m_timestampBean
												.setDepartmentTimestamp("0");
									else
										m_timestampBean
												.setDepartmentTimestamp(String
														.valueOf(lDepartTime));
								}
								// 获取人员数据更新时间戳
								if (!res.isNull("userLastReceivedTime")) {
									long lUserTime = res
											.getLong("userLastReceivedTime");
									if (0 == lUserTime)
										m_timestampBean
												.setPersonTimestamp(String
														.valueOf("0"));
									else
										m_timestampBean
												.setPersonTimestamp(String
														.valueOf(lUserTime));
								}
								// 记录存好后再将获取到的时间戳更新到数据库中（本地）

								// 获取新的通讯录数据，并将其更新至数据库中（本地）
								if (!res.isNull("records")) {

									JSONArray jsonArray = res
											.getJSONArray("records");
									// The array is kept as text so that updateDataThread can parse
									// it off the UI thread with the same TypeToken.
									m_strJsonData = jsonArray.toString();
									Log.i(TAG, "" + m_strJsonData);
									if ("{}".equals(m_strJsonData)) {
										Toast.makeText(
												ContactAllListActivity.this,
												"暂无联系人数据更新",
												Toast.LENGTH_SHORT).show();
										m_timestampDb.updateTimestamp(m_timestampBean);
										msg = handler.obtainMessage();
										msg.what = 3;
										handler.sendMessage(msg);
									} else {
										new Thread(updateDataThread).start();
									}
								} else {
									// With no records, only the new timestamps are saved, and
									// message 3 still reloads the list.
									m_timestampDb.updateTimestamp(m_timestampBean);
									msg = handler.obtainMessage();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							} catch (Exception x) {
								// Any parse failure still posts message 3, so the dialog closes
								// and the list shows the local data already stored.
								Log.e(TAG, "解析获取到的通讯录时间戳异常："
										+ x.getMessage());
								msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
							}

							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							// On error, neither the timestamps nor the local table change, so the
							// next update sends the same timestamps again.
							Toast.makeText(ContactAllListActivity.this,
									"获取联系人失败", Toast.LENGTH_SHORT).show();
							MAdaptorProgressDialog.dismiss();
							super.onError(returnObject);
						}
					});
		} catch (MAdaptorException e) {
			// If the request cannot be sent, the progress dialog shown above is dismissed here.
			MAdaptorProgressDialog.dismiss();
			e.printStackTrace();
			Log.e(TAG, "通讯录数据加载异常：" + e.getMessage());
		}

	}

	private Runnable uploadDataThread = new Runnable() {

		@Override
		public void run() {
			// Reads the first 100 local rows off the UI thread, then hands control back through
			// message 1.
			personList = personService.queryPersonByNum("", 100, 0);
			msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);

		}
	};
	private Runnable updateDataThread = new Runnable() {

		@Override
		public void run() {
			// Parses, stores the people, then saves the timestamps, in that order, so the
			// timestamp record moves forward only after personDataOperate returns. Message 3 then
			// reloads the list on the UI thread.
			personList = JsonUtil.fromJson(m_strJsonData, targetType);
			personService.personDataOperate(personList);
			m_timestampDb.updateTimestamp(m_timestampBean);
			msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取到该条人员记录，提取该人员的信息
		PersonBean personBean = personList.get(position);
		// 封装到intent中，传递到详细页面
		Intent intent = new Intent();
		intent.setClass(ContactAllListActivity.this, ContactAllDetailActivity.class);
		intent.putExtra("personDetailInfo", personBean);
		startActivity(intent);
	}

	/**
	 * 重写的listView滑动监听函数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		m_iCurrentCount = visibleItemCount;
		// Index of the last visible row. For example, first 92 with 8 visible gives 99, which
		// matches a 100-row adapter in onScrollStateChanged.
		m_iLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int iItemLastIndex = contactListAdapter.getCount() - 1;
		// The next page is fetched only when scrolling stops with the last adapter row visible and
		// no search result is shown. An
		// empty or null result means everything is loaded, and the list is left unchanged.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& m_iLastIndex == iItemLastIndex && !m_bSearching) {
			// 滑动到列表底部时加载下一批数据
			Log.i(TAG, "当前已经滑动到列表最后一项，加载新数据，位置为：" + m_iQueryPosition);
			List<PersonBean> listPerson = personService.queryPersonByNum("",
					m_iQueryNum, m_iQueryPosition);
			// The position moves forward even when the query returns nothing. Example: at 200 with
			// 150 rows in total, this query returns 100 to 149 and leaves the position at 300.
			m_iQueryPosition += m_iQueryNum;
			if (listPerson != null && listPerson.size() > 0) {
				personList.addAll(listPerson);
				contactListAdapter.dataChangeNotify(personList);
			} else {
				Log.i(TAG, "当前联系人数据已全部加载完成，共有联系人记录：" + personList.size() + "条");
			}

		}
	}

	/****************************************************************************
	 * 名称: character2ASCII 功能: 将字符转换成ASCII值 输入: input 输入的字符 输出:
	 * 字符的ascall得值
	 ***************************************************************************/
	public static int character2ASCII(String input) {
		// Joins the decimal code of each char, so "B" gives "66" → 66 and "AB" gives "6566" →
		// 6566. Empty input, or input whose joined digits exceed Integer.MAX_VALUE, makes parseInt
		// throw NumberFormatException.
		char[] temp = input.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char intA : temp) {
			sb.append((int) intA);
		}
		String vv = sb.toString();
		int intB = Integer.parseInt(vv);
		return intB;

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text restores the first page of all contacts.
		if (!s.toString().equals("")) {

			m_bSearching = true;
			personList = personService.queryPersonInfo(s.toString());
			contactListAdapter.setDataChanged(personList);
		} else {
			m_bSearching = false;
			// Clearing the text drops any pages loaded before the search and starts again from
			// rows 0–99.
			personList = personService.queryPersonByNum("", 100, 0);
			m_iQueryPosition = 100;
			contactListAdapter.setDataChanged(personList);
		}

	}

	/***************************************************************************
	 * 名称: LetterListViewListener 功能: 联系人列表显示右侧的快速检索监听类
	 * 
	 **************************************************************************/
	public class LetterListViewListener implements
			RightCharacterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// num counts the loaded rows whose sortIndex code is below the touched letter's code
			// plus 32, the gap between an ASCII capital and its lowercase. For "B" the limit is 66
			// + 32 = 98, so "a" (97) counts and "b" does not. On a list ordered by sortIndex, that
			// lands on the first "b" row.
			int num = 0;
			for (int i = 0; i < personList.size(); i++) {
				// For "a" num stays 0, so the list jumps to the top.
				if ("a".equals(s)) {
					num = 0;
				} else {
					PersonBean bean = personList.get(i);
					int rr = character2ASCII(bean.getSortIndex());
					if (rr < (character2ASCII(s) + 32)) {
						num++;
					}
				}
			}
			// Only rows already in personList are counted, so a letter beyond the loaded pages
			// scrolls to the end of what is loaded.
			contactListView.setSelectionFromTop(num, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.radio_organize: {
			radio_organize.setTextColor(0xff0479fb);
			radio_listForm.setTextColor(0xffffffff);

			// The embedded organize activity is started once and its decor view cached. Later
			// checks reuse the top of the stack.
			if (Constants.contactOrgazineStack2.isEmpty()) {
				intent = new Intent(this, ContactAllOrganizeActivity.class);
				view = getLocalActivityManager().startActivity(
						"contact_organize", intent).getDecorView();
				Constants.contactOrgazineStack2.add(view);
			} else {
				view = Constants.contactOrgazineStack2.peek();
			}
			// A View can have only one parent, and addView on an attached view throws
			// IllegalStateException, so the view is detached before being added to mainView below.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);

		}
			break;

		case R.id.radio_listForm: {
			radio_listForm.setTextColor(0xff0479fb);
			radio_organize.setTextColor(0xffffffff);

			// initViews has already pushed this activity's own list view (and kept it in
			// m_listLayout: the stack also holds the other books' lists), so this branch reuses it.
			if (Constants.contactListStack1.isEmpty()) {
				intent = new Intent(this, ContactAllListActivity.class);
				view = getLocalActivityManager().startActivity("contact_list",
						intent).getDecorView();
				Constants.contactListStack1.add(view);
			} else {
				view = m_listLayout;
			}
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
			break;
		default:
			break;
		}

		if (checkedId == R.id.radio_listForm) {
			titleView.setVisibility(View.VISIBLE);
			titleView.removeAllViews();
			titleView.addView(contactTopView);
			titleLeftBtn.setVisibility(View.VISIBLE);
			setContactTitleRightButton("更新", buttonClickListener);
		}
		if (checkedId == R.id.radio_organize) {
			if (m_organizePreferences.getBoolean("Child", true)) {
				titleLeftBtn.setVisibility(View.VISIBLE);

			} else {
				titleLeftBtn.setVisibility(View.VISIBLE);
			}
			titleView.setVisibility(View.VISIBLE);
			titleView.removeAllViews();
			titleView.addView(contactTopView);
			setContactTitleRightButton("更新", buttonClickListener);
		}
		// For this id the switch sets no view, so the field still holds the view from the previous
		// tab and that one is shown again.
		if (checkedId == R.id.radio_attention) {
			titleView.setVisibility(View.VISIBLE);
			titleView.removeAllViews();
			titleView.addView(contactTopView);
			titleLeftBtn.setVisibility(View.VISIBLE);
			setContactTitleRightButton("更新", buttonClickListener);
		}
		// Each tab switch clears mainView and adds the chosen view at full size, so exactly one
		// tab's content is attached at a time.
		mainView.removeAllViews();
		mainView.addView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

	}
}
