/*
 * Shows a list of operation-type names, one TextView per row bound to the bean's getOperateType.
 * The list starts empty and is filled either through dataNotifyChange, which swaps the list and
 * redraws, or through set_operateTypeList, which swaps the list without redrawing.
 */
package com.welvatra.hx.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.pojo.InfoOperateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**  
 * 信息操作类型适配器   
 *   
 */
public class InfoOperateAdapter extends BaseAdapter {
	private Context _context;
	private List<InfoOperateTypeBean> _operateTypeList;
	public InfoOperateAdapter(Context context){
		this._context=context;
		// Starts empty, so getCount returns 0 until a list is supplied.
		this._operateTypeList=new ArrayList<InfoOperateTypeBean>();
	}
	@Override
	public int getCount() {
		return this._operateTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the bean; the bean is reached through
		// get_operateTypeList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		InfoOperateTypeBean bean=this._operateTypeList.get(position);
		//复用已有的视图
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.info_operate_item, null);
			holder = new ViewHolder();
			holder.operateType = (TextView) convertView.findViewById(R.id.operateNameView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.operateType.setText(bean.getOperateType());
		return convertView;
	}
	/**
	 * Kept in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		public TextView operateType;
	}
	/**
	 * @return the _context
	 */
	public Context get_context() {
		return _context;
	}
	/**
	 * @param _context the _context to set
	 */
	public void set_context(Context _context) {
		this._context = _context;
	}
	/**
	 * @return the _operateTypeList
	 */
	public List<InfoOperateTypeBean> get_operateTypeList() {
		return _operateTypeList;
	}
	/**
	 * @param _operateTypeList the _operateTypeList to set
	 */
	public void set_operateTypeList(List<InfoOperateTypeBean> _operateTypeList) {
		// Swaps the list without notifying; dataNotifyChange is the call that also redraws.
		this._operateTypeList = _operateTypeList;
	}
	public void dataNotifyChange(List<InfoOperateTypeBean> list){
		this._operateTypeList = list;
		this.notifyDataSetChanged();
	}

}
