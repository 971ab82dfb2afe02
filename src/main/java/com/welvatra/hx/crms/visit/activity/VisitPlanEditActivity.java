/*
 * Lets the user edit an existing visit plan passed in through the intent and write it back to the
 * local visit database. onCreate runs initView to inflate the layout and wire listeners, then
 * initData to load the bean and the name lists, and only then fills the fields, because both the
 * views and the bean must exist first. Picking a customer or target from a list dialog records its
 * ID alongside the shown name. Each date icon chains a date picker into a time picker that builds
 * the start or end string. The submit button validates these strings and saves the bean with a
 * single update call.
 */
package com.welvatra.hx.crms.visit.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.customer.bean.CustomerBean;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.crms.customer.view.PopMenu;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.bean.VisitTargetBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// 编辑已有的拜访计划记录
public class VisitPlanEditActivity extends BaseActivity
{
	private static final String TAG = "VisitPlanEditActivity"; // 用于输出LOG信息的调试标签

	/**
	 * These ids are passed to showDialog and switched on in onCreateDialog to choose which picker
	 * to build, so they must stay distinct.
	 */
	private static final int START_DATE_CALENDAR = 1; // 用于标识起始日期选择对话框
	private static final int END_DATE_CALENDAR = 2; // 用于标识结束日期选择对话框
	private static final int START_TIME_CALENDAR = 3; // 用于标识起始时间选择对话框
	private static final int END_TIME_CALENDAR = 4; // 用于标识结束时间选择对话框

	private View view; // 编辑拜访记录的布局

	private String m_strVisitContent = ""; // 拜访内容
	/**
	 * The start and end strings stay empty until a picker fires; on submit an empty value is
	 * replaced by the field text that onCreate seeded from the bean.
	 */
	private String m_strStartDate = ""; // 起始时间
	private String m_strEndDate = ""; // 结束时间

	/**
	 * initData builds these arrays in the same order as m_customerList and m_targetList, so one
	 * dialog position selects both a name and the matching bean's ID.
	 */
	private String[] m_customers = new String[0]; // 拜访客户名称列表
	private String[] m_targets = new String[0]; // 拜访目的名称列表
	/**
	 * These IDs stay empty unless the user picks from a list. Submit only overwrites the bean's
	 * IDs when they are non-empty, so a hand-typed name changes the saved name but keeps the old
	 * ID.
	 */
	private String m_strCustomerId = ""; // 拜访客户的ID
	private String m_strVisitTargetId = ""; // 拜访目的ID
	private String m_strVisitCustom = ""; // 拜访客户
	private String m_strVisitTarget = ""; // 拜访目的

	private VisitInfoBean m_visitInfoBean; // 接收传入的拜访信息数据

	private CustomerDb customerDb; // 客户数据库
	private VisitDb visitDb; // 拜访数据库

	/**
	 * After initData this points at the same list object as Constants.targetList rather than a
	 * separate one.
	 */
	private List<VisitTargetBean> m_targetList = new ArrayList<VisitTargetBean>(); // 全局的拜访目的集合
	private List<CustomerBean> m_customerList = new ArrayList<CustomerBean>(); // 我的客户

	private EditText m_customerEditText; // 客户
	private Button m_customerButton;
	private PopMenu m_customerPopMenu; // 弹出菜单

	private EditText m_visitTargetEditText; // 拜访目的
	private Button m_targetButton;
	private PopMenu m_targetPopMenu; // 弹出菜单

	private EditText m_startDateEditText; // 起始时间

	private ImageButton m_startDateImageButton; // 起始时间

	private EditText m_endDateEditText; // 结束时间

	private ImageButton m_endDateImageButton; // 结束时间

	private EditText m_visitContentEditText; // 拜访内容

