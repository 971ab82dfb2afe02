/*
 * Lists persons with an avatar, a name and a move-in button that adds that person to the currently
 * selected group. Avatars load from a local folder by file name, using rounded, memory- and
 * disk-cached display options built once in the constructor. A click writes one group-person link
 * through GroupPersonDb, then sends a "RefreshGroupPerson" broadcast. dataNotifyChange replaces
 * the person list and redraws.
 */
package com.welvatra.hx.crms.contact.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.crms.contact.bean.GroupPersonBean;
import com.welvatra.hx.crms.contact.db.GroupPersonDb;

import java.util.ArrayList;
import java.util.List;

public class GroupManaAdapter extends BaseAdapter{
	private static final String TAG = "GroupManaAdapter";
	//上下文对象
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Shared loader instance; the constructor initialises it with a default configuration from the
	 * context before any row is drawn.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	//联系人数据列表
	private List<PersonBean> m_personList = new ArrayList<PersonBean>();
	//头像控件
	private ImageView m_headImg;
	//联系人姓名控件
	private TextView m_contactNameTxt;
	//移入联系人按钮
	private Button m_moveInBtn;
	//分组联系人数据操作对象
	private GroupPersonDb m_groupPersonDb;

	public GroupManaAdapter(Context context, List<PersonBean> m_personList){
		this.context = context;
		this.m_personList = m_personList;
		this.layoutInflater = LayoutInflater.from(context);
		// A stub image shows while loading and a default avatar for an empty URI; bitmaps are
		// drawn with corner radius 10 and scaled down by whole-number sample factors.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_portrait).showImageForEmptyUri(R.drawable.default_avatar).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		m_groupPersonDb = new GroupPersonDb(context);
	}
	
	public void dataNotifyChange(List<PersonBean> m_personList){
		this.m_personList = m_personList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return m_personList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(m_personList != null){
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.activity_group_mana_item, null);
			}
			// These fields are rewritten on every call, so they refer only to the last row bound;
			// the click listener relies on the captured bean instead.
			m_headImg = (ImageView) convertView.findViewById(R.id.imgGroupManaFlag);
			m_contactNameTxt = (TextView) convertView.findViewById(R.id.txtGroupManaName);
			m_moveInBtn = (Button) convertView.findViewById(R.id.btnGroupManaMove);
			final PersonBean bean = m_personList.get(position);
			imageLoader.displayImage("file://" + Constants.SAVE_IMAGE_PATH + "HeadAvatar/" 
			+ bean.getAvatar().substring(bean.getAvatar().lastIndexOf("/")+1, bean.getAvatar().length()), m_headImg, options);
			m_contactNameTxt.setText(bean.getName());
			//移入联系人
			m_moveInBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<GroupPersonBean> groupPersonList = new ArrayList<GroupPersonBean>();
					GroupPersonBean groupBean = new GroupPersonBean();
					// The group id is read at click time, so it follows whatever
					// Constants.CurrentGroup holds then, not when the row was drawn.
					groupBean.setGroupId(Constants.CurrentGroup.getPrimaryId());
					groupBean.setPersonId(bean.getPrimaryId());
					groupPersonList.add(groupBean);
					// Inserted as a one-element batch; the broadcast goes out only after this call
					// returns.
					m_groupPersonDb.insertPerson(groupPersonList);
					Intent intent = new Intent();
	   	    	    // Receivers must register for this exact action string to hear of the insert.
	   	    	    intent.setAction("RefreshGroupPerson");
	   	    	    context.sendBroadcast(intent);
				}
			});
			return convertView;
		}
		return null;
	}

}
