/*
 * Shows a shared contact list that is read from a local database in pages of 100, with a letter
 * side bar, search filtering and loading of further pages when the list is scrolled to the bottom.
 * The title's right button runs updateData, which sends the stored department and person
 * timestamps to the server. doOrganizeAsyncRequest copies the returned timestamps into
 * m_timestampBean and hands the records JSON to updateDataThread. That thread writes the records
 * and saves the timestamps, then posts message 3 so the handler reloads the first page on the main
 * thread. personList and m_iQueryPosition are shared by paging, search and reload, so each of
 * those either replaces or extends the list and moves the offset with it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welvatra.hx.contact.service.ContactSelfPersonService;
import com.welvatra.hx.contact.service.TimestampDb;
import com.welvatra.hx.contact.view.RightCharacterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactShareListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,AbsListView.OnScrollListener,TextWatcher,RadioGroup.OnCheckedChangeListener,View.OnClickListener  {

	private final static String TAG="ContactShareListActivity";
	/**
	 * List backing the adapter; replaced by reloads and search results, and extended in place by
	 * scroll paging.
	 */
	private List<PersonBean> personList;
	private ContactSelfPersonService personService;
	private Intent intent;
	private ListView contactListView;
	private ContactListAdapter contactListAdapter;
	private RightCharacterListView letterList;
	private View view;
	private View m_listLayout; // 本页的列表布局
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout1, linearLayout2;
	private ImageView imageView;
	/**
	 * Reused for every update request; updateData overwrites the same three keys each time.
	 */
	private HashMap<String, Object> requestMap;
	/**
	 * Gson type used to parse a JSON array of records into List<PersonBean>.
	 */
	private TypeToken<List<PersonBean>> targetType;
	private String requestMethod=Constants.UrlHead + "client.action.PhoneBookInterAction$getShardPhoneBook";
	private Button topRightBtn;
	private Button titleLeftBtn;
	private SharedPreferences m_organizePreferences;
	private Handler handler;
	private Message msg;
    /**
     * Records JSON handed from the network callback to updateDataThread, which parses it off the
     * main thread.
     */
    private String m_strJsonData="";
	private long exitTime = 0;
	private long m_lStartTime=0;
	private long m_lEndTime=0;
	/**
	 * Filled from the database in updateData, then overwritten field by field with server values
	 * before being saved.
	 */
	private TimestampBean m_timestampBean=new TimestampBean();
	private TimestampDb m_timestampDb;
	private int m_iCurrentCount;//当前可见的联系人项数
	private int m_iLastIndex=0;//当前ListView加载到的最后一项
	private int m_iQueryNum=100;//分批查询的每批联系人数量
	/**
	 * initViews loads 100 rows and moves this to 100; after two bottom-of-list loads it is 300.
	 */
	private int m_iQueryPosition=0;//查询偏移量
	
	/**
	 * Back finishes this screen; the right title button starts the server update.
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, v.getId() + "");
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				ContactShareListActivity.this.finish();
				break;
			case R.id.title_rightBtn:
				Log.d(TAG, "R.id.title_rightBtn1");
				updateData();
				break;
			}
		}
	};

	/**
	 * Opens the organisation screen.
	 */
	private View.OnClickListener organizeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactShareListActivity.this, OrganizationActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Opens the contact list screen.
	 */
	private View.OnClickListener backClickListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ContactShareListActivity.this, ContactListActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * initViews loads the first page synchronously, so the handler is only needed later, once an
	 * update or paging result is posted.
	 */
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d(TAG,"in onCreate method");
        initViews();
        
	    // The Handler(Callback) form binds to the looper of the thread that builds it, here the
	    // main thread, so worker threads post results through it. Every message dismisses the
	    // progress dialog first. Returning false lets Handler's own handleMessage run as well.
	    handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				MAdaptorProgressDialog.dismiss();
				switch (msg.what) {
				// Treats msg.obj as a JSON string: "{}" shows a no-contacts toast; anything else
				// is parsed and written to the database. The offset is reset to 0 so the next page
				// read starts at the first row.
				case 1:
					//获取最新数据
					String returnString = (String) msg.obj;
					Log.i(TAG, "获取到的数据为："+returnString);
					if("{}".equals(returnString)){
						Toast.makeText(ContactShareListActivity.this, "暂无联系人", Toast.LENGTH_SHORT).show();
					}else{
						personList=JsonUtil.fromJson(returnString, targetType);
						personService.personDataOperate(personList);
						personList.clear();
					}
					// 新开线程从本地数据库重新读取联系人
					new Thread(uploadDataThread).start();
					m_iQueryPosition=0;
					contactListAdapter.setDataChanged(personList);
					break;

				// Posted after an update finishes, whether records were written, none came back or
				// parsing failed. It reloads rows 0–99 and sets the offset to 100, so the next
				// scroll page starts at the 101st row.
				case 3:
					//更新通讯录
				    personList = personService.queryPersonByNum1("", 100, 0);
				    m_iQueryPosition=100;
					contactListAdapter.dataChangeNotify(personList);
					MAdaptorProgressDialog.dismiss();
					break;
				}

				return false;
			}
		});
	}
	
	/**
	 * Reads the first 100 rows off the main thread and posts message 1 to the handler.
	 */
	private Runnable uploadDataThread = new Runnable(){
		@Override
		public void run() {
			//从本地数据库读取联系人
			personList = personService.queryPersonByNum1("", 100, 0);
			msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * 更新本地通讯录
	 */
	private void updateData(){
		//获取当前本地通讯录时间戳
		m_timestampBean=m_timestampDb.selectTimestamp();
		Log.d(TAG, "当前获取到的更新通讯录时间戳为："+m_timestampBean.getPersonTimestamp());
		
		if("".equals(m_timestampBean.getDepartmentTimestamp())){
			requestMap.put("deptLastReceivedTime", 0);
		}else{
			requestMap.put("deptLastReceivedTime", Long.valueOf(m_timestampBean.getDepartmentTimestamp()));
		}
		
		if("".equals(m_timestampBean.getPersonTimestamp())){
			requestMap.put("userLastReceivedTime", 0);
		}else{
			requestMap.put("userLastReceivedTime", Long.valueOf(m_timestampBean.getPersonTimestamp()));
		}
		
		requestMap.put("userId", Constants.userId);
		
		//获取时间戳之后的数据
		doOrganizeAsyncRequest(requestMethod, this.requestMap);
	}
	
	/**
	 * Runs the database write away from the main thread. Message 3 then moves the list reload back
	 * onto the main thread.
	 */
	private Runnable updateDataThread = new Runnable(){
		@Override
		public void run() {
			//向本地数据库写数据
			personList = JsonUtil.fromJson(m_strJsonData, targetType);
			personService.personDataOperate(personList);
			m_timestampDb.updateTimestamp(m_timestampBean);//保存到数据库
			msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};
    
    //将通讯录界面顶层视图添加到当前视图
    private void initViews(){
		//隐藏父类视图
		titleView.setVisibility(View.GONE);
		//功能使用引导
	    if(sp.getBoolean("function_guide_contact", true)){
	    	functionGuide("function_guide_contact", R.drawable.image_guide_contacts_view);
	    }
		// Removed again in onDestroy so the shared stack does not keep this screen's title view.
		Constants.contactOrgazineTitleStack.add(contactTopView);
		topRightBtn = (Button) contactTopView.findViewById(R.id.contact_title_rightBtn);
		titleLeftBtn = (Button) contactTopView.findViewById(R.id.contact_title_leftBtn);
		RelativeLayout.LayoutParams rpShareViews = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View view=getLayoutInflater().inflate(R.layout.contact_selflisting_list, null);
		mainView.addView(view, rpShareViews);
		
		letterList=(RightCharacterListView)view.findViewById(R.id.rightSideBar);
		letterList.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		contactListView=(ListView)view.findViewById(R.id.contact_list);
		contactListView.setOnItemClickListener(this);
		contactListView.setDivider(getResources().getDrawable(R.drawable.line));
        
		contactListView.setOnScrollListener(this);//监听摇动事件，判断是否加载新数据
		
		personService=new ContactSelfPersonService(this);
		requestMap=new HashMap<String,Object>();
		targetType=new TypeToken<List<PersonBean>>() {};//数据解析对象

		// First page: 100 rows from offset 0.
		personList = personService.queryPersonByNum1("", 100, 0);
		m_iQueryPosition+=100;

		contactListAdapter = new ContactListAdapter(this, personList);
		contactListView.setAdapter(contactListAdapter);
		
		relativeLayout=(RelativeLayout)findViewById(R.id.query_contact1);
		linearLayout1=(LinearLayout)findViewById(R.id.liearlayoutself1);
		linearLayout2=(LinearLayout)findViewById(R.id.liearlayoutself);
		imageView=(ImageView)findViewById(R.id.imgview);
		relativeLayout.setVisibility(View.GONE);
		linearLayout1.setVisibility(View.GONE);
		linearLayout2.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// onCheckedChanged reuses m_listLayout while this stack is non-empty; onDestroy removes
		// the entry.
		Constants.contactListStack1.add(view);
		m_listLayout = view;
        
		//数据库
		m_timestampDb=new TimestampDb(getApplicationContext(), "share");
    }

    /**
     * Undoes the registrations made in initViews. contactOrgazineStack2 is cleared entirely, not
     * just of this screen's entries.
     */
    protected void onDestroy(){
		super.onDestroy();
   		Log.e(TAG, "调用ContactListActivity的onDestroy方法。。。。。。");
		Constants.contactOrgazineStack2.clear();
		Constants.contactListStack1.remove(m_listLayout);
		Constants.contactOrgazineTitleStack.remove(contactTopView);
	}
    
	//通讯录界面字母列表监听器
	public class LetterListViewListener implements
			RightCharacterListView.OnTouchingLetterChangedListener {

		/**
		 * Counts loaded rows whose sortIndex code is below the touched letter's code plus 32, then
		 * scrolls to that position. With s = "C" (67) the threshold is 99, so rows with sortIndex
		 * "a" (97) or "b" (98) are counted; five such rows scroll the list to position 5. "a"
		 * always goes to the top. Only rows already paged into personList are counted.
		 */
		public void onTouchingLetterChanged(String s) {
			int num=0;
			for (int i = 0; i < personList.size(); i++) {
				
				if("a".equals(s)){
					num=0;
				}else if(character2ASCII(personList.get(i).getSortIndex())<(character2ASCII(s)+32)) {
					num++;
				}
				
			}
			contactListView.setSelectionFromTop(num, 0);
		}
	}
	
	//从服务器获取通讯录
	private void doOrganizeAsyncRequest(String requestMethod,
			HashMap<String, Object> requestMap) {
		// The dialog is dismissed by the handler on both messages, by onError, or by the catch
		// below.
		MAdaptorProgressDialog.show(this, "", "数据更新中，请稍候", false,null);
		try {
			ServerAdaptor.getInstance(this).doAction(
					1, requestMethod, requestMap,
					new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							try {
							    // A return value that is not a JSONObject throws here; the catch
							    // below still posts message 3.
							    JSONObject jsonObj=(JSONObject)returnObject.getReturnData();//第一层外部返回数据包
							    
							    //解析获取到的时间戳
							    if(!jsonObj.isNull("deptLastReceivedTime")){
								    long lDepartTime=jsonObj.getLong("deptLastReceivedTime");
								    if(0==lDepartTime){
								    	m_timestampBean.setDepartmentTimestamp("0");
								    }else{
								        m_timestampBean.setDepartmentTimestamp(String.valueOf(lDepartTime));
								    }
							    }
							    
							    if(!jsonObj.isNull("userLastReceivedTime")){
								    long lUserTime=jsonObj.getLong("userLastReceivedTime");
								    if(0==lUserTime){
								    	m_timestampBean.setPersonTimestamp(String.valueOf("0"));
								    }else{
								        m_timestampBean.setPersonTimestamp(String.valueOf(lUserTime));
								    }
							    }
							    
							    // The timestamps are saved only after the records have been written, so the
							    // next sync asks only for changes after this response.
							    
							    //获取通讯录json数据
							    if(!jsonObj.isNull("records")){
							        JSONArray jsonArray=jsonObj.getJSONArray("records");//第二层内部返回数据包
							        m_strJsonData=jsonArray.toString();
							        Log.i(TAG, ""+m_strJsonData);//打印通讯录数据
							        
							        if("{}".equals(m_strJsonData)){
							        	Toast.makeText(ContactShareListActivity.this, "暂无联系人数据更新", Toast.LENGTH_SHORT).show();
							        	m_timestampDb.updateTimestamp(m_timestampBean);//保存到数据库
							        	msg = handler.obtainMessage();
							        	msg.what = 3;
							        	handler.sendMessage(msg);
							        }else{
							            // 每次更新数据后，新开处理线程将数据写入数据库
							        	new Thread(updateDataThread).start();
							        }
							    }else{
							    	m_timestampDb.updateTimestamp(m_timestampBean);//保存到数据库
							    	msg = handler.obtainMessage();
						        	msg.what = 3;
						        	handler.sendMessage(msg);
							    }

							} catch (Exception ex) {
							    Log.e(TAG,"解析获取到的通讯录时间戳异常："+ex.getMessage());
							    msg = handler.obtainMessage();
					        	msg.what = 3;
					        	handler.sendMessage(msg);
							}
							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Toast.makeText(ContactShareListActivity.this,
									"获取联系人失败", Toast.LENGTH_SHORT).show();
							MAdaptorProgressDialog.dismiss();
							super.onError(returnObject);
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			Log.e(TAG, "通讯录数据加载异常："+e.getMessage());
			MAdaptorProgressDialog.dismiss();
		}
	}

	/**
	 * The position indexes personList directly, so the adapter must show that same list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PersonBean bean = personList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		intent.putExtra("personDetailInfo", bean);
		startActivity(intent);
	}

	/**
	 * Remembers the last visible index, e.g. first 89 and 11 visible gives 99, which is the last
	 * index of a 100-row list.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		m_iCurrentCount=visibleItemCount;
		m_iLastIndex=firstVisibleItem+visibleItemCount-1;
	}

	/**
	 * Loads the next page only when scrolling stops with the last adapter row visible. With 100
	 * rows and offset 100, rows 100–199 are appended and the offset becomes 200. The offset
	 * advances even when the page comes back empty.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int iItemLastIndex=contactListAdapter.getCount()-1;//获取数据源最后一项的索引

		//判断当前动屏是否滑到ListView的最底部
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && m_iLastIndex==iItemLastIndex){
			Log.i(TAG,"当前已经滑动到列表最后一项，加载新数据，位置为："+m_iQueryPosition);
			List<PersonBean> personList1 = personService.queryPersonByNum1("", m_iQueryNum, m_iQueryPosition);
			// 下一页从已加载的条数之后开始
			m_iQueryPosition+=m_iQueryNum;
			if(personList1!=null && personList1.size()>0){
				personList.addAll(personList1);
				contactListAdapter.dataChangeNotify(personList);
			}else{
				Log.i(TAG,"当前联系人数据已全部加载完成，共有联系人记录："+personList.size()+"条");
			}
		}
	}
	
	//将中文转换为ASCII码值
	public static int character2ASCII(String s) {

		char[] stringArray = s.toCharArray();
		StringBuilder sb=new StringBuilder();
		for (Character cha : stringArray) {
			int code = cha;
			sb.append(code);
		}
		return Integer.parseInt(sb.toString());
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Non-empty text replaces the list with the matching rows; when the text is cleared the last
	 * results stay on screen.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(!s.toString().equals("")){
	        personList=personService.queryPersonInfo(s.toString());
	        contactListAdapter.setDataChanged(personList);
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

	/**
	 * Chooses the view for the selected tab, detaches it from any old parent and puts it alone in
	 * mainView. The list tab reuses m_listLayout when the stack holds an entry, and otherwise
	 * starts ContactSelfListActivity in the local activity manager. The attention tab starts
	 * ContactAttentionActivity and hides the right title button.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_listForm:// 显示列表形式

				if (Constants.contactListStack1.isEmpty()) {
					intent = new Intent(ContactShareListActivity.this,
							ContactSelfListActivity.class);
					view = getLocalActivityManager().startActivity(
							"contact_list", intent)
							.getDecorView();
					Constants.contactListStack1.add(view);
				} else {
					view = m_listLayout;
				}
				// A View can have only one parent, so addView below would throw
				// IllegalStateException if it were still attached elsewhere.
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
				break;

			case R.id.radio_attention:
				intent = new Intent(ContactShareListActivity.this,
						ContactAttentionActivity.class);
				view = getLocalActivityManager().startActivity(
						"contact_attention", intent).getDecorView();

				ViewGroup parent3 = (ViewGroup) view.getParent();
				if (parent3 != null) {
					parent3.removeView(view);
				}
				topRightBtn.setVisibility(View.GONE);
				break;
			}

			if (checkedId == R.id.radio_listForm) {
				titleView.setVisibility(View.GONE);
				titleView.removeAllViews();
				titleView.addView(contactTopView);
				titleLeftBtn.setVisibility(View.GONE);
				setContactTitleRightButton("更新", buttonClickListener);
			}
			if (checkedId == R.id.radio_organize) {
				if (m_organizePreferences.getBoolean("Child", true)){
					titleLeftBtn.setVisibility(View.GONE);
				} else {
					titleLeftBtn.setVisibility(View.GONE);
				}
				titleView.setVisibility(View.GONE);
				titleView.removeAllViews();
				setContactTitleRightButton("更新", buttonClickListener);
			}
			if (checkedId == R.id.radio_attention) {
				titleView.setVisibility(View.GONE);
				titleView.removeAllViews();
				titleLeftBtn.setVisibility(View.GONE);
				setContactTitleRightButton("更新", buttonClickListener);
			}
			// Clears the previous tab's content before adding the chosen view so that it fills the
			// container.
			mainView.removeAllViews();
			mainView.addView(view, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));	
	}
	
}
