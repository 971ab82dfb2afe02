/*
 * Feeds PersonBean rows to an Android list and draws each one either as a person row or as a
 * department row, depending on whether its group id is empty. Checkbox clicks become node-state
 * changes in a ContactPersonTreeService. Checking a row sets its own primary id to "1" and passes
 * the bean to changeParentNodeState. Unchecking passes the bean to iteratorList and sets every id
 * from getUpdateNode to "0". With a Handler present and a parent id other than "0", the listener
 * re-reads the parent and sends message 1 or 0 from its person type.
 */
package com.welvatra.hx.information.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.information.service.ContactPersonTreeService;

import java.util.ArrayList;
import java.util.List;

/**  
 * 
 *   选择内部联系人界面   
 */
public class InfoInternalPersonListAdapter extends BaseAdapter {
	private Context context;
	private List<PersonBean> personList;
	/**
	 * One service per adapter, built in each constructor; both click listeners write node states
	 * through it.
	 */
	private ContactPersonTreeService personService;
	/**
	 * Stays null with the two-argument constructor, and the listeners then skip the parent report.
	 */
	private Handler handler;
	/**
	 * Keeps the caller's list itself as the data set, plus a Handler that receives parent-state
	 * messages after clicks.
	 */
	public InfoInternalPersonListAdapter(Context context,List<PersonBean> list,Handler handler){
		this.context=context;
		if(personList==null){
			personList=new ArrayList<PersonBean>();
		}
		this.personList=list;
		this.personService=new ContactPersonTreeService(context);
		this.handler=handler;
	}
	/**
	 * Same as the constructor above but without a Handler, so clicks change node states and send
	 * no messages.
	 */
	public InfoInternalPersonListAdapter(Context context,List<PersonBean> list) {
		this.context=context;
		if(personList==null){
			personList=new ArrayList<PersonBean>();
		}
		this.personList=list;
		this.personService=new ContactPersonTreeService(context);
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final PersonBean bean=personList.get(position);
		// An empty group id marks a person row and any other value marks a department row. Both
		// layouts are recycled together, so the view id (0 or 1) records which one a view holds.
		if("".equals(bean.getGroupId())){
			//判断反复利用视图的问题
			if (convertView == null||convertView.getId()==1) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.internal_selected_list_item, null);
				//判断反复利用视图的问题
				convertView.setId(0);
				holder.contactNameBgTv=(TextView) convertView.findViewById(R.id.contactNameBgTv);
				holder.txtView_constant=(TextView) convertView.findViewById(R.id.txtView_constant);
				holder.phoneNumView=(TextView) convertView.findViewById(R.id.phoneNumView);
				holder.cbSelectedPerson=(CheckBox) convertView.findViewById(R.id.cb_selected_person);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar text is the last character of the name, e.g. a three-character name shows
			// the character at index 2. The name must be non-empty.
			holder.contactNameBgTv.setText(bean.getName().substring(bean.getName().length()-1, bean.getName().length()));
			holder.txtView_constant.setText(bean.getName());
			holder.phoneNumView.setText(bean.getMobile());
			// Person type "1" is the checked state and any other value unchecks, which also resets
			// a recycled checkbox.
			if("1".equals(bean.getPersonType())){
				holder.cbSelectedPerson.setChecked(true);
			}else{
				holder.cbSelectedPerson.setChecked(false);
			}
			// A new listener is bound on every call, so a recycled checkbox acts on the bean now
			// shown.
			holder.cbSelectedPerson.setOnClickListener(new CheckBoxEditorActionListener(bean));
		}else{
			//判断反复利用视图的问题
			if (convertView == null||convertView.getId()==0) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.internalchoose_list_item, null);
				//判断反复利用视图的问题
				convertView.setId(1);
				holder.orgImageIcon = (ImageView) convertView.findViewById(R.id.orgImageIcon);
				holder.organizationalTv = (TextView) convertView.findViewById(R.id.organizationalTv);
				holder.orgChooseCb = (CheckBox) convertView.findViewById(R.id.orgChooseCb);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if("1".equals(bean.getPersonType())){
				holder.orgChooseCb.setChecked(true);
			}else{
				holder.orgChooseCb.setChecked(false);
			}
			holder.organizationalTv.setText(bean.getName());
			holder.orgChooseCb.setOnClickListener(new DeptCheckBoxEditorActionListener(bean));
		}
		return convertView;
	}
	public static class ViewHolder{
		public View convertView;
		public ImageView orgImageIcon;
		public ImageView orgImageIv;
		public TextView organizationalTv;
		public TextView personCountTv;
		public TextView contactNameBgTv;//头像
		public TextView txtView_constant;//显示联系人昵称
		public TextView phoneNumView;//显示联系人电话
		public CheckBox orgChooseCb;
		public CheckBox cbSelectedPerson;
	}
	/**
	 * Handles a department checkbox click. The checkbox has already toggled, so isChecked gives
	 * the new state.
	 */
	class DeptCheckBoxEditorActionListener implements android.view.View.OnClickListener{
		private PersonBean bean;

		public DeptCheckBoxEditorActionListener(PersonBean bean){
			this.bean=bean;
		}
		@Override
		public void onClick(View v) {
			boolean flag=((CheckBox)v).isChecked();
			List<PersonBean> list=new ArrayList<PersonBean>();
			list.add(bean);
			if(flag){//复选框被选中时
				//先把自己传进去
				ArrayList<String> lst=new ArrayList<String>();
				lst.add(bean.getPrimaryId());
				// Only the clicked node's own id is set to "1" here. Ancestors are then updated
				// from the bean.
				personService.changeNodeState(lst,"1");//修改当前所选节点的状态
				personService.changeParentNodeState(bean);//级联修改父节点的状态
			}else{//取消选中时
				// The one-element list is the starting point for iteratorList, and the ids it
				// gathers are read back through getUpdateNode.
				personService.iteratorList(list,1);//获取所有子节点更新的记录
				personService.changeNodeState(personService.getUpdateNode(), "0");
			}
			// Resets the gathered ids after either branch, so the next click starts from an empty
			// list.
			personService.setUpdateNode(new ArrayList<String>());
			//级联控制全选设置
			//向上处理父节点逻辑
			if(handler!=null&&!"0".equals(bean.getParentId())){
				// Only the first result is used, so the parent must exist in the service's data.
				List<PersonBean> parentList=personService.selectNodeData(bean.getParentId(), 1);
				if("1".equals(parentList.get(0).getPersonType())){//如果全部选中
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}

	}
	/**
	 * Same flow as the department listener, except that the gathered ids are reset only in the
	 * uncheck branch.
	 */
	class CheckBoxEditorActionListener implements android.view.View.OnClickListener{
		private PersonBean bean;

		public CheckBoxEditorActionListener(PersonBean bean){
			this.bean=bean;
		}
		@Override
		public void onClick(View v) {
			boolean flag=((CheckBox)v).isChecked();
			List<PersonBean> list=new ArrayList<PersonBean>();
			list.add(bean);
			if(flag){//复选框被选中时
				//先把自己传进去
				ArrayList<String> lst=new ArrayList<String>();
				lst.add(bean.getPrimaryId());
				personService.changeNodeState(lst,"1");//修改当前所选节点的状态
				personService.changeParentNodeState(bean);//级联修改父节点的状态
			}else{//取消选中时
				personService.iteratorList(list,1);//获取所有子节点更新的记录
				personService.changeNodeState(personService.getUpdateNode(), "0");
				personService.setUpdateNode(new ArrayList<String>());
			}
			

			//级联控制全选设置
			//向上处理父节点逻辑
			if(handler!=null&&!"0".equals(bean.getParentId())){
				List<PersonBean> parentList=personService.selectNodeData(bean.getParentId(), 1);
				if("1".equals(parentList.get(0).getPersonType())){//如果全部选中
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
				
			}
		}

	}
	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * @return the personList
	 */
	public List<PersonBean> getPersonList() {
		return personList;
	}
	/**
	 * @param personList the personList to set
	 */
	public void setPersonList(List<PersonBean> personList) {
		// Swapping the list does not redraw; callers still need notifyDataSetChanged.
		this.personList = personList;
	}

}
