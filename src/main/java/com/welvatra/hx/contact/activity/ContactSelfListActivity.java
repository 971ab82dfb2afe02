/*
 * Shows the user's own contacts from a local database as a paged, searchable list with a letter
 * sidebar, and switches the main area between an organization view, this list and an attention
 * view. Lists are read through ContactSelfPersonService in pages of 100, while the "更新" button
 * sends the saved department and person timestamps to the server. The reply's records are stored
 * and the timestamps saved, and then a handler message reloads the first page and broadcasts
 * "RefreshOrganize". Worker threads share personList, msg and m_strJsonData with the UI thread,
 * and the handler moves their results back onto it. initViews must run before the handler exists
 * and before the organize tab is checked.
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
import com.welvatra.hx.contact.service.ContactSelfPersonService;
import com.welvatra.hx.contact.service.TimestampDb;
import com.welvatra.hx.contact.view.RightCharacterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSelfListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher, RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	private static final String TAG = "ContactSelfListActivity";
	private ListView contactListView;
    private SharedPreferences m_organizePreferences;

	private RightCharacterListView letterList;

	/**
	 * Built in initViews, so it must exist before any JSON reaches the handler or
	 * updateDataThread.
	 */
	private TypeToken<List<PersonBean>> targetType; // 用于json解析

	private ContactListAdapter contactListAdapter; // 通讯录列表数据适配器

	private List<PersonBean> personList; // 联系人数据对象列表

	private ContactSelfPersonService personService; // 联系人操作类（数据库查询相关）

	/**
	 * Reused across updates; each call to updateData overwrites the same three keys.
	 */
	private HashMap<String, Object> requestMap;

	private Handler handler;

	/**
	 * Shared by worker threads and the server callback; each sender obtains a fresh Message from
	 * the handler before sending it.
	 */
	private Message msg;

	private String requestMethod = Constants.UrlHead + "client.action.PhoneBookInterAction$getOrganization"; // 从服务器端获取信息url地址

	/**
	 * Written in onSuccess just before updateDataThread starts, and read by that thread.
	 */
	private String m_strJsonData = ""; // json串信息内容

	private long exitTime = 0;

	/**
	 * Opened in initViews under the "self" key, and read and written only during updates.
	 */
	private TimestampDb m_timestampDb;

	/**
	 * Replaced by selectTimestamp in updateData, changed by onSuccess, and persisted only through
	 * updateTimestamp.
	 */
	private TimestampBean m_timestampBean = new TimestampBean();

	private long m_lStartTime = 0;

	private long m_lEndTime = 0;

	private Button topRightBtn;

	private Button titleLeftBtn;

	/**
	 * Index of the last visible row, written by onScroll and compared in onScrollStateChanged to
	 * decide when to load the next page.
	 */
	private int m_iLastIndex = 0;

	private int m_iCurrentCount;

	private int m_iQueryNum = 100; // 每次查询联系人数量

	/**
	 * After initViews and after each reload this is 100, the row where the next scroll page
	 * begins.
	 */
	private int m_iQueryPosition = 0; // 当次查询开始位置

	private RadioGroup bottomRadioGroup;
	
	/**
	 * intent and view hold the tab content chosen in onCheckedChanged; view is what ends up in
	 * mainView.
	 */
	private Intent intent;
	
	private View view;
	/**
	 * Kept so onDestroy can remove exactly this layout from the shared stack and so the scroll
	 * check can read its search box.
	 */
	private View m_listLayout; // 本页的列表布局
	 private LinearLayout layout1;
	 private LinearLayout layout2;
	 private ImageView textView1;
	 private ImageView textView2;
	 private ImageView textView3;
	 private ImageView textView4;
	 RadioButton radio_organize;
	 RadioButton radio_listForm;
   //从本地数据库查询联系人
		private Runnable uploadDataThread = new Runnable()
		{
			@Override
			public void run()
			{
				// Reads the first 100 stored contacts with an empty filter off the UI thread, then
				// posts what=1 so the handler continues on the UI thread.
				personList = personService.queryPersonByNum("", 100, 0);

				msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
	//将json数据转化为object并存入数据库
	private Runnable updateDataThread = new Runnable()
	{
		@Override
		public void run()
		{
			// Parses the server records, writes them through personService, and only then saves
			// the timestamp, so an exception while storing leaves the old timestamp in the
			// database for the next request.
			personList = JsonUtil.fromJson(m_strJsonData, targetType);
			personService.personDataOperate(personList);
			m_timestampDb.updateTimestamp(m_timestampBean);
			msg = handler.obtainMessage();
			// what=3 makes the handler reload the first page and broadcast the refresh.
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};
	//返回及更新按键
	MOAOnClickListener buttonClickListener = new MOAOnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(TAG, v.getId() + "");
			switch (v.getId())
			{
			case R.id.contact_title_leftBtn:
				// 跳转至上一级页面操作
				finish();
				break;
			case R.id.contact_title_rightBtn:
				// 对应点击更新
				Log.d(TAG, "R.id.title_rightBtn");
				updateData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 添加按钮的功能监听 联系人
	 */
	private View.OnClickListener contactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactSelfListActivity.this,
					ContactAllListActivity.class);
			startActivity(intent);
		}
	};
	
	
     /**
      * 添加按钮的功能监听 公共组
      */
	private View.OnClickListener groupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactSelfListActivity.this,
					GroupActivity.class);
			startActivity(intent);
		}
	};
	
	
     /**
      * 添加按钮的功能监听 机构
      */
	private View.OnClickListener organizeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactSelfListActivity.this,
					OrganizationActivity.class);
			startActivity(intent);
		}
	};
	
	
  /**
   * 添加按钮的功能监听 关注
   */
	private View.OnClickListener attentionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactSelfListActivity.this,
					ContactAttentionActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * 返回按钮
	 */
	private View.OnClickListener backClickListerner=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactSelfListActivity.this,
					ContactListActivity.class);
			startActivity(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		initViews();

		// Created on the UI thread, so handleMessage runs there and may touch the adapter and show
		// toasts for results posted by worker threads.
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// The progress dialog is dismissed first for every message, whatever its what
				// value.
				MAdaptorProgressDialog.dismiss();
				switch (msg.what)
				{
				// Case 1 reads msg.obj as the JSON text, stores any parsed contacts, empties the
				// list and reloads it.
				case 1:
					String returnString = (String) msg.obj;
					Log.i(TAG, "获取到的数据为：" + returnString);
					if ("{}".equals(returnString))
					{
                        //返回的数据字符为空
						Toast.makeText(ContactSelfListActivity.this, "暂无联系人", 0).show();
					}
					else
					{	
						//将返回的Json字符转化成对应的数据对象bean
						personList = JsonUtil.fromJson(returnString, targetType);
						//将返回的数据存储到sql数据库中
						personService.personDataOperate(personList);
						//是listDate清空
						personList.clear();
					}

					// The reload runs on a worker thread and posts another message when it
					// finishes, so the adapter meanwhile receives the list emptied above.
					new Thread(uploadDataThread).start();
					//将查询位置设置为0
				    m_iQueryPosition = 0;
					//重新刷新列表
					contactListAdapter.setDataChanged(personList);
					//发送广播 更新机构
					Intent  organizeIntent = new Intent();
				    organizeIntent.setAction("RefreshOrganize");
					sendBroadcast(organizeIntent);
					break;
				// Case 3 follows an update: it reloads rows 0–99 and sets the offset to 100, so
				// the next scroll page starts at row 100.
				case 3:
					personList = personService.queryPersonByNum("", 100, 0);
					m_iQueryPosition = 100;
					contactListAdapter.dataChangeNotify(personList);
					MAdaptorProgressDialog.dismiss();
					//发送广播 更新机构
					Intent  organizeIntent1 = new Intent();
					organizeIntent1.setAction("RefreshOrganize");
					sendBroadcast(organizeIntent1);
					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run after this callback as
				// well.
				return false;
			}
		});
		// Mode 0 is private storage; "Child" is reset to false on every creation and read again
		// when the organize tab is checked.
		m_organizePreferences =  getSharedPreferences("Organize", 0);
        SharedPreferences.Editor editor = m_organizePreferences.edit();
        editor.putBoolean("Child", false);
        // commit writes synchronously, so the flag is stored before the tab check below reads it.
        editor.commit(); 
        
        //初始化布局：选中组织机构标签（经 initViews 设的监听显示它）
        bottomRadioGroup.check(R.id.radio_organize);
	}
	
	/**
	 * 局部变量初始化、按钮显示和布局初始化
	 */
	private void initViews()
	{
		titleView.setVisibility(View.VISIBLE);
		titleView.removeAllViews();
		titleView.addView(contactTopView);
		//设置为首页返回键
		setContactTitleLeftButton("", backClickListerner);
		setContactTitleRightButton("更新", buttonClickListener);
		// The guide is shown only while this preference is true, and a missing key counts as true.
		if(sp.getBoolean("function_guide_contact",true))
        {
            functionGuide("function_guide_contact", R.drawable.image_guide_contacts_view);
        }
		// Shared static stack; onDestroy removes this title view again.
		Constants.contactOrgazineTitleStack.add(contactTopView);//二级页面的堆栈
		bottomRadioGroup = (RadioGroup)contactTopView.findViewById(R.id.contact_radio);
		// Registered before onCreate calls check, so that call reaches onCheckedChanged.
		bottomRadioGroup.setOnCheckedChangeListener(this);
			//刷新
			
		topRightBtn = (Button) contactTopView.findViewById(R.id.contact_title_rightBtn);
        //返回按钮
		titleLeftBtn = (Button) contactTopView.findViewById(R.id.contact_title_leftBtn);
		
		titleLeftBtn.setOnClickListener(buttonClickListener);
		// 添加字母list
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and added to mainView at once; the tab switch later detaches
		// and re-adds it.
		View layout = getLayoutInflater().inflate(R.layout.contact_selflisting_list, null);
		mainView.addView(layout, mParams);
		letterList =  (RightCharacterListView) layout.findViewById(R.id.rightSideBar);
		letterList.setOnTouchingLetterChangedListener(new LetterListViewListener());
		radio_organize = (RadioButton)findViewById(R.id.radio_organize);
		radio_listForm = (RadioButton)findViewById(R.id.radio_listForm);
		
		layout1 = (LinearLayout)findViewById(R.id.liearlayoutself);
	    layout2 =(LinearLayout)findViewById(R.id.liearlayoutself1);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		
		((EditText)layout.findViewById(R.id.contact_edit)).addTextChangedListener(this);
		contactListView = (ListView)layout.findViewById(R.id.contact_list);
		contactListView.setOnItemClickListener(this);
		contactListView.setDivider(getResources().getDrawable(R.drawable.line));
		contactListView.setOnScrollListener(this);
		personService = new ContactSelfPersonService(this);
		requestMap = new HashMap<String, Object>();
		// The anonymous subclass keeps the generic List<PersonBean> type for Gson parsing.
		targetType = new TypeToken<List<PersonBean>>()
		{
		};
		// First page: up to 100 rows from offset 0, after which the offset is moved to 100.
		personList = personService.queryPersonByNum("", 100, 0);
		m_iQueryPosition += 100;

		// The adapter receives this same list instance, so addAll in onScrollStateChanged grows
		// what it shows before dataChangeNotify.
		contactListAdapter = new ContactListAdapter(this, personList);
		contactListView.setAdapter(contactListAdapter);
		 
		textView1 = (ImageView)layout.findViewById(R.id.im_organize);
		textView2 = (ImageView)layout.findViewById(R.id.im_group);
	    textView3 = (ImageView)layout.findViewById(R.id.im_attention);
	    textView4  = (ImageView)layout.findViewById(R.id.im_allcontact);
		textView1.setOnClickListener(organizeClickListener);
		textView2.setOnClickListener(groupClickListener);
		textView3.setOnClickListener(attentionClickListener);
		textView4.setOnClickListener(contactClickListener);	
		  //将布局存储到栈中
		Constants.contactListStack1.add(layout);
		m_listLayout = layout;
		
		m_timestampDb = new TimestampDb(getApplicationContext(), "self");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "调用ContactListActivity的onDestroy方法。。。。。。");
		// The organize stack is cleared entirely, while only this activity's own entries are
		// removed from the other two stacks.
		Constants.contactOrgazineStack1.clear();
		Constants.contactListStack1.remove(m_listLayout);
		Constants.contactOrgazineTitleStack.remove(contactTopView);
	}

	/**
	 * 向服务器端请求通讯录更新数据
	 */
	private void updateData()
	{
		//获取时间戳变量
		m_timestampBean = m_timestampDb.selectTimestamp();
		Log.d(TAG, "当前获取到的更新通讯录时间戳为：" + m_timestampBean.getPersonTimestamp());

		// An empty stored timestamp is sent as 0; otherwise the text is parsed, for example
		// "12345" becomes 12345L.
		if ("".equals(m_timestampBean.getDepartmentTimestamp()))
		{
			requestMap.put("deptLastReceivedTime", 0);
		}
		else
		{
			requestMap.put("deptLastReceivedTime", Long.valueOf(m_timestampBean.getDepartmentTimestamp()));
		}

		if ("".equals(m_timestampBean.getPersonTimestamp()))
		{
			requestMap.put("userLastReceivedTime", 0);
		}
		else
		{
			requestMap.put("userLastReceivedTime", Long.valueOf(m_timestampBean.getPersonTimestamp()));
		}
		requestMap.put("userId", Constants.userId);
		// The request needs both timestamps and the user id in requestMap before it is sent.
		doOrganizeAsyncRequest(requestMethod, requestMap);
	}

	/**
	 * 
	 * doOrganizeAsyncRequest 此方法进行异步方式获取云端数据
	 */
	private void doOrganizeAsyncRequest(String aMethod , HashMap<String , Object> aRequestMap)
	{
		// The dialog stays up until the handler, onError or the catch below dismisses it.
		MAdaptorProgressDialog.show(this, "", "数据更新中，请稍候", false, null);
		try
		{
			ServerAdaptor.getInstance(this).doAction(1, aMethod, aRequestMap, new ServiceSyncListener()
			{
				@Override
				public void onSuccess(ActionResponse returnObject)
				{
					try
					{
						// Any exception in parsing, including a failed cast, falls to the catch,
						// which still posts what=3.
						JSONObject responseJsonObject = (JSONObject) returnObject.getReturnData();
						// isNull is true for a missing key as well as for JSON null, and in both
						// cases the stored timestamp stays as it was.
						if (!responseJsonObject.isNull("deptLastReceivedTime"))
						{
							long lDepartTime = responseJsonObject.getLong("deptLastReceivedTime");
							if (0 == lDepartTime)
							{
								m_timestampBean.setDepartmentTimestamp("0");
							}
							else
							{
								m_timestampBean.setDepartmentTimestamp(String.valueOf(lDepartTime));
							}
						}

						if (!responseJsonObject.isNull("userLastReceivedTime"))
						{
							long lUserTime = responseJsonObject.getLong("userLastReceivedTime");
							if (0 == lUserTime)
							{
								m_timestampBean.setPersonTimestamp(String.valueOf("0"));
							}
							else
							{
								m_timestampBean.setPersonTimestamp(String.valueOf(lUserTime));
							}
						}
						// Timestamps are saved only after the records are stored.
						if (!responseJsonObject.isNull("records"))
						{
							JSONArray jsonArray = responseJsonObject.getJSONArray("records");
							// The records array is kept as text for updateDataThread to parse off
							// the UI thread.
							m_strJsonData = jsonArray.toString();
							Log.i(TAG, m_strJsonData + "");
							if ("{}".equals(m_strJsonData))
							{
								Toast.makeText(ContactSelfListActivity.this, "暂无联系人数据更新", 0).show();
								m_timestampDb.updateTimestamp(m_timestampBean);
								msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
							}
							else
							{
								// The worker stores the records, saves the timestamps and posts
								// what=3 itself.
								new Thread(updateDataThread).start();
							}
						}
						else
						{
							// Without a records key the new timestamps are saved at once and the
							// list is reloaded.
							m_timestampDb.updateTimestamp(m_timestampBean);
							msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}

					}
					catch (Exception e)
					{
						// The timestamps changed above are not written here unless updateTimestamp
						// already ran, so updateData reads the earlier values from the database
						// next time.
						Log.e(TAG, "解析获取到的通讯录时间戳异常：" + e.getMessage());
						msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					}
					super.onSuccess(returnObject);
				}

				@Override
				public void onError(ActionResponse returnObject)
				{
					// On error the list is not reloaded; only the toast and the dismissal happen.
					Toast.makeText(ContactSelfListActivity.this, "获取联系人失败", 0).show();
					MAdaptorProgressDialog.dismiss();
					super.onError(returnObject);
				}
			});
		}
		catch (MAdaptorException e)
		{
			e.printStackTrace();
			Log.e(TAG, "通讯录数据加载异常：" + e.getMessage());
			// doAction can throw before any callback runs, so the dialog is dismissed here too.
			MAdaptorProgressDialog.dismiss();
		}
	}

	/**
	 * 点击列表中的联系人，跳转至联系人详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes personList, which is the same list the adapter shows, whether it holds
		// search results or loaded pages.
		PersonBean mPersonBean = personList.get(position);
		Intent mIntent = new Intent();
		mIntent.setClass(this, ContactSelfDetailActivity.class);
		// 将参数值传到下一个页面
		mIntent.putExtra("personDetailInfo", mPersonBean);
		startActivity(mIntent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		m_iCurrentCount = visibleItemCount;
		// For example, firstVisibleItem 90 with 10 visible rows gives a last index of 99.
		m_iLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// With 100 rows loaded this is 99, so a stop at row 99 with an empty search box loads rows
		// from offset 100.
		int iItemLastIndex = contactListAdapter.getCount() - 1;
		// More rows are loaded only after scrolling has stopped with the last adapter row visible
		// and no search term entered.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && m_iLastIndex == iItemLastIndex
				&& ((EditText) m_listLayout.findViewById(R.id.contact_edit)).getText().length() == 0)
		{
			Log.i(TAG, "当前已经滑动到列表最后一项，加载新数据，位置为：" + m_iQueryPosition);
			List<PersonBean> dataList = personService.queryPersonByNum("", m_iQueryNum, m_iQueryPosition);
			// 下一页从已加载的条数之后开始
			m_iQueryPosition += m_iQueryNum;
			// A null or empty result means every stored row is already shown, and the list is left
			// unchanged.
			if (dataList != null && dataList.size() > 0)
			{
				personList.addAll(dataList);
				contactListAdapter.dataChangeNotify(personList);
			}
			else
			{
				Log.i(TAG, "当前联系人数据已全部加载完成，共有联系人记录：" + personList.size() + "条");
			}
		}
	}

	public class LetterListViewListener implements RightCharacterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(String s)
		{

			// Counts the contacts whose sort-index code is below the touched letter's code plus 32
			// and scrolls to that row; touching "a" gives row 0. For example, "B" is 66, plus 32
			// gives 98, so rows indexed "a" (97) are counted.
			int position = 0;
			for (int i = 0; i < personList.size(); i++)
			{
				if ("a".equals(s))
				{
					position = 0;
				}
				else if (character2ASCII(personList.get(i).getSortIndex()) < character2ASCII(s) + 32)
				{
					position++;
				}
			}
			// 将listView移到指定位置
			contactListView.setSelectionFromTop(position, 0);
		}
	}

	/**
	 * 将字符逐个转换成对应的字符码并拼接成整数
	 */
	public static int character2ASCII(String s)
	{
		// Concatenates the decimal char codes and parses the result, so "a" becomes 97 and "ab"
		// becomes 9798. An empty string or a long string whose digits exceed int range makes
		// parseInt throw NumberFormatException.
		char[] chars = s.toCharArray();
		StringBuilder builder = new StringBuilder();
		for (char c : chars)
		{
			builder.append((int) c);
		}
		String str = builder.toString();
		int ascii = Integer.parseInt(str);
		return ascii;
	}

	/**
	 * EditText编辑框增加监听
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Empty text restores the first page of all contacts.
		if (!s.toString().equals(""))
		{
			personList = personService.queryPersonInfo(s.toString());
			contactListAdapter.setDataChanged(personList);
		}
		else
		{
			// Clearing the search restores rows 0–99 and resets the offset so paging resumes at
			// row 100.
			personList = personService.queryPersonByNum("", 100, 0);
			m_iQueryPosition = 100;
			contactListAdapter.setDataChanged(personList);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{   switch(checkedId)
	    {   //加载联系人 机构的tab项
		    case R.id.radio_organize:
		    	radio_organize.setTextColor(0xff0479fb);
			    radio_listForm.setTextColor(0xffffffff);
			    // The organize activity is started once under the id "contact_organize"; later
			    // checks reuse the cached decor view from the top of the stack.
			    if(Constants.contactOrgazineStack1.isEmpty())
				{
				   intent = new Intent(this, ContactSelfOrganizeActivity.class);
				   view = getLocalActivityManager().startActivity("contact_organize", intent).getDecorView();
				   Constants.contactOrgazineStack1.add(view);
				}
				else
				{
					view = Constants.contactOrgazineStack1.peek();
				}
    
				// A view may have only one parent, so it is detached before mainView adds it
				// below.
				final ViewGroup p = (ViewGroup) view.getParent();
			    if(p != null)
		        {   p.removeView(view); }   
			    break;
		    //加载全部联系人		
		    case R.id.radio_listForm:
		    	
			    radio_listForm.setTextColor(0xff0479fb);
			    radio_organize.setTextColor(0xffffffff);
			    // initViews has already pushed this activity's own list layout onto
			    // contactListStack1 (and kept it in m_listLayout: the stack also holds the other
			    // books' lists), so this tab reuses that view rather than starting another
			    // ContactSelfListActivity.
			    if(Constants.contactListStack1.isEmpty())
				{
					intent = new Intent(this, ContactSelfListActivity.class);
					view = getLocalActivityManager().startActivity("contact_list", intent).getDecorView();
					Constants.contactListStack1.add(view);
				}
				else
				{
					view = m_listLayout;
				}
  
				final ViewGroup p1 = (ViewGroup) view.getParent();
			    if(p1 != null)
		        {   p1.removeView(view); }
			    break;	
		    //加载关注，隐藏右上角按钮
		    case R.id.radio_attention:
			     // The attention activity is started through the LocalActivityManager on every
			     // check, and the right title button is hidden.
			     intent = new Intent(this, ContactAttentionActivity.class);
			     view = getLocalActivityManager().startActivity("contact_attention", intent).getDecorView();
			     
			     final ViewGroup p2 = (ViewGroup) view.getParent();
			     if(p2 != null)
			     {
			    	 p2.removeView(view); 
			     }

			     topRightBtn.setVisibility(View.GONE);
			     break;
		    default:break;
	    }
	    
	    // Each tab puts contactTopView back into the title area and sets the right button to "更新"
	    // again.
	    if(checkedId == R.id.radio_listForm)
	    {   
	    	titleView.setVisibility(View.VISIBLE);
			titleView.removeAllViews();
			titleView.addView(contactTopView);
			titleLeftBtn.setVisibility(View.VISIBLE);
	        setContactTitleRightButton("更新", buttonClickListener);
	    }
	    if(checkedId == R.id.radio_organize)
		{
	    	if(m_organizePreferences.getBoolean("Child", true))
	    	{
	    		titleLeftBtn.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		titleLeftBtn.setVisibility(View.VISIBLE);
	    	}
	    	titleView.setVisibility(View.VISIBLE);
			titleView.removeAllViews();
			titleView.addView(contactTopView);
			setContactTitleRightButton("更新", buttonClickListener);
		}
	    if(checkedId == R.id.radio_attention)
		{
	    	titleView.setVisibility(View.VISIBLE);
			titleView.removeAllViews();
			titleView.addView(contactTopView);
			titleLeftBtn.setVisibility(View.VISIBLE);
	    	setContactTitleRightButton("更新", buttonClickListener);
		}
	    //移除mainView上的所有视图，将现在指定的view加入mainView中
	    mainView.removeAllViews();
	    // The chosen view fills mainView in both directions.
	    mainView.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
