/*
 * Lists the stored visit plans and lets the user open, add or delete them. onCreate puts the
 * visit_list layout into the base activity's mainView, opens VisitDb and binds a RecordAdapter to
 * the plans from selectVisitPlan, which onResume reads again on each return to the screen. A tap
 * routes a plan by its status. A long press shows a confirm dialog that carries the plan in a
 * Bundle, and confirming sends a delete request through ServerAdaptor. Only the success callback
 * removes the local row and reloads the list.
 */
package com.welvatra.hx.crms.visit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.crms.customer.db.CustomerDb;
import com.welvatra.hx.crms.visit.adapter.RecordAdapter;
import com.welvatra.hx.crms.visit.bean.VisitInfoBean;
import com.welvatra.hx.crms.visit.db.VisitDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitPlanListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener{

	 ListView visit_lv;
	 RecordAdapter radapter;
	 private Intent intent;
	 private View view;
	 /**
	  * Holds the plans the adapter is showing, and the click handlers index it by list position,
	  * so each time it is reassigned the same list is also passed to radapter.
	  */
	 private List<VisitInfoBean> lstQuery = new ArrayList<VisitInfoBean>();
	 /**
	  * Progress dialog for a pending delete; it stays null until the first confirm, which is why
	  * every dismiss checks it first.
	  */
	 private ProgressDialog pd;
	 /**
	  * Reused for every delete request; each confirm overwrites all four keys, so nothing from an
	  * earlier delete is sent again.
	  */
	 private HashMap<String,String> delCustomerHashMap = new HashMap<String,String>();
	 private VisitDb visitDb;
	 private CustomerDb customerDb;
	 private static final String TAG = VisitPlanListActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setTitleText(intent.getStringExtra("modelTitle"));
		view = this.getLayoutInflater().inflate(R.layout.visit_list,null);
		mainView.addView(view,param);
		// Must run before bindData, which reads both visit_lv and the visitDb opened here.
		findviewbyid();
		bindData();
		setTitleLeftButtonBack("",R.drawable.back_selector,this);
		setTitleRightButton("新增",0,this);
		// Only the delete success callback uses customerDb, so creating it after the list is bound
		// is early enough.
		customerDb = new CustomerDb(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the plans on every return to this screen, so plans added, edited or deleted on
		// other screens show up here.
		lstQuery = visitDb.selectVisitPlan();
		radapter.updateListView(lstQuery);
	}

	private void findviewbyid() {
		visit_lv = (ListView) findViewById(R.id.visit_lv);
		visitDb = new VisitDb(this);
	}

	private void bindData() {
		lstQuery = visitDb.selectVisitPlan();
		radapter = new RecordAdapter(this, lstQuery);
		visit_lv.setAdapter(radapter);
		visit_lv.setOnItemLongClickListener(this);
		visit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				VisitInfoBean visitBean =lstQuery.get(position);
				// Status "0" opens the editor; any other status, such as "1" or "2", opens the
				// detail screen instead.
				if(visitBean.getVisitStatus().equals("0")){  //未拜访
					Intent intent = new Intent(VisitPlanListActivity.this,VisitPlanEditActivity.class);  //编辑界面
					intent.putExtra("EditVisitData",visitBean);
					intent.putExtra("VisitOperator","VisitEdit" );
					startActivity(intent);
				}else{   //已拜访
					Intent intent = new Intent(VisitPlanListActivity.this, VisitPlanDetailActivity.class);  //详情界面
					intent.putExtra("DetailVisitData", visitBean);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_leftBtnBack:
				this.finish();
				break;
			case R.id.title_rightBtn:
				Intent intent = new Intent(this, AddVisitActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		super.onClick(v);
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {
		Dialog dialog;
		switch (id) {

			case 1:				
				dialog = new AlertDialog.Builder(this)
				.setTitle("确定删除该拜访计划？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// click确定按钮要进行的工作
								VisitInfoBean visitInfoBean = (VisitInfoBean) bundle.getSerializable("deleteVisit");
								delCustomerHashMap.put("userId", Constants.userId);
								delCustomerHashMap.put("customId", visitInfoBean.getId());
				                delCustomerHashMap.put("createTime", visitInfoBean.getCreate_time());
				                delCustomerHashMap.put("delType", "1");
				                // Both the error and success callbacks dismiss this dialog if it
				                // is still showing, and so does a request that can't be sent.
				                pd = ProgressDialog.show(VisitPlanListActivity.this, "",
	                                    "拜访计划删除中，请稍后");
				                delCustomerRequest(delCustomerHashMap,visitInfoBean);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
				break;
			default:
				// Other ids fall back to the base class's one-argument onCreateDialog, so the
				// bundle is not used there.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
     * 删除客户信息请求
     * 
     * @param parameter
     */
    public void delCustomerRequest(Map<String, String> parameter, final VisitInfoBean visitBean) {
		try {
			ServerAdaptor.getInstance(this).doAction(
                    1,
					"com.welvatra.medical.client.action.CustomAction$delRecords",
                    parameter, new ServiceSyncListener() {
						public void onError(ActionResponse returnObject) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(VisitPlanListActivity.this, returnObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

						public void onSuccess(ActionResponse returnObject) {
							if(pd != null && pd.isShowing()){
								pd.dismiss();
							}
							// The local row is deleted only after the server reports success; on
							// an error or a send failure it stays and the list is left as it was.
							customerDb.delVisitByPrimaryKey(visitBean.getPrimaryKey());
							Toast.makeText(VisitPlanListActivity.this, "拜访计划删除成功",
									Toast.LENGTH_SHORT).show();
							// Reloads from the database rather than removing the item from
							// lstQuery, so the list shows what is actually stored.
							lstQuery = visitDb.selectVisitPlan();
							radapter.updateListView(lstQuery);
						}
					});
        } catch (MAdaptorException e) {
            // Covers a request that doAction rejects by throwing, in which case the user sees a
            // generic failure message instead of one from the server.
            e.printStackTrace();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(VisitPlanListActivity.this, "拜访计划删除失败", Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes lstQuery, which is the same list radapter displays.
		VisitInfoBean visitBean =lstQuery.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deleteVisit", visitBean);			
		// A managed dialog is built once and its confirm button keeps the bundle of that first
		// call, so the old one is removed before each show.
		removeDialog(1);
		showDialog(1, bundle);
		// Returning true consumes the long press, so lifting the finger does not also open the plan.
		return true;
	}
}
