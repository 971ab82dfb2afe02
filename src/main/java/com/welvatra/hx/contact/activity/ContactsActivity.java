/*
 * Shows the contacts as a list that loads 100 rows at a time, with a search box and a side letter
 * bar. onCreate runs initView, then initData, and only then binds the adapter to m_personList, so
 * the adapter starts with initData's first page. Scrolling to the last row while the search box is
 * empty appends the next page to that same list. Typing swaps in search results, and clearing the
 * text swaps back to all_personList. Row taps and letter touches index into whichever list is
 * current.
 */
package com.welvatra.hx.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.adapter.ContactListAdapter;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.contact.view.RightCharacterListView;
import com.welvatra.hx.contact.view.RightCharacterListView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsActivity extends BaseActivity implements
		OnItemClickListener, OnScrollListener,TextWatcher {

	private ListView m_contactsListView;
	private RightCharacterListView m_rightCharacterListView;
	private EditText m_queryContactEdt;
	private ContactListAdapter m_contactListAdapter;
	private ContactPersonService personService;
	private ContactPersonService m_personDb;
	private static final String TAG = "ContactsActivity";
	// 当前屏中item的数量
	private int m_iCurrentCount;
	// 最后一个item的索引
	private int m_iLastIndex = 0;
	// 每次查询的数量
	private int m_iQueryNum = 100;
	// 查询的起始位置
	private int m_iQueryPosition = 0;
	private RelativeLayout.LayoutParams params;
	private View view;
	
	private Pattern pattern = Pattern.compile("[0-9]*");
	private boolean isselect = false;

	/**
	 * While the search box is empty this is the same object as all_personList, so pages appended
	 * on scroll also land in the list restored when a search is cleared.
	 */
	private List<PersonBean> m_personList = new ArrayList<PersonBean>();
	private List<PersonBean> all_personList = new ArrayList<PersonBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
		m_contactListAdapter = new ContactListAdapter(this, m_personList);
		m_contactsListView.setAdapter(m_contactListAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		view = getLayoutInflater().inflate(
				R.layout.activity_contact_list_main, null);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mainView.addView(view, params);
		m_contactsListView = (ListView) view.findViewById(R.id.listViewContacts);
		m_rightCharacterListView = (RightCharacterListView) view
				.findViewById(R.id.listViewContactRightCharacter);
		m_queryContactEdt = (EditText) view.findViewById(R.id.edtContactsSearch);

		m_contactsListView.setDivider(getResources().getDrawable(
				R.drawable.line));

		m_contactsListView.setOnItemClickListener(this);
		m_contactsListView.setOnScrollListener(this);
		m_rightCharacterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		personService = new ContactPersonService(this);
		m_personList = personService.queryPersonByNum("", 100, 0);
		// initData later points all_personList at the paged list. Clearing the search box puts it back.
		all_personList = m_personList;

		m_queryContactEdt.addTextChangedListener(this);

		setTitleText("通讯录");
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, this);

	}

	private void initData() {
		m_personDb = new ContactPersonService(getApplicationContext());
		// Reads m_iQueryNum (100) rows from offset m_iQueryPosition (0 on create) and replaces the
		// list initView loaded.
		m_personList = m_personDb.queryPersonByNum("", m_iQueryNum,
				m_iQueryPosition);
		all_personList = m_personList;
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View rowView, int position,
			long id) {

		// position indexes the list the adapter currently shows: search results while text is
		// typed, otherwise the paged list.
		PersonBean selectedPerson = m_personList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, ContactDetailActivity.class);
		intent.putExtra("personDetailInfo", selectedPerson);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		m_iCurrentCount = visibleItemCount;
		// Index of the last visible row. For example, first visible 90 with 10 visible gives 99,
		// the last row of a 100-row first page, which onScrollStateChanged compares with the
		// adapter's last index.
		m_iLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停止、并且最后一个Item是当前List中Item的最后一项

		int iItemLastIndex = m_contactListAdapter.getCount() - 1;
		// Loads more only when scrolling has stopped, the last visible row is the adapter's last
		// row and the search text is empty, so search results never get paged rows appended.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& m_iLastIndex == iItemLastIndex
				&& m_queryContactEdt.getText().length() == 0) {
			// 当查询所有时，可判断滑动的位置加上一次查询最大数量，实现分批加载数据
			m_iQueryPosition += m_iQueryNum;
			Log.i(TAG, "当前已经滑动到列表最后一项，加载新数据，位置为：" + m_iQueryPosition);

			// The offset is advanced before this query, so successive loads read rows 100–199,
			// then 200–299. A null or empty result leaves the list as it is, but the offset stays
			// advanced.
			List<PersonBean> dataList = m_personDb.queryPersonByNum("",
					m_iQueryNum, m_iQueryPosition);

			// 如果联系人列表加载到最后一项数据后无新数据，则记录日志
			// 否则添加联系人数据到Adapter进行绑定
			if ((dataList != null) && (dataList.size() > 0)) {
				// Grows the list shared with all_personList in place, then has the adapter redraw.
				m_personList.addAll(dataList);
				m_contactListAdapter.dataChangeNotify(m_personList);
			} else {
				Log.i(TAG, "当前联系人数据已全部加载完成，共有联系人记录：" + m_personList.size() + "条");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// initView registers this activity as the title's left-button listener, so that button's
		// id arrives here and closes the screen.
		switch (v.getId()) {
		case R.id.title_leftBtn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 右侧字母列表监听类
	 */
	public class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			int num = 0;

			// Counts entries whose sort index encodes below the touched letter's code plus 32, and
			// scrolls so that count becomes the top row. Touching "C" gives 67+32 = 99, the code
			// of "c", so entries indexed "a" or "b" are counted. Touching "a" keeps num at 0, the
			// top. The jump lands right only if m_personList is ordered by sort index.
			for (int i = 0; i < m_personList.size(); i++) {

				if ("a".equals(s)) {
					num = 0;
				} else {
					if (character2ASCII(m_personList.get(i).getSortIndex()) < character2ASCII(s) + 32) {
						num++;
					}
				}
			}
			m_contactsListView.setSelectionFromTop(num, 0);
		}

	}
	

	/**
	 * Joins the decimal code of each char and parses the result, so "b" gives 98 and "ab" gives
	 * 9798. An empty string, or one long enough to exceed int range, makes parseInt throw
	 * NumberFormatException.
	 */
	public static int character2ASCII(String input) {
		char[] temp = input.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char ch : temp) {
			sb.append((int) ch);
		}
		String asciis = sb.toString();
		return  Integer.parseInt(asciis);
	}
	

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Non-empty text shows the results of queryPersonInfo. Empty text restores all_personList,
		// including pages appended by scrolling, because that list was grown in place.
		if(!(s.toString().equals(""))){
			m_personList = personService.queryPersonInfo(s.toString());
			m_contactListAdapter.setDataChanged(m_personList);
		}else {
			m_personList = all_personList;
			m_contactListAdapter.setDataChanged(m_personList);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}
	
}
