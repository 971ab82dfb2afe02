/*
 * Edits one person's contact details: it reads a fresh record by userId from the local store,
 * fills seven fields, and on submit sends them to the server. Only after the server reports
 * success are the field values copied into the stored bean and written back through
 * updatePersonInfo; on an error or exception the dialog closes and a toast is shown, and local
 * data stays as it was. One listener serves both title buttons and chooses its action by view id.
 */
package com.welvatra.hx.contact.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;

import java.util.HashMap;

/**
 * 个人信息修改界面 
 * 设置其他联系方式，包括QQ,手机号码
 */
public class UpdateInfoActivity extends BaseActivity {

	private static final String TAG = "SetOtherInfoActivity";

	// title leftButton listener
	private View.OnClickListener backClickListener;

	// edittext qq、手机号、通讯地址、家庭电话、姓名、工作电话、电子邮箱
	private EditText editqq, editMobile, editAddress, editphone1, editName,
			editPhone, editEmail;
	private SharedPreferences.Editor editor;
	private PersonBean personBean;
	private View view;
	private ContactPersonService personService;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");

		initView();

	}

	private void initView() {

		// view参数
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 创建View
		view = getLayoutInflater().inflate(R.layout.update_other_info, null);
		mainView.addView(view, param);
		// 获取传递过来的bean
		Intent intent = getIntent();
		// The caller must pass a PersonBean extra named "bean"; only its userId is used. A missing
		// extra makes getUserId throw NullPointerException.
		PersonBean personBean = (PersonBean) intent.getSerializableExtra("bean");

		personService = new ContactPersonService(this);

		// 查询个人信息
		this.personBean = personService.queryPersonByUserId(personBean
				.getUserId());

		editqq = (EditText) view.findViewById(R.id.Editqq);
		// 默认值
		editqq.setText(this.personBean.getQq());
		editMobile = (EditText) view.findViewById(R.id.Editmobile);
		// 默认值
		editMobile.setText(this.personBean.getMobile());
		editAddress = (EditText) view.findViewById(R.id.Editaddress);
		// 默认值
		editAddress.setText(this.personBean.getHomeAddress());
		editphone1 = (EditText) view.findViewById(R.id.Editphone1);
		// 默认值
		editphone1.setText(this.personBean.getHomePhone());

		// 姓名默认值
		editName = (EditText) view.findViewById(R.id.EditName);
		// The name is shown but is neither sent nor saved.
		editName.setText(this.personBean.getName());

		editPhone = (EditText) view.findViewById(R.id.EditPhone);
		// 默认值
		editPhone.setText(this.personBean.getWorkPhone());

		editEmail = (EditText) view.findViewById(R.id.EditEmail);
		// 默认值
		editEmail.setText(this.personBean.getEmail());
		// Shared by the back and submit title buttons; the view id chooses the action.
		backClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.title_leftBtnBack:
					UpdateInfoActivity.this.finish();
					break;

				case R.id.title_rightBtn:

					HashMap<String, Object> requestMap = new HashMap<String, Object>();
					if (!"".equals(editPhone.getText())) {
						requestMap.put("workPhone", editPhone.getText().toString());
					}

					if (!"".equals(editEmail.getText())) {
						requestMap.put("email", editEmail.getText().toString());
					}

					// These four fields are always sent, even as empty strings.
					requestMap.put("mobile", editMobile.getText().toString());
					requestMap.put("homePhone", editphone1.getText().toString());
					requestMap.put("homeAddress", editAddress.getText().toString());
					requestMap.put("qq", editqq.getText().toString());
					// userId is the logged-in user and editUserId is the person being edited; the
					// two can differ.
					requestMap.put("userId", Constants.userId);
					requestMap.put("editUserId", UpdateInfoActivity.this.personBean.getUserId());

					// 加载对话框
					pd = ProgressDialog.show(UpdateInfoActivity.this, "",
							"信息修改中");
					// The dialog is shown before the request; every outcome below closes it.
					doActionRequest(requestMap);
					break;
				}
			}
		};

		// title
		this.setTitleText("个人信息");
		this.setTitleLeftButtonBack("", R.drawable.back_selector,
				backClickListener);
		this.setTitleRightButton("提交", 0, backClickListener);
	}

	private void doActionRequest(HashMap<String, Object> requestMap) {

		try {
			// Local data changes only in onSuccess, so a failed request leaves the store as it
			// was.
			ServerAdaptor.getInstance(this).doAction(
					"com.welvatra.client.action.ContactsAction$editOrganization",
					requestMap, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {

							super.onSuccess(returnObject);

							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}

							Toast.makeText(UpdateInfoActivity.this,
									"用户信息修改成功", Toast.LENGTH_SHORT).show();

							// 持久化个人信息
							personBean.setEmail(editEmail.getText().toString());
							personBean.setWorkPhone(editPhone.getText()
									.toString());
							personBean
									.setMobile(editMobile.getText().toString());
							personBean.setQq(editqq.getText().toString());
							personBean.setHomeAddress(editAddress.getText()
									.toString());
							personBean.setHomePhone(editphone1.getText()
									.toString());

							// 更新数据库
							personService.updatePersonInfo(personBean);

							// The screen closes on success; the calling screen must query again to
							// show the new values.
							UpdateInfoActivity.this.finish();

						}

						@Override
						public void onError(ActionResponse returnObject) {
							super.onError(returnObject);

							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// Shows the server's error message; the screen stays open so the user
							// can try again.
							Toast.makeText(UpdateInfoActivity.this,
									returnObject.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

					});
		} catch (MAdaptorException e) {

			// The request was not sent, so no callback will run; the dialog is closed and a
			// generic failure toast is shown here.
			e.printStackTrace();
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(UpdateInfoActivity.this, "信息修改失败",
					Toast.LENGTH_SHORT).show();
		}
	}

}