	/**
	 * The intent must carry an EditVisitData extra, otherwise m_visitInfoBean is null when the
	 * fields below are filled from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		initData();
		m_customerEditText.setText(m_visitInfoBean.getVisitCustom());
		m_visitTargetEditText.setText(m_visitInfoBean.getVisitTarget());
		m_visitContentEditText.setText(m_visitInfoBean.getContent());
		m_startDateEditText.setText(m_visitInfoBean.getStartDate());
		m_endDateEditText.setText(m_visitInfoBean.getEndDate());
		// 点击输入客户名称会出现一个弹出菜单
		m_customerPopMenu = new PopMenu(this);
		// Items are added in array order, so the index passed to onItemClick lines up with both
		// the name array and the bean list.
		m_customerPopMenu.addItems(m_customers);
		m_customerPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener()
		{
			@Override
			public void onItemClick(int index)
			{
				m_customerEditText.setText(m_customers[index]);
				m_strCustomerId = m_customerList.get(index).getId();
			}
		});
		// 点击输入拜访目的会出现一个弹出菜单
		m_targetPopMenu = new PopMenu(this);
		m_targetPopMenu.addItems(m_targets);
		m_targetPopMenu.setOnItemClickListener(new PopMenu.OnItemClickListener()
		{
			@Override
			public void onItemClick(int index)
			{
				m_visitTargetEditText.setText(m_targets[index]);
				m_strVisitTargetId = m_targetList.get(index).getId();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Inflates the edit layout into the inherited mainView, binds the fields and buttons, and sets
	 * the title bar; the submit listener holds all of the validation and saving.
	 */
	private void initView()
	{
		// 加载拜访列表布局
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view = getLayoutInflater().inflate(R.layout.activity_edit_visit, null);
		mainView.addView(view, params); // 把布局添加到主Activity
		m_customerEditText = (EditText) view.findViewById(R.id.editTextVisitEditCustomer);
		m_visitContentEditText = (EditText) view.findViewById(R.id.editTextVisitEditContent);
		m_customerButton = (Button) view.findViewById(R.id.buttonVisitEditCustomer);
		m_startDateEditText = (EditText) view.findViewById(R.id.editTextVisitEditStartDate);
		m_endDateEditText = (EditText) view.findViewById(R.id.editTextVisitEditEndDate);
		m_visitTargetEditText = (EditText) view.findViewById(R.id.editTextVisitEditTarget);
		m_targetButton = (Button) view.findViewById(R.id.buttonVisitEditTarget);
		m_startDateImageButton = (ImageButton) view.findViewById(R.id.imageVisitEditStartDate);
		m_endDateImageButton = (ImageButton) view.findViewById(R.id.imageVisitEditEndDate);
		m_startDateImageButton.setOnClickListener(startDateClickListener); // 设置起始时间按钮的监听器
		m_endDateImageButton.setOnClickListener(endDateClickListener); // 设置结束时间按钮的监听器
		m_customerButton.setOnClickListener(customerClickListener); // 设置客户名称按钮的监听器
		m_targetButton.setOnClickListener(targetClickListener); // 设置拜访目的按钮的监听器

		setTitleText("编辑拜访记录");

		// 设置返回按钮
		this.setTitleLeftButton("返回", R.drawable.title_leftbutton_selector, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// 设置提交按钮
		this.setTitleRightButton("提交", R.drawable.title_rightbutton_selector, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The three text fields are read at submit time, so any manual edits to the name
				// fields are saved as text even without a list pick.
				m_strVisitContent = m_visitContentEditText.getText().toString(); // 获取输入的拜访内容
				m_strVisitCustom = m_customerEditText.getText().toString();
				m_strVisitTarget = m_visitTargetEditText.getText().toString();
				List<VisitInfoBean> visitInfoList = new ArrayList<VisitInfoBean>();
				// This timestamp is only used for update_time. The date check below uses its own
				// day-only format. 24-hour, so sync's string compare of update_time holds.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strCurrentTime = simpleDateFormat.format(new Date()); // 获取当前系统时间
				if (!"".equals(m_strCustomerId)) // 如果客户ID不为空，则设置客户ID
				{
					m_visitInfoBean.setCustom_id(m_strCustomerId);
				}
				if (!"".equals(m_strVisitTargetId)) // 如果拜访目的ID不为空，则设置拜访目的ID
				{
					m_visitInfoBean.setVisitTargetId(m_strVisitTargetId);
				}
				// 不改变起始时间或结束时间的话，使用默认值
				if ("".equals(m_strStartDate))
				{
					m_strStartDate = m_startDateEditText.getText().toString();
				}
				if ("".equals(m_strEndDate))
				{
					m_strEndDate = m_endDateEditText.getText().toString();
				}
				// 关于时间的对比转化都转化成日期形式进行对比
				SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
				String strCurrentDate = dataFormat.format(new Date());
				// On either validation failure only a toast shows, and the activity stays open
				// with the picked values still in the fields.
				if (m_strStartDate.compareTo(strCurrentDate) < 0)
				{
					Toast.makeText(VisitPlanEditActivity.this, "起始时间不能小于当前日期", Toast.LENGTH_LONG).show();
				}
				else if (m_strEndDate.compareTo(m_strStartDate) < 0)
				{
					Toast.makeText(VisitPlanEditActivity.this, "结束时间不能小于起始时间", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Every successful edit resets both state fields to "0" and stamps the full
					// timestamp built above as the update time.
					m_visitInfoBean.setUpdate_user_id(Constants.userId);
					m_visitInfoBean.setUpdate_time(strCurrentTime);
					m_visitInfoBean.setContent(m_strVisitContent);
					m_visitInfoBean.setStartDate(m_strStartDate);
					m_visitInfoBean.setEndDate(m_strEndDate);
					m_visitInfoBean.setVisitState("0");
					m_visitInfoBean.setVisitStatus("0");
					m_visitInfoBean.setVisitCustom(m_strVisitCustom);
					m_visitInfoBean.setVisitTarget(m_strVisitTarget);
					visitInfoList.add(m_visitInfoBean);
					Log.i(TAG, "编辑拜访计划的起始时间为：" + m_strStartDate + "   结束时间为：" + m_strEndDate);
					// updateVisitRecord takes a list, so the single bean is wrapped in one. The
					// activity finishes whether the update succeeds or fails; only the toast
					// differs.
					boolean bIsUpdate = visitDb.updateVisitRecord(visitInfoList);
					if (bIsUpdate)
					{
						Toast.makeText(VisitPlanEditActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
						finish();
					}
					else
					{
						Toast.makeText(VisitPlanEditActivity.this, "编辑失败", Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
		});
	}

	/**
	 * Reads the bean from the intent and opens both databases with the application context. It
	 * then fills the customer names from the local query and the target names from
	 * Constants.targetList. An empty source yields a zero-length array, which the list click
	 * listeners check before opening a dialog.
	 */
	private void initData()
	{
		m_visitInfoBean = (VisitInfoBean) getIntent().getSerializableExtra("EditVisitData"); // 获取数据
		visitDb = new VisitDb(getApplicationContext());
		// 读取本地数据库的客户信息
		customerDb = new CustomerDb(getApplicationContext());
		m_customerList = customerDb.queryAllCustomer();
		m_customers = new String[m_customerList.size()];
		for (int i = 0; i < m_customerList.size(); i++)
		{
			m_customers[i] = m_customerList.get(i).getUserName();
		}
		// 获取拜访目的数据
		m_targetList = Constants.targetList;
		m_targets = new String[m_targetList.size()];
		for (int i = 0; i < m_targetList.size(); i++)
		{
			m_targets[i] = m_targetList.get(i).getTypeName();
		}
	}

	/**
	 * 点击输入客户名称弹出的对话框
	 */
	private View.OnClickListener customerClickListener = new View.OnClickListener()
	{
		// With no customers only a toast shows. Otherwise the chosen position indexes both
		// m_customers and m_customerList, setting the field text and the pending customer ID that
		// submit will apply.
		@Override
		public void onClick(View v)
		{
			// 判断当前是否有客户信息
			if (m_customers.length == 0)
			{
				Toast.makeText(VisitPlanEditActivity.this, "当前没有客户", Toast.LENGTH_LONG).show();
			}
			else
			{
				// 调用弹出式对话框
				new AlertDialog.Builder(VisitPlanEditActivity.this).setTitle("我的客户").setItems(m_customers, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						m_customerEditText.setText(m_customers[which]);
						m_strCustomerId = m_customerList.get(which).getId();
					}
				}).show();
			}
		}
	};

	/**
	 * 点击输入拜访目的弹出的对话框
	 */
	private View.OnClickListener targetClickListener = new View.OnClickListener()
	{
		// Mirrors the customer chooser, using m_targets and m_targetList for the visit target name
		// and its pending ID.
		@Override
		public void onClick(View v)
		{
			// 判断当前是否有拜访目的
			if (m_targets.length == 0)
			{
				Toast.makeText(VisitPlanEditActivity.this, "当前没有拜访目的", Toast.LENGTH_LONG).show();
			}
			else
			{
				// 调用弹出式对话框
				new AlertDialog.Builder(VisitPlanEditActivity.this).setTitle("拜访目的").setItems(m_targets, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						m_visitTargetEditText.setText(m_targets[which]);
						m_strVisitTargetId = m_targetList.get(which).getId();
					}
				}).show();
			}
		}
	};

	/**
	 * 点击调出起始日期对话框
	 */
	private View.OnClickListener startDateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showDialog(START_DATE_CALENDAR);
		}
	};

	/**
	 * 点击调出截至日期对话框
	 */
	private View.OnClickListener endDateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showDialog(END_DATE_CALENDAR);
		}
	};

	/**
	 * 初始化日期选择对话框的回调方法，获取起始日期信息
	 */
	DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// DatePicker gives a zero-based month, so month index 4 with day 7 becomes "yyyy-05-07"
		// after the +1 and zero padding. The field is replaced with the bare date, then the time
		// picker opens to append the time.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			monthOfYear += 1;
			if (monthOfYear < 10) // 如果选择的月份小于10，则自动转化为08这样的形式
			{
				m_strStartDate = year + "-0" + monthOfYear;
				if (dayOfMonth < 10) // 如果选择的日子小于10，则自动转化为08这样的形式
				{
					m_strStartDate += "-0" + dayOfMonth;
				}
				else
				{
					m_strStartDate += "-" + dayOfMonth;
				}
			}
			else
			{
				m_strStartDate = year + "-" + monthOfYear;
				if (dayOfMonth < 10) // 如果选择的日子小于10，则自动转化为08这样的形式
				{
					m_strStartDate += "-0" + dayOfMonth;
				}
				else
				{
					m_strStartDate += "-" + dayOfMonth;
				}
			}
			m_startDateEditText.setText(m_strStartDate);
			// If the time dialog is cancelled, m_strStartDate stays date-only, which still
			// compares correctly as a day string on submit.
			showDialog(START_TIME_CALENDAR);
		}
	};

	/**
	 * 初始化日期选择对话框的回调方法，获取结束日期信息
	 */
	DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		// Same as the start listener: replaces the end string and field with the padded date, then
		// opens the end time picker.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			monthOfYear += 1;
			if (monthOfYear < 10) // 如果选择的月份小于10，则自动转化为08这样的形式
			{
				m_strEndDate = year + "-0" + monthOfYear;
				if (dayOfMonth < 10) // 如果选择的日子小于10，则自动转化为08这样的形式
				{
					m_strEndDate += "-0" + dayOfMonth;
				}
				else
				{
					m_strEndDate += "-" + dayOfMonth;
				}
			}
			else
			{
				m_strEndDate = year + "-" + monthOfYear;
				if (dayOfMonth < 10) // 如果选择的日子小于10，则自动转化为08这样的形式
				{
					m_strEndDate += "-0" + dayOfMonth;
				}
				else
				{
					m_strEndDate += "-" + dayOfMonth;
				}
			}
			m_endDateEditText.setText(m_strEndDate);
			showDialog(END_TIME_CALENDAR);
		}
	};

	/**
	 * 初始化时间选择对话框的回调方法
	 */
	TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// Appends " HH:mm" to whatever the start field holds and copies the result back into
		// m_strStartDate; for example, hour 8 and minute 5 give " 08:05". Because the time is
		// appended, this expects the date listener to have just reset the field to a bare date.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// 设置分钟和小时，如果是小于10的，那么转换成08格式
			String h, mi;
			if (hourOfDay < 10)
			{
				h = "0" + hourOfDay;
			}
			else
			{
				h = hourOfDay + "";
			}
			if (minute < 10)
			{
				mi = "0" + minute;
			}
			else
			{
				mi = minute + "";
			}
			m_startDateEditText.setText(m_startDateEditText.getText().toString() + " " + h + ":" + mi);
			m_strStartDate = m_startDateEditText.getText().toString();
		}
	};

	/**
	 * 初始化时间选择对话框的回调方法
	 */
	TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// Mirror of the start time listener for the end field and m_strEndDate, with the same
		// two-digit padding.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			String hh, mm;
			if (hourOfDay < 10)
			{
				hh = "0" + hourOfDay;
			}
			else
			{
				hh = hourOfDay + "";
			}
			if (minute < 10)
			{
				mm = "0" + minute;
			}
			else
			{
				mm = minute + "";
			}
			m_endDateEditText.setText(m_endDateEditText.getText().toString() + " " + hh + ":" + mm);
			m_strEndDate = m_endDateEditText.getText().toString();
		}
	};

	/**
	 * Builds each picker seeded from the current time for the start, and from one day later for
	 * the end date; unknown ids fall back to super. Activity's managed dialogs call this only the
	 * first time an id is shown and reuse that instance afterwards, so the defaults reflect when
	 * each picker was first opened.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		long lStartDate = System.currentTimeMillis();
		// One day is 24*60*60*1000 = 86,400,000 ms, which fits in an int before it is widened to
		// long for the addition.
		long lEndDate = lStartDate + (24 * 60 * 60 * 1000);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lStartDate);
		int iStartYear = c.get(Calendar.YEAR);
		int iStartMonth = c.get(Calendar.MONTH);
		int iStartDay = c.get(Calendar.DAY_OF_MONTH);
		int iStartHour = c.get(Calendar.HOUR_OF_DAY);
		int iStartMinute = c.get(Calendar.MINUTE);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(lEndDate);
		int iEndYear = endCalendar.get(Calendar.YEAR);
		int iEndMonth = endCalendar.get(Calendar.MONTH);
		int iEndDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		int iEndHour = c.get(Calendar.HOUR_OF_DAY);
		int iEndMinute = c.get(Calendar.MINUTE);
		Dialog dialog;
		switch (id)
		{
			case START_DATE_CALENDAR:
				dialog = new DatePickerDialog(this, startDateSetListener, iStartYear, iStartMonth, iStartDay);
				break;
			case END_DATE_CALENDAR:
				dialog = new DatePickerDialog(this, endDateSetListener, iEndYear, iEndMonth, iEndDay);
				break;
			case START_TIME_CALENDAR:
				dialog = new TimePickerDialog(this, startTimeSetListener, iStartHour, iStartMinute, true);
				break;
			case END_TIME_CALENDAR:
				dialog = new TimePickerDialog(this, endTimeSetListener, iEndHour, iEndMinute, true);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
}
