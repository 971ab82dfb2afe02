/*
 * Lists unsent records with a title, a send time and an upload button per row. Pressing a row's
 * button first reports a normal item click for that row to the parent AdapterView, then calls the
 * page's shared upload listener. The page can therefore learn from its item-click handling which
 * row was chosen before the upload starts.
 */
package com.welvatra.hx.application.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.application.bean.UnSendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 未发送数据列表：标题、时间、上传按钮
 */
public class UnSendDataAdapter extends BaseAdapter {
	private Context context;
	/**
	 * One listener is shared by all rows and receives only the clicked button, not the position;
	 * the row is identified through the item click fired just before it.
	 */
	private View.OnClickListener uploadListener;
	private List<UnSendBean> list;

	public UnSendDataAdapter(Context context, View.OnClickListener uploadListener) {
		this.context = context;
		this.uploadListener = uploadListener;
		list = new ArrayList<UnSendBean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.unsend_data_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.unSendTitle);
			holder.timeView = (TextView) convertView.findViewById(R.id.unSendTime);
			holder.uploadBtn = (Button) convertView.findViewById(R.id.uploadBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UnSendBean bean = list.get(position);
		holder.titleView.setText(bean.getMsgTitle());
		holder.timeView.setText(bean.getMsgSendTime());
		// Captured as final for the listener. The row view, position and position are passed as
		// the view, position and id of the item click.
		final View row = convertView;
		// A new listener is set on every bind, so a recycled button always acts on the row it
		// currently shows.
		holder.uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 上传本行：先选中本行，再交给页面
				((AdapterView<?>) parent).performItemClick(row, position, position);
				// Runs after performItemClick, so any state the page sets in its item-click
				// handler is already in place when the upload starts.
				uploadListener.onClick(v);
			}
		});
		return convertView;
	}

	public void setDataChanged(List<UnSendBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView titleView;
		TextView timeView;
		Button uploadBtn;
	}
}
