/*
 * Presents the attachments as one expandable group whose children are the attachments. The header
 * counts them, and each child shows the file icon and name. The adapter keeps the caller's list by
 * reference, and getData returns that same object.
 */
package com.welvatra.hx.noticemeet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.attachment.bean.AttachmentBean;

import java.util.List;

/**
 * 公告详情的附件列表：一个分组（附件），其下每项一个附件
 */
public class AttrMettDetailExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<AttachmentBean> attachmentList;

	public AttrMettDetailExpandableListAdapter(Context context, List<AttachmentBean> list) {
		this.context = context;
		this.attachmentList = list;
	}

	/**
	 * 当前显示的附件列表
	 */
	@SuppressWarnings("rawtypes")
	public List getData() {
		return attachmentList;
	}

	@Override
	public int getGroupCount() {
		// Always one group, even when the list is empty; the header then reads "附件(0)" and the
		// group has no children.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return attachmentList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The single group is the whole attachment list, so groupPosition is never used to choose
		// among groups.
		return attachmentList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return attachmentList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Child ids are just positions, so they do not identify an attachment once the list
		// changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the header layout's own layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.info_attachment_group, parent, false);
		}
		TextView groupTv = (TextView) convertView.findViewById(R.id.attachmentGroupTv);
		groupTv.setText("附件(" + attachmentList.size() + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.attachment_item, parent, false);
		}
		AttachmentBean bean = attachmentList.get(childPosition);
		ImageView typeIv = (ImageView) convertView.findViewById(R.id.attachTypeIv);
		TextView nameTv = (TextView) convertView.findViewById(R.id.attachNameTv);
		// getFileIcon supplies a drawable resource id, which setImageResource loads directly.
		typeIv.setImageResource(bean.getFileIcon());
		nameTv.setText(bean.getFileName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list deliver child clicks, for example to open an
		// attachment.
		return true;
	}
}
