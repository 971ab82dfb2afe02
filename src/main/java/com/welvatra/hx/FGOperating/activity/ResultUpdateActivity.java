/*
 * Shows a form for reporting results: a spinner of result types taken from
 * Constants.integralBeans, a quantity field with minus and plus buttons, and a submit button.
 * Submitting checks that types exist and that the quantity is at least 1. It then posts the user
 * id, the selected type's integralId and the quantity text to the server. A toast reports success
 * or failure. The title's right button opens UploadRecordActivity to show past reports.
 */
package com.welvatra.hx.FGOperating.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.fgcommon.ServerAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成果上报页面
 */
public class ResultUpdateActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Spinner spinner;

	private ArrayAdapter<String> resultAdapter;

	private EditText num_Et;

	private Button reduceBtn;

	private Button addBtn;

	private Button submitBtn;

	private ProgressDialog pd;

	/**
	 * This stores the spinner position from onItemSelected. getUpload uses it as an index into
	 * Constants.integralBeans, which works because showResults copies titles in list order.
	 */
	private int resultId = 0;

	private List<String> resultList = new ArrayList<String>();

	/**
	 * This is only the counter used by the minus and plus buttons. getUpload reads the text field
	 * itself, through a local of the same name.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = getLayoutInflater().inflate(
				R.layout.fg_resultupdate_activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, layoutParams);

		setTitleText("成果上报");
		setTitleLeftButtonBack("", R.drawable.back_selector, buttonClickListener);
		setTitleRightButton("上报记录", 0, buttonClickListener);

		spinner = (Spinner) view.findViewById(R.id.result_spinner);
		resultAdapter = new ArrayAdapter<String>(ResultUpdateActivity.this,
				android.R.layout.simple_spinner_item, resultList);
		spinner.setAdapter(resultAdapter);
		// showResults calls notifyDataSetChanged on resultAdapter, so it has to run after the
		// adapter is created.
		showResults();
		resultAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(this);

		num_Et = (EditText) view.findViewById(R.id.num_et);
		// The field starts at 1, the smallest quantity getUpload accepts.
		num_Et.setText("1");

		addBtn = (Button) view.findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);

		reduceBtn = (Button) view.findViewById(R.id.reduce_btn);
		reduceBtn.setOnClickListener(this);

		submitBtn = (Button) view.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * Titles are copied in list order, so spinner position i matches Constants.integralBeans.get(i).
	 * MainActivity calls this again when the types arrive after this page has opened.
	 */
	public void showResults() {
		// The list is cleared first, so calling this again replaces the titles instead of adding
		// duplicates.
		resultList.clear();
		for (int i = 0; i < Constants.integralBeans.size(); i++) {
			resultList.add(Constants.integralBeans.get(i).getIntegralTitle());
		}
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击事件响应
	 */
	MOAOnClickListener buttonClickListener = new MOAOnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightBtn:
				Intent intent = new Intent(ResultUpdateActivity.this,
						UploadRecordActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取成果上报接口
	 */
	private void getUpload() {
		String num = num_Et.getText().toString();
		// The empty-list check comes first, so get(resultId) below never runs against an empty
		// type list.
		if (Constants.integralBeans.size() == 0) {
			Toast.makeText(ResultUpdateActivity.this, "无成果", Toast.LENGTH_SHORT).show();
		} else if ("".equals(num) || Integer.parseInt(num) < 1) {
			Toast.makeText(ResultUpdateActivity.this, "数量不能小于1", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", Constants.mobile);
			requestMap.put("integralId",
					Constants.integralBeans.get(resultId).getIntegralId());
			// The quantity is sent as the text that was entered, not as the parsed integer.
			requestMap.put("integralNum", num);
			pd = ProgressDialog.show(ResultUpdateActivity.this, "", "数据获取中",
					true, true);

			doAsyncJsonAction(Constants.UrlHead + "maintain.client.action.SaleAction$integralAddUpdate",
					requestMap);
		}
	}

	private void doAsyncJsonAction(String action,
			HashMap<String, Object> requestHashMap) {
		try {
			ServerAdaptor.getInstance(ResultUpdateActivity.this).doAction(
					1, action, requestHashMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// A successful report leaves the form as it is, so the same selection
							// and quantity can be submitted again.
							Toast.makeText(ResultUpdateActivity.this, "成果上报成功",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(ResultUpdateActivity.this, "成果上报失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reduce_btn:
			// An empty field is set to "0" so that parseInt below does not throw. Pressing minus
			// on an empty field then leaves it showing 0, because 0 is not greater than 1.
			if (num_Et.getText().toString() == null
					|| "".equals(num_Et.getText().toString())) {
				num_Et.setText("0");
			}
			num = Integer.parseInt(num_Et.getText().toString());
			// Minus stops at 1. For example, 2 becomes 1, and 1 stays 1.
			if (num > 1) {
				num--;
				num_Et.setText(num + "");
			}
			break;
		case R.id.add_btn:
			// An empty field becomes "0" here as well, so pressing plus on an empty field shows 1.
			if (num_Et.getText().toString() == null
					|| "".equals(num_Et.getText().toString())) {
				num_Et.setText("0");
			}
			num = Integer.parseInt(num_Et.getText().toString());

			// Plus has no upper limit. For example, 5 becomes 6.
			num++;

			num_Et.setText(num + "");
			break;
		case R.id.submit_btn:
			getUpload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Only the result spinner updates resultId, even though any AdapterView using this
		// listener would call this method.
		if (arg0.getId() == R.id.result_spinner) {
			resultId = arg2;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
