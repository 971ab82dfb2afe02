/*
 * Shows the user's contacts from the local contact store and refreshes that store from the server
 * on demand. The list loads in pages of 100 from ContactPersonService: the first page when the
 * screen opens, the next page when scrolling stops at the bottom, and a filtered result while the
 * search box has text. The "更新" title button sends the stored department and person timestamps to
 * the server. The response's records are written to the store on a worker thread, and the new
 * timestamps are saved. Every path then posts a message to a main-thread Handler, which closes the
 * progress dialog, reloads the first page and broadcasts "RefreshOrganize". The callbacks share
 * personList, m_iQueryPosition, m_timestampBean and the msg field.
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
import android.widget.ListView;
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
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.contact.service.TimestampDb;
import com.welvatra.hx.contact.view.RightCharacterListView;
import com.welvatra.hx.haoxinchat.GroupChatActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	private static final String TAG = "ContactListActivity";
	private ListView contactListView;
	private ContactListAdapter contactListAdapter;
	private ContactPersonService personService;
	private List<PersonBean> personList;
	/**
	 * Request parameters for the update call; the same map is reused and its three keys are
	 * overwritten on each update.
	 */
	private HashMap<String, Object> requestMap;
	/**
	 * Anonymous TypeToken subclass, created in initViews, that keeps the generic type
	 * List<PersonBean> so Gson can rebuild typed beans from the JSON records.
	 */
	private TypeToken<List<PersonBean>> targetType;
	private RightCharacterListView letterList;
	private Handler handler;
	private Message msg;

	private EditText contact_edit;

	private RadioGroup bottomRadioGroup;
	private ImageView imageView;
	private Button titleLeftBtn;

	private Button topRightBtn;

	private Intent intent;

	private View view;

	private String requestMethod = Constants.UrlHead
			+ "client.action.ContactsAction$getOrganization";

	private TimestampDb m_timestampDb;

	private String m_strJsonData = "";

	private SharedPreferences m_organizePreferences;

	private long exitTime = 0;

	/**
	 * Set to the visible item count in onScroll.
	 */
	private int m_iCurrentCount;

    private long m_lStartTime = 0;
    private long m_lEndTime = 0;
    
    /**
     * Receives the timestamps read from the database in updateData; the server's new values are
     * written into it and then persisted by updateTimestamp.
     */
    private TimestampBean m_timestampBean = new TimestampBean();

    /**
     * Adapter index of the last visible row, taken from onScroll and compared with the last
     * adapter index to detect the bottom of the list.
     */
    private int m_iLastIndex = 0;
    /**
     * Page size for paging; m_iQueryPosition is the store offset where the next page starts.
     */
    private int m_iQueryNum = 100;
    private int m_iQueryPosition = 0;

    private ImageView m_contactLayout;
    private ImageView m_organizeLayout;
    private ImageView m_groupLayout;
    private ImageView m_attentionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");

        initViews();
		// The Handler is created after initViews, but it only receives messages after a network
		// update, so nothing posts to it while it is still null. Each message first closes the
		// progress dialog opened by doOrganizeAsyncRequest.
		handler = new Handler(new Handler.Callback()
		{

			@Override
			public boolean handleMessage(Message msg)
			{
				MAdaptorProgressDialog.dismiss();
				switch (msg.what)
				{
					case 1:
					{
						String returnString = (String) msg.obj;
						Log.i(TAG, "获取到的数据为：" + returnString);
						// The reply "{}" means there are no contacts; otherwise the JSON list is
						// parsed and written to the store, then the in-memory list is cleared.
						if ("{}".equals(returnString))
						{
							Toast.makeText(ContactListActivity.this, "暂无联系人",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							personList = JsonUtil.fromJson(returnString,
									targetType);
							personService.personDataOperate(personList);
							personList.clear();
						}
						new Thread(uploadDataThread).start();
						m_iQueryPosition = 0;
						contactListAdapter.setDataChanged(personList);
						
			            Intent contacstIntent=new Intent(); 
		                contacstIntent.setAction("RefreshOrganize");
		                sendBroadcast(contacstIntent);
					}
						break;
					case 3:
					    // Result of any update attempt: reload the first 100 contacts and set the
					    // paging offset to 100, so the next scroll-to-bottom reads entries 100 to
					    // 199.
					    personList=personService.queryPersonByNum("", 100, 0);
					    m_iQueryPosition = 100;
						contactListAdapter.dataChangeNotify(personList);

						MAdaptorProgressDialog.dismiss();
						// 通知好信通更新通讯录
			            Intent contacst_Intent=new Intent(); 
		                contacst_Intent.setAction("RefreshOrganize");
		                sendBroadcast(contacst_Intent);
						
						break;
				}
				return false;
			}
		});
	}

	private void initViews()
	{
		setTitleText("通讯录");
		setTitleRightButton("更新", 0, buttonClickListener);
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);

		if (sp.getBoolean("function_guide_contact", true))
		{
			functionGuide("function_guide_contact",
					R.drawable.image_guide_contacts_view);
		}

		Constants.contactOrgazineTitleStack.add(contactTopView);
		topRightBtn = (Button) contactTopView.findViewById(R.id.contact_title_rightBtn);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		View view = getLayoutInflater().inflate(R.layout.contact_selflisting_list, null);
		mainView.addView(view, layoutParams);

		contact_edit = (EditText) view.findViewById(R.id.contact_edit);
		contact_edit.addTextChangedListener(this);
		
		
		Constants.contactListStack.add(view);
		letterList = (RightCharacterListView) view
				.findViewById(R.id.rightSideBar);
		letterList
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		contactListView = (ListView) view.findViewById(R.id.contact_list);
		contactListView.setOnItemClickListener(this);
		contactListView.setOnScrollListener(this);

		personService = new ContactPersonService(this);
		requestMap = new HashMap<String, Object>();

		targetType = new TypeToken<List<PersonBean>>()
		{
		};

		// Only the first 100 contacts are loaded at start, so the offset moves from 0 to 100 for
		// the first scroll page.
		personList = personService.queryPersonByNum("", 100, 0);
		
		m_iQueryPosition += 100;

		contactListAdapter = new ContactListAdapter(this, personList);
		contactListView.setAdapter(contactListAdapter);

		
		m_contactLayout = (ImageView)view.findViewById(R.id.im_allcontact);
		m_organizeLayout = (ImageView)view.findViewById(R.id.im_organize);
		m_groupLayout = (ImageView)view.findViewById(R.id.im_group);
		m_attentionLayout = (ImageView)view.findViewById(R.id.im_attention);
		
		m_contactLayout.setOnClickListener(otherClickListener);
		m_organizeLayout.setOnClickListener(organizeClickListener);
		m_groupLayout.setOnClickListener(groupClickListener);
		m_attentionLayout.setOnClickListener(attentionClickListener);

		Constants.contactListStack.add(view);

		m_timestampDb = new TimestampDb(getApplicationContext());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "调用ContactListActivity的onDestroy方法。。。。。。");
		// These shared stacks in Constants are filled in initViews. Clearing them, and removing
		// this title view, drops this screen's references when it is destroyed.
		Constants.contactOrgazineStack.clear();
		Constants.contactListStack.clear();
		Constants.contactOrgazineTitleStack.remove(contactTopView);
	}

	// 重新查询联系人并通知刷新列表
	private Runnable uploadDataThread = new Runnable()
	{

		@Override
		public void run()
	    {
			personList = personService.queryPersonByNum("", 100, 0);

			msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 点击更新按钮，更新数据
	 */
	private void updateData()
	{
		m_timestampBean = m_timestampDb.selectTimestamp();
		Log.d(TAG,"当前获取到的更新通讯录时间戳为："+m_timestampBean.getPersonTimestamp());
		
		// An empty stored timestamp sends 0, which asks for all records. Otherwise the stored
		// decimal text is sent as a long, so "1500" becomes 1500L.
		if("".equals(m_timestampBean.getDepartmentTimestamp()))
		{
			requestMap.put("deptLastReceivedTime", 0);
		}
		else
		{
			requestMap.put("deptLastReceivedTime", Long.valueOf(m_timestampBean.getDepartmentTimestamp()));
		}
		
		if("".equals(m_timestampBean.getPersonTimestamp()))
		{
			requestMap.put("userLastReceivedTime", 0);
		}
		else
		{
			requestMap.put("userLastReceivedTime", Long.valueOf(m_timestampBean.getPersonTimestamp()));
		}

		requestMap.put("userId", Constants.userId);

		doOrganizeAsyncRequest(requestMethod, requestMap);
	}

	/**
	 * 更新数据
	 */
	private Runnable updateDataThread = new Runnable()
	{

		@Override
		public void run()
	    {
			personList = JsonUtil.fromJson(m_strJsonData, targetType);

			personService.personDataOperate(personList);
			m_timestampDb.updateTimestamp(m_timestampBean);

			msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 请求网络数据
	 * 
	 */
	private void doOrganizeAsyncRequest(String urlString,
			HashMap<String, Object> paramMap)
	{
		// The dialog is not modal-cancellable and is closed by the Handler, by onError or by the
		// catch block below, depending on which path the request takes.
		MAdaptorProgressDialog.show(this, "", "数据更新中，请稍候", false, null);

		try
		{
			ServerAdaptor.getInstance(this).doAction(1, urlString, paramMap,
					new ServiceSyncListener()
                    {
						@Override
						public void onSuccess(ActionResponse returnObject)
						{
							try
							{
								JSONObject object = (JSONObject) returnObject
										.getReturnData();

								if (!object.isNull("deptLastReceivedTime"))
								{
									long lDepartTime = object
											.getLong("deptLastReceivedTime");

									// A time of 0 is stored as the text "0", not as an empty
									// string. On the next update it is therefore parsed back to 0L
									// rather than going through the empty-string branch.
									if (0 == lDepartTime)
									{
										m_timestampBean
												.setDepartmentTimestamp("0");
									}
									else
									{
										m_timestampBean
												.setDepartmentTimestamp(String
														.valueOf(lDepartTime));
									}
								}

								if (!object.isNull("userLastReceivedTime"))
								{
									long lUserTime = object
											.getLong("userLastReceivedTime");
									if (0 == lUserTime)
									{
										m_timestampBean
												.setPersonTimestamp(String
														.valueOf(0));
									}
									else
									{
										m_timestampBean
												.setPersonTimestamp(String
														.valueOf(lUserTime));
									}
								}

								// Timestamps are saved only after the records are stored, so the next
								// request starts from the server's new time.

								if (!object.isNull("records"))
								{

									JSONArray jsonArray = object
											.getJSONArray("records");

									m_strJsonData = jsonArray.toString();
									Log.i(TAG, ""+m_strJsonData);
									if ("{}".equals(m_strJsonData))
									{
										Toast.makeText(ContactListActivity.this,
										        	  "暂无联系人数据更新",
														Toast.LENGTH_SHORT).show();
										m_timestampDb.updateTimestamp(m_timestampBean);

										msg = handler.obtainMessage();
										msg.what = 3;
										handler.sendMessage(msg);
									}
									else
									{
										// Non-empty records are parsed and written on a worker
										// thread. That thread also saves the timestamps and sends
										// message 3 when it is done.
										new Thread(updateDataThread).start();
									}
								}
								else
								{
									// The response had no records, so only the new timestamps are
									// saved before the list reloads.
									m_timestampDb.updateTimestamp(m_timestampBean);
									msg = handler.obtainMessage();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							}
							catch (Exception e)
							{
								Log.e(TAG, "解析获取到的通讯录时间戳异常："+e.getMessage());

								// If parsing fails, the list still reloads and the dialog closes,
								// but the timestamps are not saved. The next update therefore
								// resends the previous times.
								msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
							}
							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject)
						{
							Toast.makeText(
									ContactListActivity.this,
									"获取联系人失败",
									Toast.LENGTH_SHORT).show();
							MAdaptorProgressDialog.dismiss();
							super.onError(returnObject);
						}
					});
		}
		catch (MAdaptorException e)
		{
			e.printStackTrace();
			Log.e(TAG, "通讯录数据加载异常："+e.getMessage());
			MAdaptorProgressDialog.dismiss();
		}
	}

	/**
	 * Jumps the list to a letter picked on the right-hand sidebar.
	 */
	public class LetterListViewListener implements
			RightCharacterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(String s)
		{
			// For any letter other than "a", num counts the entries whose sort index code is below
			// the letter's code plus 32. For example, "C" gives 67 + 32 = 99 ('c'), so entries
			// indexed "a" (97) and "b" (98) are counted. When the list is ordered by sort index,
			// that count is the position of the first "c" entry. For "a", num stays 0 and the list
			// scrolls to the top.
			int num = 0;
			for (int i = 0; i < personList.size(); i++)
			{
				if ("a".equals(s))
				{
					num = 0;
				}
				else if (character2ASCII(personList.get(i).getSortIndex()) < character2ASCII(s) + 32)
				{
					num++;
				}
			}
			contactListView.setSelectionFromTop(num, 0);

		}

	}

	
	private View.OnClickListener groupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		    Intent intent = new Intent(ContactListActivity.this, GroupChatActivity.class);
		    startActivity(intent);
		}
	};
	
	private View.OnClickListener organizeClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ContactListActivity.this, OrganizationActivity.class);
			ContactListActivity.this.startActivity(intent);
		}
	};
	
	
	private View.OnClickListener attentionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ContactListActivity.this, ContactAttentionActivity.class);
			ContactListActivity.this.startActivity(intent);
		}
	};
	
	private View.OnClickListener otherClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ContactListActivity.this, OthersContactActivity.class);
			startActivity(intent);
		}
	};

	MOAOnClickListener buttonClickListener = new MOAOnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(TAG, v.getId() + "");
			// The back button closes the screen; the right title button ("更新") starts the server
			// update.
			switch (v.getId())
			{
				case R.id.title_leftBtnBack:
					finish();
					break;
				case R.id.title_rightBtn:
					Log.d(TAG, "R.id.title_rightBtn");
					updateData();
					break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The position is used directly as an index into personList, so personList must hold the
		// same entries, in the same order, as the adapter shows.
		PersonBean bean = personList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		intent.putExtra("personDetailInfo", bean);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		m_iCurrentCount = visibleItemCount;
		// For example, first visible 90 with 10 visible rows gives a last index of 99.
		m_iLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
		int iItemLastIndex = contactListAdapter.getCount()-1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// The next page loads only when scrolling has stopped on the final adapter row and the
			// search box is empty. This keeps pages from being appended to a filtered result. For
			// example, with 100 rows loaded, stopping on row 99 reads 100 rows from offset 100.
			if (m_iLastIndex == iItemLastIndex && "".equals(contact_edit.getText().toString()))
			{
				Log.i(TAG, "当前已经滑动到列表最后一项，加载新数据，位置为："+m_iQueryPosition);
				
				List<PersonBean> dataList = personService.queryPersonByNum("",m_iQueryNum, m_iQueryPosition);
				// 下一页从已加载的条数之后开始
				m_iQueryPosition += m_iQueryNum;
				// An empty or null page means the store has no more contacts; the list is left
				// unchanged.
				if(null !=dataList && dataList.size() >0)
				{
					personList.addAll(dataList);
					contactListAdapter.dataChangeNotify(personList);
				}
				else
				{
					Log.i(TAG, "当前联系人数据已全部加载完成，共有联系人记录："+personList.size()+"条");
				}
			}
		}
	}

	/**
	 * Joins the decimal code of every character and parses the result, so "A" gives 65 and "ab"
	 * gives "97" + "98" = 9798. A single character therefore yields its plain character code.
	 */
	public static int character2ASCII(String character)
	{
		char[] temp = character.toCharArray();

		StringBuilder sb = new StringBuilder();
		for (char cc : temp)
		{
			sb.append((int) cc);
		}
		String str = sb.toString();

		return Integer.parseInt(str);
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// A non-empty query replaces the list with the full search result, and paging stays off
		// until the box is cleared. Clearing it reloads the first 100 contacts and resets the
		// offset to 100.
		if(!s.toString().equals(""))
		{	
		    personList = personService.queryPersonInfo(s.toString());
		    contactListAdapter.setDataChanged(personList);
		}
		else
		{

		    personList = personService.queryPersonByNum("", 100,0);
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
	{
		// Only the attention tab is handled. It starts ContactAttentionActivity inside this
		// activity's local activity manager, detaches its decor view from any current parent so it
		// can be added elsewhere, and hides the top-right button.
		switch (checkedId)
		{
			case R.id.radio_attention:
				intent = new Intent(this, ContactAttentionActivity.class);
				view = getLocalActivityManager().startActivity(
						"contact_attention", intent).getDecorView();
				ViewGroup p = (ViewGroup) view.getParent();
				if (p != null)
				{
					p.removeView(view);
				}

				topRightBtn.setVisibility(View.GONE);
				break;
		}
	}
}
