/*
 * Shows one task's details. The data comes from the local tb_contact_taskdetail table, or from the
 * server when no local row exists, in which case the reply is cached into that table. onCreate
 * wires the views and reads the intent. Then getFileList fills the shared taskdetail and
 * attachmentList fields and posts message 1 to the handler, whose updateUI builds the pages
 * (details, then attachments when any) into mainView. The previous/next buttons move index through
 * the tasklist from the intent and repeat the same load-and-post cycle. The result code sent back
 * defaults to 5 and is replaced by the dispose screen's result when that is below 4.
 */
package com.welvatra.hx.task.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.attach.AttachmentBean;
import com.welvatra.hx.attach.AttachmentBeanDao;
import com.welvatra.hx.attach.AttachmentListAdapter;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.ViewPageUtil;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.task.bean.TaskDetail;
import com.welvatra.hx.task.bean.TaskList;
import com.welvatra.hx.task.db.TaskService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity {
	private List<TaskDetail> tasklist_list = null;
	private ProgressDialog pd;
	TextView taskTitle;
	TextView taskContent;
	TextView arrangementTime;
	/**
	 * Saved from the layout so that a time painted red as overdue can be restored to its original
	 * colors when a later task is not overdue.
	 */
	private ColorStateList arrangementTimeColors;
	TextView estimateArriveTime;
	TextView completeUserName;
	ImageButton taskno;
	ImageButton taskok;
	View taskdetail_mainView;
	/**
	 * Position in tasklist of the task on screen, which the previous/next listeners move. It stays
	 * 0 when the opening taskID matches no entry.
	 */
	private int index;
	private TaskDetail taskdetail;
	/**
	 * "0", "1" and "2" map to the state labels in updateUI. It comes from the intent, is forced to
	 * "0" for notifications, or is taken from the tasklist entry when navigating.
	 */
	private String taskState;
	/**
	 * Passed on unchanged to the dispose screen; set to "2" when the screen is opened from a
	 * notification.
	 */
	private String enterFlag;
	/**
	 * Pages handed to ViewPageUtil. updateUI only appends, so navigation clears this list before
	 * reloading.
	 */
	List<View> listViews;
	private List<TaskList> tasklist;
	private TextView taskStateTv;
	TextView phoneNum;
	TextView place;
	private TaskService taskService;
	private TextView compleateUserTv;
	private final String TAG = "TaskDetailActivity";
	private Handler handler;	
	//附件
	/**
	 * 附件
	 */
	
	private List<AttachmentBean> attachmentList = new ArrayList<AttachmentBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskService = new TaskService(this);
		setTitleText("任务详情");
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		taskdetail_mainView = getLayoutInflater().inflate(R.layout.taskdetail,
				null);
		listViews = new ArrayList<View>();
		taskTitle = (TextView) taskdetail_mainView
				.findViewById(R.id.taskdetailTitle);
		taskContent = (TextView) taskdetail_mainView
				.findViewById(R.id.taskdetailContent);
		arrangementTime = (TextView) taskdetail_mainView
				.findViewById(R.id.detailarrangementTime);
		arrangementTimeColors = arrangementTime.getTextColors();
		estimateArriveTime = (TextView) taskdetail_mainView
				.findViewById(R.id.detailestimateArriveTime);
		completeUserName = (TextView) taskdetail_mainView
				.findViewById(R.id.completedetailUserName);
		compleateUserTv = (TextView) taskdetail_mainView
				.findViewById(R.id.compleateUserTv);
		place = (TextView) taskdetail_mainView.findViewById(R.id.detailplace);
		phoneNum = (TextView) taskdetail_mainView
				.findViewById(R.id.detailphoneNum);
		taskdetail = new TaskDetail();

		Intent intent = getIntent();
		tasklist = (List<TaskList>) intent.getSerializableExtra("tasklist");
		//从通知中点击进入
		if(intent.hasExtra("NOTIFICATION_URI"))
		{
			enterFlag ="2";
			taskState="0";
		}
		else
		{
			enterFlag = intent.getStringExtra("enter_flag");
			taskState = intent.getStringExtra("task_state");
		}
		taskStateTv = (TextView) taskdetail_mainView
				.findViewById(R.id.taskStateTv);
        // Must exist before getFileList runs, because the local-row branch sends message 1 right
        // away. The Handler is bound to the thread running onCreate, so updateUI touches views
        // there whoever sends the message.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {					
					case 1:
						updateUI();	
						break;
				}
			}			
		};
		String task_title = intent.getStringExtra("taskID");	
		// 上一条/下一条从打开的那条任务起算
		for (int i = 0; tasklist != null && i < tasklist.size(); i++) {
			// There is no break, so the last match wins: for ids [a, b, a] and taskID a, index
			// ends at 2.
			if (tasklist.get(i).getId().equals(task_title)) index = i;
		}
		getFileList(task_title);		
		taskok = (ImageButton) taskdetail_mainView.findViewById(R.id.taskok);
		// The dispose button acts only while the shown task is in state "0". In every other state,
		// tapping it does nothing.
		taskok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (null != taskdetail.getId() && "0".equals(taskState)) {
					intent.putExtra("taskID", taskdetail.getId());
					intent.putExtra("enter_flag", enterFlag);
					intent.setClass(TaskDetailActivity.this,
							TaskDisposeActivity.class);
					startActivityForResult(intent, 5);
				}
			}
		});
		taskno = (ImageButton) taskdetail_mainView.findViewById(R.id.taskno);
		taskno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Default result, so the caller receives 5 unless onActivityResult forwards a lower code
		// from the dispose screen.
		setResult(5, null);
		// 绑定上一条和下一条
		setMoveRecord(new PreviousRecord(), new NextRecord());

	}

	private void updateUI() {
		listViews.add(taskdetail_mainView);

		// 加载数据
			if (null != taskdetail) {
				/**
				 * 任务标题 
				 **/
				if (null != taskdetail.getTaskTitle()) {
					taskTitle.setText(taskdetail.getTaskTitle());
				}
				/**
				 * 任务内容 
				 **/
				if (null != taskdetail.getTaskContent()) {
					taskContent.setText(taskdetail.getTaskContent());
				}
				/**
				 * 客户姓名 
				 **/
				if (null != taskdetail.getCustomerName()) {
					completeUserName.setText(taskdetail.getCustomerName());
				}
				/**
				 * 客户电话 
				 **/
				if (null != taskdetail.getPhoneNum()) {
					phoneNum.setText(taskdetail.getPhoneNum());
				}
				/**
				 * 地点
				 **/
				if (null != taskdetail.getPlace()) {
					place.setText(taskdetail.getPlace());
				}
				/**
				 * 预计到达时间 
				 **/
				if (null != taskdetail.getEstimateArriveTime()) {
					// Both strings use the same fixed-width, zero-padded pattern, so comparing
					// them as strings orders them in time. A positive result means now is past the
					// estimate, and the text turns red.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String nowDateString = sdf.format(new Date());
					String endDate = taskdetail.getEstimateArriveTime();
					if (nowDateString.compareTo(endDate) > 0) {
						arrangementTime.setText(taskdetail
								.getEstimateArriveTime());
						arrangementTime.setTextColor(Color.RED);
					} else {
						arrangementTime.setText(taskdetail
								.getEstimateArriveTime());
						arrangementTime.setTextColor(arrangementTimeColors);
					}
					/**
					 * 指派人
					 **/
					if (null != taskdetail.getAssignUserName()) {
						// This and the next two settings sit inside the estimate-time check. A
						// task with no estimated arrival time leaves the assignee, completer and
						// state text as they were.
						estimateArriveTime.setText(taskdetail
								.getAssignUserName());
					}
					compleateUserTv.setText(taskdetail.getCompleteUserName());
					// States other than "0", "1" and "2" leave the label unchanged.
					if ("0".equals(taskState)) {
						taskStateTv.setText("未完成");
					} else if ("1".equals(taskState)) {
						taskStateTv.setText("已完成");
					} else if ("2".equals(taskState)) {
						taskStateTv.setText("已拒绝");
					}
				}
				//列出附件
				if(null!=attachmentList&&!attachmentList.isEmpty()){
					// Attachments become a second page only when the list is non-empty.
					View view = getLayoutInflater().inflate(R.layout.attachment_list_view, null);
					ListView attachmentListView = (ListView)view.findViewById(R.id.attachmentListView);
					AttachmentListAdapter adapter = new AttachmentListAdapter(this,attachmentList);
					attachmentListView.setAdapter(adapter);
					listViews.add(attachmentListView);
				}
				/***
				 * 添加到mainView布局
				 */
				ViewPageUtil vPageUtil = new ViewPageUtil(this);
				// 得到一个带上下选项卡的视图
				View mView = vPageUtil.getRelativeLayout(listViews);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// 清楚mainview下的字控间
				int count = mainView.getChildCount();
				for (int i = 0; i < count; i++) {
					mainView.removeViewAt(0);
				}
				// 添加到父视图
				mainView.addView(mView, params);
			}
		}

	/**
	 * Loads the task with this id into taskdetail and attachmentList, locally or via the server,
	 * and in both success paths ends by posting message 1 so updateUI renders.
	 */
	private void getFileList(final String taskId) {
		DatabaseHelper dbHelper = DatabaseHelper
				.getInstance(getApplicationContext());
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sql = new StringBuilder("select * from tb_contact_taskdetail where id = ?");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { taskId });
		// Only the first matching row is read, and its values are written into the existing
		// taskdetail object rather than a new one.
		if (cursor.moveToFirst()) {

			taskdetail.setTaskContent(cursor.getString(cursor
					.getColumnIndex("taskContent")));
			taskdetail.setId(cursor.getString(cursor
					.getColumnIndex("id")));
			taskdetail.setPhoneNum(cursor.getString(cursor
					.getColumnIndex("phoneNum")));
			taskdetail.setLongitude(cursor.getString(cursor
					.getColumnIndex("longitude")));
			taskdetail
					.setCompleteUserName(cursor.getString(cursor
							.getColumnIndex("completeUserName")));
			taskdetail.setPlace(cursor.getString(cursor
					.getColumnIndex("place")));
			taskdetail.setRefuseUserName(cursor.getString(cursor
					.getColumnIndex("refuseUserName")));
			taskdetail.setCustomerName(cursor.getString(cursor
					.getColumnIndex("customerName")));
			taskdetail.setAssignUserName(cursor.getString(cursor
					.getColumnIndex("assignUserName")));
			taskdetail.setTaskTitle(cursor.getString(cursor
					.getColumnIndex("taskTitle")));
			taskdetail.setRefuseReason(cursor.getString(cursor
					.getColumnIndex("refuseReason")));
			taskdetail.setTasksState(cursor.getString(cursor
					.getColumnIndex("tasksState")));
			taskdetail.setLatitude(cursor.getString(cursor
					.getColumnIndex("latitude")));
			taskdetail.setArrangementTime(cursor.getString(cursor
					.getColumnIndex("arrangementTime")));
			taskdetail.setEstimateArriveTime(cursor.getString(cursor
					.getColumnIndex("estimateArriveTime")));
			taskdetail.setAttachment(cursor.getString(cursor
					.getColumnIndex("attachment")));
			//处理附件
			AttachmentBeanDao dao  = new AttachmentBeanDao(db);
			String str = taskdetail.getAttachment();
			
			// The attachment column holds comma-separated ids, so "a,b" queries ["a", "b"]. A null
			// or blank value keeps the current list.
			if(null!=str&&str.trim().length()>0){
				String ids[] = str.split(",");
				attachmentList = dao.queryAttachmentBean(ids);
			}
			cursor.close();
			// The database is closed before posting, because updateUI reads only the filled
			// fields.
			db.close();
			handler.sendEmptyMessage(1);
		} else {
			// No local row: the server is asked instead. db stays open because the callback writes
			// the cache row through it and closes it afterwards.
			cursor.close();
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", Constants.userId);
			requestMap.put("taskId", taskId);
			// The final true makes the dialog cancelable; onSuccess dismisses it.
			pd = ProgressDialog.show(this, "", "数据获取中", true, true);
	        try {

				ServerAdaptor.getInstance(this)
						.doAction(
								1,
								Constants.UrlHead
										+ "client.action.TaskAction$getTaskDetail",
								requestMap, new ServiceSyncListener() {
									@Override
									public void onSuccess(
											ActionResponse returnObject) {
										Object jsonData = returnObject.getData();
										String attachIds = "";
										// When the data's string form is empty, nothing is parsed,
										// cached or posted, but the dialog below is still
										// dismissed.
										if (!(returnObject.getData().toString()
												.equals(""))
												&& returnObject.getData().toString() != null) {
											Log.i(TAG, "jsonData:"+jsonData.toString());
											taskdetail = new TaskDetail(
													(JSONObject) jsonData);
											JSONObject json = (JSONObject) jsonData;
											 try{
										            if(json.has("attachments")){
										                JSONArray ary  = json.getJSONArray("attachments");
										                List<AttachmentBean> list = AttachmentBean.getAttachmentBean(ary);
										                AttachmentBeanDao dao = new AttachmentBeanDao(db);
										                // attachIds stays "" when there is no attachments
										                // key or parsing throws. The cached row then has an
										                // empty attachment column, so later local loads show
										                // no attachments.
										                attachIds = dao.getStringIds(list);
										                dao.saveAttachments(list);
										                attachmentList = list;
										            }
										        }catch(Exception e){
										        	Log.e(TAG, e.getMessage(),e);
										        }
											// A random hyphen-free UUID serves as primary_id. The
											// task's own id goes in the id column that the local
											// query matches on.
											String key = UUID.randomUUID().toString().replace("-", "");
											db.execSQL("insert into tb_contact_taskdetail (primary_id, taskContent , id, phoneNum, longitude, completeUserName, place,refuseUserName,customerName,assignUserName,taskTitle,refuseReason,tasksState,latitude,arrangementTime,estimateArriveTime,attachment) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
													new Object[] {
															key,
															taskdetail.getTaskContent(),
															taskdetail.getId(),
															taskdetail.getPhoneNum(),
															taskdetail
																	.getLongitude(),
															taskdetail
																	.getCompleteUserName(),
															taskdetail
																	.getPlace(),
															taskdetail
																	.getRefuseUserName(),
															taskdetail
																	.getCustomerName(),
															taskdetail
																	.getAssignUserName(),
															taskdetail
																	.getTaskTitle(),
															taskdetail
																	.getRefuseReason(),
															taskdetail
																	.getTasksState(),
															taskdetail
																	.getLatitude(),
															taskdetail
																	.getArrangementTime(),
															taskdetail
																	.getEstimateArriveTime(),
																	attachIds});
											db.close();
											handler.sendEmptyMessage(1);
										}
										if (null != pd && pd.isShowing()) {
											pd.dismiss();
										}
									}

									@Override
									public void onError(
											ActionResponse returnObject) {
										// Only the listener's default error handling runs; no UI
										// update is posted.
										super.onError(returnObject);
									}

								});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行完任务操作后回退到任务列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// 5 is the request code used when launching the dispose screen. A result below 4 is
		// forwarded and this screen closes; other results keep it open.
		if (5 == requestCode) {
			if (resultCode < 4) {
				setResult(resultCode);
				finish();
			}
		}
	}

	/**
	 * back按键返回上一界面时的数值传送
	 */
	@Override
	public void onBackPressed() {
		// Back always reports 5, overriding any earlier setResult.
		setResult(5);
		this.finish();
		super.onBackPressed();
	}

	/**
	 * 上一条
	 */
	class PreviousRecord extends MOAOnClickListener {
		@Override
		public void onClick(View v) {
			super.onClick(v);
			// Moving backward means a next record exists again, so the next button's normal
			// background is restored.
			getNextImgBtn().setBackgroundResource(
					R.drawable.next_record_btn_selector);
			// index starts at the opened task. At the start, it stays 0 and the button
			// turns gray.
			if (index - 1 < 0) {
				index = 0;
				v.setBackgroundResource(R.drawable.previous_record_bg_gray);
				Toast.makeText(TaskDetailActivity.this, "没有上一条了",
						Toast.LENGTH_LONG).show();
			} else {
				--index;
				TaskList list = tasklist.get(index);
				taskState = list.getTaskState();
				// The returned object's id drives getFileList, whose local branch writes into this
				// same object. If it is null, nothing reloads and the cleared lists are not
				// rebuilt.
				taskdetail = taskService.queryTaskDetailById(list.getId());
				attachmentList.clear();
	            listViews.clear();
				if (null != taskdetail) {
					getFileList(taskdetail.getId());
				}

			}

		}
	}

	/**
	 * 下一条
	 */
	class NextRecord extends MOAOnClickListener {
		@Override
		public void onClick(View v) {
			super.onClick(v);
			// Moving forward means a previous record exists again, so that button's normal
			// background is restored.
			getPreviousImgBtn().setBackgroundResource(
					R.drawable.previous_record_btn_selector);
			// With 3 tasks, max is 2, so at index 2 the button turns gray. A missing list gives
			// max 0, so index stays 0.
			int max = tasklist == null ? 0 : tasklist.size() - 1;
			if (index + 1 > max) {
				index = max;
				v.setBackgroundResource(R.drawable.next_record_bg_gray);
				Toast.makeText(TaskDetailActivity.this, "没有下一条了",
						Toast.LENGTH_LONG).show();
			} else {
				++index;
				TaskList list_int = tasklist.get(index);
				taskState = list_int.getTaskState();
				// Same as the previous branch: a null result skips the reload.
				taskdetail = taskService.queryTaskDetailById(list_int.getId());
				attachmentList.clear();
	            listViews.clear();
				if (null != taskdetail) {
					getFileList(taskdetail.getId());
				}

			}
		}
	}
}
