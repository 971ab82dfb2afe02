/*
 * Dialog that asks for a group name and, on confirm, stores it as a new group and tells other
 * components to refresh. The constructor inflates the layout, adds it as content, wires the cancel
 * and confirm buttons, and creates the GroupDb the confirm handler uses. The action "RefreshGroup"
 * is broadcast only after the insert, so receivers reload groups that already include the new one.
 */
package com.welvatra.hx.crms.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.contact.db.GroupDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc description 添加分组弹出层
 * 
 * 
 */
public class AddGroupDialog extends Dialog {
	private static final String TAG = "AddGroupDialog";
	private View view;
	private LayoutInflater layoutInflater;
	private Button m_sureBtn;
	private Button m_cancelBtn;
	private EditText m_groupNameEdt;
	private String m_strGroupName="";
	private RelativeLayout.LayoutParams params;
	private GroupDb m_groupDb;

	private Context context;

	public AddGroupDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(R.layout.activity_add_group, null);
		m_groupNameEdt = (EditText) view.findViewById(R.id.edtAddGroupName);
		m_cancelBtn = (Button) view.findViewById(R.id.btnAddGroupCancel);
		m_sureBtn = (Button) view.findViewById(R.id.btnAddGroupSure);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addContentView(view, params);
		// 点击取消
		m_cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddGroupDialog.this.dismiss();
			}
		});
		//点击确定
		m_sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog closes before the name is checked, so an empty name just closes it
				// with nothing saved.
				AddGroupDialog.this.dismiss();
				m_strGroupName=m_groupNameEdt.getText().toString();
				// The text is not trimmed, so a name made only of spaces passes and is saved.
				if(m_strGroupName!=null&&!"".equals(m_strGroupName))
				{
					List<GroupBean> list =new ArrayList<GroupBean>();
					GroupBean  bean =new GroupBean();
					bean.setGroupName(m_strGroupName);
					list.add(bean);
					m_groupDb.insertGroup(list);
					Intent it =new Intent();
					it.setAction("RefreshGroup");
					
					AddGroupDialog.this.context.sendBroadcast(it);
				}
				
			}
		});
		// Assigned after the listeners are set but still inside the constructor, so it exists
		// before any click can run the confirm handler.
		m_groupDb =new GroupDb(context);
		

	}


	@Override
	public void dismiss() {
		super.dismiss();

	}

	@Override
	public void show() {
		super.show();

	}
	
}
