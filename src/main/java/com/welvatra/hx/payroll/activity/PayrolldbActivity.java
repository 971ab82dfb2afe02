/*
 * Compares two months of pay. The current month's figures come in as the payRollBean intent extra,
 * together with its label nowDate. The other month, date, is fetched from the server's
 * accessPostV1_8 action with the user's phone and party id. The fetched reply is parsed with Gson
 * into a second PayRollBean, whose newwages fills the second line. The difference is shown only
 * when both wages parse as numbers.
 */
package com.welvatra.hx.payroll.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.payroll.bean.PayRollBean;

import java.util.HashMap;

/**
 * 工资对比：当前月（nowDate，payRollBean）与所选月（date，从服务器取）的工资及差额
 */
public class PayrolldbActivity extends BaseActivity {
	private TextView nowMonthTv, lastMonthTv, diffTv;
	private PayRollBean payRollBean;
	/**
	 * Both labels come from intent extras and are used only for display and, for date, as the
	 * request key.
	 */
	private String nowDate, date;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.payroll_activity, null);
		mainView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setTitleText("工资对比");
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		nowDate = getIntent().getStringExtra("nowDate");
		date = getIntent().getStringExtra("date");
		// The bean must be present, because its newwages is read right away for the first line.
		payRollBean = (PayRollBean) getIntent().getSerializableExtra("payRollBean");
		((TextView) view.findViewById(R.id.payrolldateTv)).setText(nowDate + " 与 " + date + " 工资对比");
		nowMonthTv = (TextView) view.findViewById(R.id.nowmonthTv);
		lastMonthTv = (TextView) view.findViewById(R.id.lastmonthTv);
		diffTv = (TextView) view.findViewById(R.id.allwagesTv);
		nowMonthTv.setText(nowDate + " 工资：" + payRollBean.getNewwages());
		getOtherMonth();
	}

	/**
	 * 取所选月的工资单（按月份）
	 */
	private void getOtherMonth() {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("date", date);
		request.put("userPhone", Constants.mobile);
		request.put("id", "");
		request.put("partyId", Constants.partyId);
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		try {
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.SalaryAction$accessPostV1_8",
					request, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// The reply data is turned back into JSON text and mapped by field
							// name, so keys absent from the reply keep PayRollBean's defaults,
							// such as "" for newwages.
							PayRollBean other = new Gson().fromJson(returnObject.getData().toString(), PayRollBean.class);
							// "" or null means no payslip exists for that month. In that case the
							// difference line is left untouched.
							if (other.getNewwages() == null || "".equals(other.getNewwages())) {
								lastMonthTv.setText(date + " 工资：暂无");
								return;
							}
							lastMonthTv.setText(date + " 工资：" + other.getNewwages());
							try {
								// The difference is current minus selected. With "5200.5" and
								// "4800" it shows "相差：400.50", and a lower current month gives a
								// negative value. If either value is not a number, the exception
								// is caught and the difference line stays as it was.
								double diff = Double.parseDouble(payRollBean.getNewwages())
										- Double.parseDouble(other.getNewwages());
								diffTv.setText("相差：" + String.format("%.2f", diff));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(PayrolldbActivity.this, returnObject.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_leftBtnBack) {
			finish();
		}
	}
}
