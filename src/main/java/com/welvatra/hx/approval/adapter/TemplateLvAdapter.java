/*
 * Feeds an ExpandableListView of templates grouped by template type. Each TemplateTypeBean is a
 * group header, and the TemplateBean list at the same index in the child list supplies that
 * group's rows. Both lists start empty and are replaced together by refreshExpandLvData, which
 * redraws the view. Group rows show the type name and an arrow that changes with expansion, while
 * child rows show the template name. A single ViewHolder class serves both row kinds, and each
 * fills only its own fields.
 */
package com.welvatra.hx.approval.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateTypeBean;

import java.util.ArrayList;
import java.util.List;

public class TemplateLvAdapter extends BaseExpandableListAdapter {

	private List<TemplateTypeBean> templateTypeGroup;

	/**
	 * Parallel to templateTypeGroup: entry i holds the children of group i. It needs at least as
	 * many entries as there are groups, or getChildrenCount throws IndexOutOfBoundsException; for
	 * example, 3 groups with 2 child lists fail when group index 2 is asked for its count.
	 */
	private List<List<TemplateBean>> templateChild;

	private Context context;

	public TemplateLvAdapter(Context context) {
		templateTypeGroup = new ArrayList<TemplateTypeBean>();
		templateChild = new ArrayList<List<TemplateBean>>();
		this.context = context;
	}

	public int getGroupCount() {
		return templateTypeGroup.size();
	}

	public int getChildrenCount(int groupPosition) {
		return templateChild.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return templateTypeGroup.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return templateChild.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are only the position within the group, so the first child of every group gets id
	 * 0; hasStableIds reports false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expand_parent_item, null);
			holder = new ViewHolder();
			holder.templateTypeNameTv = (TextView) convertView
					.findViewById(R.id.groupNameTv);
			holder.leftMenuRightIv = (ImageView) convertView
					.findViewById(R.id.leftMenuRightIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.templateTypeNameTv.setText(templateTypeGroup.get(groupPosition)
				.getTemplateTypeName());

		// The arrow drawable is reset on every bind, so a recycled header never keeps the state of
		// the group it showed before.
		if (isExpanded) {
			holder.leftMenuRightIv
					.setBackgroundResource(R.drawable.left_arrow_click);
		} else {
			holder.leftMenuRightIv
					.setBackgroundResource(R.drawable.left_arrow_normal);
		}

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TemplateBean templateBean = templateChild.get(groupPosition).get(
				childPosition);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expand_child_item, null);
			holder = new ViewHolder();

			holder.templateNameTv = (TextView) convertView
					.findViewById(R.id.templateNameTv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.templateNameTv.setText(templateBean.getTemplateName());
		return convertView;
	}

	/**
	 * Returning true lets child rows receive click events.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Both lists are stored by reference, not copied; they must be passed together so their
	 * indexes line up, and neither may be null.
	 */
	public void refreshExpandLvData(List<TemplateTypeBean> group,
			List<List<TemplateBean>> child) {
		this.templateTypeGroup = group;
		this.templateChild = child;
		this.notifyDataSetChanged();
	}

	/**
	 * Group rows set only templateTypeNameTv and leftMenuRightIv, and child rows set only
	 * templateNameTv; the other fields stay null in that holder.
	 */
	private class ViewHolder {
		private TextView templateTypeNameTv, templateNameTv;
		private ImageView leftMenuRightIv;
	}
}
