/*
 * Lists AttachmentBean entries in the reply view, each row showing a file name and an icon. Each
 * row is inflated once and then recycled through a holder kept in its tag.
 */
package com.welvatra.hx.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.information.pojo.AttachmentBean;

import java.util.List;

/**  
 * 信息回复适配器   
 *   
 */
public class ReplyInfoListAdapter extends BaseAdapter{
	private Context context;
	private List<AttachmentBean> replyinfobeans;
	public ReplyInfoListAdapter(Context context,List<AttachmentBean> replyinfobeans){
		this.context=context;
		// The list is kept as passed and must be non-null, because getCount reads its size.
		this.replyinfobeans=replyinfobeans;
	}
	@Override
	public int getCount() {
		return replyinfobeans.size();
	}

	@Override
	public Object getItem(int position) {
		return replyinfobeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		AttachmentBean bean=replyinfobeans.get(position);
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.inforeplylist_item, null);
			holder=new ViewHolder();
			holder.replylist_tv=(TextView) convertView.findViewById(R.id.replylist_tv);
			holder.replylist_iv=(ImageView)convertView.findViewById(R.id.replylist_iv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.replylist_tv.setText(bean.getFileName());
		// getFileIcon is treated as a drawable resource id, so it must name an existing resource.
		holder.replylist_iv.setImageResource(bean.getFileIcon());
		return convertView;
	}
	static class ViewHolder{
		TextView replylist_tv;
		ImageView replylist_iv;
	}

}
