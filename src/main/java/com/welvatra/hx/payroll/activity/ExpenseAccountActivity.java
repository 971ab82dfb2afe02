/*
 * Shows the signed-in user's expense claims in a pull-to-refresh list. onCreate builds a
 * SimpleAdapter over the shared rows list and starts the first load. Each load, first or pulled,
 * sends the user's phone and party id to the getExpenseList action and shows a cancelable progress
 * dialog. The reply is turned into display maps keyed title, amount and time, which the adapter
 * binds to the three text views of fg_text_item. Both success and error end the refresh state, so
 * the list never stays stuck showing a pull.
 */
package com.welvatra.hx.payroll.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.RefreshListView;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报销单：本人的报销单（事由、金额、时间与审批状态），标题取 titleName
 */
public class ExpenseAccountActivity extends BaseActivity implements RefreshListView.IOnRefreshListener {
	private RefreshListView listView;
	/**
	 * The adapter keeps this exact list object, so it is cleared and refilled in place and never
	 * reassigned. A new list would leave the adapter drawing the old one.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.fg_popularize_activity, null);
		mainView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setTitleText(getIntent().getStringExtra("titleName"));
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		listView = (RefreshListView) view.findViewById(R.id.populrize_listview);
		adapter = new SimpleAdapter(this, rows, R.layout.fg_text_item, new String[] { "title", "amount", "time" },
				new int[] { R.id.title_tv, R.id.content_tv, R.id.time_tv });
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		getExpenseList();
	}

	private void getExpenseList() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("userPhone", Constants.mobile);
		request.put("partyId", Constants.partyId);
		// Each load overwrites pd with a new dialog. Both callbacks dismiss only while it is still
		// showing, since the user may already have cancelled it.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		try {
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.SalaryAction$getExpenseList",
					request, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// Old rows are dropped before parsing, so a reply without an array
							// leaves the list empty rather than stale.
							rows.clear();
							// 无报销单时应答为 {}
							if (returnObject.getData() instanceof JSONArray) {
								JSONArray array = (JSONArray) returnObject.getData();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.optJSONObject(i);
									Map<String, String> row = new HashMap<String, String>();
									row.put("title", obj.optString("title"));
									// A claim with amount "320" shows as "金额：320元". Because
									// optString gives "" for a missing key, a missing amount shows
									// "金额：元".
									row.put("amount", "金额：" + obj.optString("amount") + "元");
									row.put("time", obj.optString("applyTime") + " " + obj.optString("status"));
									rows.add(row);
								}
							}
							// The adapter must be told after the in-place refill, or the list
							// keeps drawing the old row count.
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							listView.onRefreshComplete();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnRefresh() {
		getExpenseList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_leftBtnBack) {
			finish();
		}
	}
}
