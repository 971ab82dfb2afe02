/*
 * Shows one month's payroll detail and lets the user pick another month to compare it with.
 * initDate reads the month and record id from the launching Intent, and getAccessPost sends them
 * to the salary service together with the stored phone and party id. The service callbacks pass
 * the outcome to the handler as a Message: what 1 carries the JSON data and what 2 carries the
 * error text. The handler parses the JSON into payRollBean, fills the totals and rebuilds
 * detailLinear as group headers followed by name/value rows. The title's right button opens a
 * year-month wheel dialog; confirming it either starts PayrolldbActivity or reloads this screen,
 * depending on style.
 */
package com.welvatra.hx.payroll.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.chinamobile.salary.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.common.selecttime.JudgeDate;
import com.welvatra.hx.common.selecttime.ScreenInfo;
import com.welvatra.hx.common.selecttime.WheelMain;
import com.welvatra.hx.payroll.bean.GroupListBean;
import com.welvatra.hx.payroll.bean.ListBean;
import com.welvatra.hx.payroll.bean.PayRollBean;
import com.welvatra.hx.payroll.bean.TempListBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PayrollActivity extends BaseActivity
{
	/**
	 * dataTopTv is the header showing the selected month and is the only one of these views given
	 * a click listener; the others only display values from the latest reply.
	 */
	private TextView dataTopTv, nowMonthTv, lastMonthTv, allwagesTv;
	private LinearLayout detailLinear;
	/**
	 * Layout params shared by every header and row added to detailLinear; initDate creates them
	 * before the first request, so they exist before the handler first uses them.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Starts as an empty bean so the compare button can query it before any reply arrives. Each
	 * successful reply replaces it whole, and it is handed to the comparison screen as an Intent
	 * extra.
	 */
	private PayRollBean payRollBean = new PayRollBean();
	private ImageView noDetailImg;
	/**
	 * Marker for one group while the handler builds rows: "1" means no row has been added for the
	 * current group yet, and "2" means at least one has. It is reset to "1" after each group.
	 */
	private String flag = "1";
	/**
	 * Holds the most recent progress dialog, so each callback dismisses the dialog of the latest
	 * request.
	 */
	private ProgressDialog pd;
	/**
	 * Year-month pattern that setTime uses to parse a time string into the calendar.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	/**
	 * The month currently shown; it is sent as "nowDate" when the comparison screen is opened, and
	 * style "2" replaces it with the picked month.
	 */
	private String selectTime = "";
	/**
	 * Decides what confirming the month picker does: "1" opens the comparison screen and "2"
	 * reloads this screen for the picked month.
	 */
	private String style = "1";

	/**
	 * Builds the view and starts the first load in the same step, so a request goes out each time
	 * the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Inflates the payroll layout into mainView, which comes from BaseActivity, and sets up the
	 * title bar. Both title buttons use this activity as their listener, so their taps arrive in
	 * onClick.
	 */
	private void initView()
	{
		View view = getLayoutInflater().inflate(R.layout.payroll_activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainView.addView(view, layoutParams);
		setTitleText("工资单");
		setTitleLeftButtonBack("", R.drawable.back_selector, this);
		// 对比：选一个月份与本月对比
		setTitleRightButton("对比", 0, this);
		dataTopTv = (TextView) view.findViewById(R.id.payrolldateTv);
		dataTopTv.setOnClickListener(this);
		nowMonthTv = (TextView) view.findViewById(R.id.nowmonthTv);
		lastMonthTv = (TextView) view.findViewById(R.id.lastmonthTv);
		allwagesTv = (TextView) view.findViewById(R.id.allwagesTv);
		detailLinear = (LinearLayout) view.findViewById(R.id.llDetial);
		noDetailImg = (ImageView) view.findViewById(R.id.noDetailImg);
		// Must come after the findViewById calls, because initDate writes to dataTopTv and the
		// request it starts leads to updates of the other views.
		initDate();
	}

	/**
	 * Shows and stores the month from the "time" extra, then requests that month's data.
	 */
	private void initDate()
	{
		params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dataTopTv.setText(getIntent().getStringExtra("time") + " 工资明细");
		selectTime = getIntent().getStringExtra("time");

		getAccessPost(getIntent().getStringExtra("time"));
	}

	/**
	 * 数据获取
	 */
	private void getAccessPost(String time)
	{
		HashMap<String, String> getAccessPost = new HashMap<String, String>();
		getAccessPost.put("date", time);
		getAccessPost.put("userPhone", Constants.mobile );
		getAccessPost.put("id", getIntent().getStringExtra("id"));
		getAccessPost.put("partyId", Constants.partyId);
		// The dialog is indeterminate and cancelable, so the user can close it with back even if
		// no callback ever comes.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);
		try
		{
			// Neither callback touches views. Each sends its result to the handler, so view work
			// happens on the handler's thread whatever thread calls back.
			ServerAdaptor.getInstance(PayrollActivity.this).doAction(1,
			        Constants.UrlHead + "client.action.SalaryAction$accessPostV1_8",
			        getAccessPost, new ServiceSyncListener() {
				        // 请求后台成功时回调该函数
				        public void onSuccess(ActionResponse returnObject)
				        {
					        if (pd != null && pd.isShowing())
					        {
						        pd.dismiss();
					        }
					        // The new Message is replaced at once by one from obtainMessage, which
					        // reuses pooled messages and sets this handler as the target.
					        Message msg = new Message();
					        msg = handler.obtainMessage();
					        msg.what = 1;
					        // The data is sent as its string form, which case 1 parses as JSON.
					        msg.obj = returnObject.getData().toString();
					        handler.sendMessage(msg);
				        }

				        // 请求后台出错时回调该函数
				        public void onError(ActionResponse returnObject)
				        {
					        if (pd != null && pd.isShowing())
					        {
						        pd.dismiss();
					        }
					        Message msg = new Message();
					        msg = handler.obtainMessage();
					        msg.what = 2;
					        // The service's message text is sent for case 2 to show as a toast.
					        msg.obj = returnObject.getMessage().toString();
					        handler.sendMessage(msg);
				        }
			        });
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}

	/** 处理组数据返回 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					String returnString = (String) msg.obj;
					// Replaces the previous bean with the parsed reply; every view update below
					// reads from this new bean.
					payRollBean = new Gson().fromJson(returnString,
					        new TypeToken<PayRollBean>() {
					        }.getType());
					// Shows "暂无" when newwages is null or empty, otherwise the value itself.
					nowMonthTv.setText("本月工资：" + (payRollBean.getNewwages() == null
					        || payRollBean.getNewwages().equals("") ? "暂无"
					        : payRollBean.getNewwages()));
					allwagesTv.setText(payRollBean.getAllwages());
					List<GroupListBean> groupListBeans = payRollBean.getGrouplist();
					List<TempListBean> tempListBeans = payRollBean.getTemplist();
					List<ListBean> listBeans = payRollBean.getList();

					// Only the size of the list decides between the placeholder image and the
					// detail area. With an empty list the group loop below still runs, but each
					// group header is removed again because flag stays "1".
					if (listBeans.size() == 0)
					{
						noDetailImg.setVisibility(View.VISIBLE);
						detailLinear.setVisibility(View.GONE);
					}
					else
					{
						noDetailImg.setVisibility(View.GONE);
						detailLinear.setVisibility(View.VISIBLE);
					}
					// Clears the rows of a previous load so a reload for another month does not
					// append to the old ones.
					detailLinear.removeAllViews();
					// For each group, a header is added first, then every template field with the
					// same salaryGroupId is turned into a row. Template order therefore sets row
					// order within a group, and a template whose group id matches no group is
					// never shown.
					for (int i = 0; i < groupListBeans.size(); i++)
					{
						TextView tv = newTextView(groupListBeans.get(i).getGroupingName());
						detailLinear.addView(tv, params);
						for (int j = 0; j < tempListBeans.size(); j++)
						{
							if (groupListBeans
							        .get(i)
							        .getSalaryGroupId()
							        .equals(tempListBeans.get(j).getSalaryGroupId()))
								for (int k = 0; k < 1; k++)
								{
									RelativeLayout relativeLayout;
									// With an empty list no rows are added, which leaves flag at
									// "1" so the group header is removed afterwards.
									if (listBeans.size() != 0)
									{
										// The template's basisName chooses which property of the
										// list entry supplies the value, and salaryFieldName is
										// the label. For example, a template with salaryFieldName
										// "Base" and basisName "value3" becomes a row labelled
										// "Base" showing getValue3() turned into text.
										if (tempListBeans.get(j).getBasisName()
										        .equals("basisId"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getBasisId());
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("userName"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getUserName());
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("userPhone"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getUserPhone());
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("date"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getDate());
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("dept"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getDept());
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("wages"))
										{
											// The concatenation with "" turns the property into a
											// String for the row.
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getWages() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value1"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue1() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value2"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue2() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value3"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue3() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value4"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue4() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value5"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue5() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value6"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue6() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value7"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue7() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value8"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue8() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value9"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue9() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value10"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue10() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value11"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue11() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value12"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue12() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value13"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue13() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value14"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue14() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value15"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue15() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value16"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue16() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value17"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue17() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value18"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue18() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value19"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue19() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value20"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue20() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value21"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue21() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value22"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue22() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value23"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue23() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value24"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue24() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value25"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue25() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value26"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue26() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value27"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue27() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value28"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue28() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value29"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue29() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value30"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue30() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value31"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue31() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value32"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue32() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value33"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue33() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value34"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue34() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value35"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue35() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value36"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue36() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value37"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue37() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value38"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue38() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value39"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue39() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value40"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue40() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value41"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue41() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value42"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue42() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value43"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue43() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value44"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue44() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value45"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue45() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value46"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue46() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value47"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue47() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value48"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue48() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value49"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue49() + "");
										}
										else if (tempListBeans.get(j).getBasisName()
										        .equals("value50"))
										{
											relativeLayout = newRelativeLayout(tempListBeans
											        .get(j).getSalaryFieldName(), listBeans
											        .get(k).getValue50() + "");
										}
										else
										{
											relativeLayout = newRelativeLayout(
											        tempListBeans.get(j).getSalaryFieldName(), "0");
										}
										// Adding a row marks the current group as non-empty, so
										// its header is kept.
										detailLinear.addView(relativeLayout, params);
										flag = "2";
									}
								}
						}
						// No row was added for this group, so the last child is the header just
						// added and is removed. For example, a group whose id no template uses
						// ends up hidden.
						if (flag.equals("1"))
						{
							detailLinear.removeViewAt(detailLinear.getChildCount() - 1);
						}
						// Reset for the next group, so one group's rows cannot keep another
						// group's header.
						flag = "1";
					}
					break;
				// Error path: shows the text from onError as a short toast and leaves the views
				// from the previous load unchanged.
				case 2:
					String returnMessage = (String) msg.obj;
					Toast.makeText(PayrollActivity.this, returnMessage, Toast.LENGTH_SHORT)
					        .show();
					break;
				default:
					break;
			}
			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Inflates the group header layout and returns the TextView with id tvDetial, set to the group
	 * name.
	 */
	private TextView newTextView(String title)
	{
		View view = getLayoutInflater().inflate(R.layout.layout_text_title, null);
		TextView payrollTv = (TextView) view.findViewById(R.id.tvDetial);
		payrollTv.setText(title);
		return payrollTv;
	}

	/**
	 * Builds one name/value row from layout_text_detial. The root of that layout is cast to
	 * RelativeLayout, so it must stay a RelativeLayout or this cast fails.
	 */
	private RelativeLayout newRelativeLayout(String name, String vaule)
	{
		View v = getLayoutInflater().inflate(R.layout.layout_text_detial, null);
		TextView payrollNameTv = (TextView) v.findViewById(R.id.payrollNameTv);
		TextView payrollValueTv = (TextView) v.findViewById(R.id.payrollValueTv);
		payrollNameTv.setText(name);
		payrollValueTv.setText(vaule);
		return (RelativeLayout) v;
	}

	/**
	 * Calls BaseActivity's handler first, then acts on the title buttons: back finishes the
	 * activity and the right button starts a comparison.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.title_leftBtnBack:
				finish();
				break;
			case R.id.title_rightBtn:
				// Comparison is allowed only when the loaded month has a non-empty newwages; if it
				// is null or empty, the user is asked to pick a month that has a payslip.
				if (!"".equals(payRollBean.getNewwages()) && payRollBean.getNewwages() != null)
				{
					setTime();
					// The dialog is asynchronous, so style is set here before the user confirms,
					// and the confirm listener reads it later.
					style = "1";
				}
				else
				{
					Toast.makeText(this, "请选择有工资单的月份进行对比", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	/** 设置时间 */
	private void setTime()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, false, false, true);
		wheelMain.screenheight = screenInfo.getWidth();
		String time = "";
		// The calendar starts at the current time and is replaced only if time passes
		// JudgeDate.isDate for yyyy-MM and then parses.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM"))
		{
			try
			{
				calendar.setTime(dateFormat.parse(time));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// These are set through static setters, so the range applies to every WheelMain: ten years
		// on each side of the calendar's year, so year Y gives Y-10 to Y+10.
		WheelMain.setEND_YEAR(year + 10);
		WheelMain.setSTART_YEAR(year - 10);

		// month is Calendar's zero-based value, passed to the picker as it is.
		wheelMain.initDateTimePicker(year, month, day, hour, min, second);
		new AlertDialog.Builder(this)
		        .setTitle("选择日期")
		        .setView(timepickerview)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
				        if (style.equals("1"))
				        {
				        	// Opens the comparison screen with the shown month as nowDate, the
				        	// picked month as date and the loaded bean.
				        	Intent intent = new Intent(PayrollActivity.this, PayrolldbActivity.class);
				        	intent.putExtra("nowDate", selectTime);
						    intent.putExtra("date", wheelMain.getTime(0));
						    intent.putExtra("payRollBean", payRollBean);
						    startActivity(intent);
				        }
				        else if (style.equals("2"))
				        {
					        // Updates the header and selectTime before the request, so they name
					        // the new month even while it loads.
					        dataTopTv.setText(wheelMain.getTime(0) + " 工资明细");
					        selectTime = wheelMain.getTime(0);
					        getAccessPost(wheelMain.getTime(0));
				        }
			        }
		        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {}
		        }).show();
	};
	/**
	 * Reports resume to UEProbAgent after the framework's onResume.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		UEProbAgent.onResume(this);
	}

	/**
	 * Reports pause to UEProbAgent after the framework's onPause, matching the call in onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		UEProbAgent.onPause(this);
	}

}
