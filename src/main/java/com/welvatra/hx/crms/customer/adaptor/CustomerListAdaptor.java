/*
 * Binds a list of customer records to list rows, each showing a name and phone number with a dial
 * button and a map button. Rows are recycled through a ViewHolder kept in the view's tag.
 * dataChangeNodify replaces the whole list and triggers the redraw. The dial button opens the
 * phone dialer with the customer's number. The map button passes that single customer to
 * CustomLabelActivity when coordinates are present, and otherwise shows a toast.
 */
package com.welvatra.hx.crms.customer.adaptor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.crms.customer.activity.CustomLabelActivity;
import com.welvatra.hx.crms.customer.bean.CustomerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc description 客户列表适配器
 * 
 */
public class CustomerListAdaptor extends BaseAdapter {
	private Context context;
	/**
	 * Holds the map button of whichever row getView bound last; it is not kept in the ViewHolder,
	 * so every getView call looks it up again on the row it is binding.
	 */
	private Button m_mapButton;
	public CustomerListAdaptor(Context context) {
		super();
		this.context = context;
		// Starts empty, so getCount returns zero until the first dataChangeNodify.
		customerList = new ArrayList<CustomerBean>();
	}

	private List<CustomerBean> customerList;


	@Override
	public int getCount() {		
		return customerList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// bean is final because both click listeners capture it; each bind sets fresh listeners,
		// so a reused row always acts on the customer of its current position.
		final CustomerBean bean =customerList.get(position) ;
		ViewHolder holder;
		if(null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.customer_item, null);
			holder = new ViewHolder();
			holder.cusNameText= (TextView)convertView.findViewById(R.id.customerNameText);
			holder.cusPhoneText =(TextView)convertView.findViewById(R.id.customerPhoneText);
			holder.cusTypeImg =(ImageView)convertView.findViewById(R.id.customerTypeImg);
			holder.cusCallBtn = (Button)convertView.findViewById(R.id.customerCallBtn);
			m_mapButton =(Button)convertView.findViewById(R.id.buttonCustomerMap);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// 复用的视图需要取其自身的地图按钮
			m_mapButton =(Button)convertView.findViewById(R.id.buttonCustomerMap);
		}
		holder.cusNameText.setText(bean.getUserName());
		holder.cusPhoneText.setText(bean.getTelophone());
		holder.cusCallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();  
				it.setAction(Intent.ACTION_DIAL);    
				// ACTION_DIAL only fills the number into the dialer without placing the call, so
				// no call permission is needed.
				it.setData(Uri.parse("tel:"+bean.getTelophone()));    
				context.startActivity(it); 
				
			}
		});
		m_mapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//当客户存在经纬度时显示
				if(!"".equals(bean.getLongitude())&&!"".equals(bean.getLatitude()))
				{
					// The customer is wrapped in a one-element list stored under
					// "CustomerLocation"; this local shadows the adapter's field of the same name.
					List<CustomerBean> customerList = new ArrayList<CustomerBean>();
					customerList.add(bean);
					Intent intent = new Intent(context, CustomLabelActivity.class);
					Bundle bundle = new Bundle();
		            bundle.putSerializable("CustomerLocation", (Serializable)customerList);
		            intent.putExtras(bundle);
		            context.startActivity(intent);
				}else{
					Toast.makeText(context, "当前客户没有经纬度标注", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		return convertView;
	}
	private class ViewHolder{
		public TextView cusNameText;
		public TextView cusPhoneText;
		public ImageView cusTypeImg;
		private Button cusCallBtn;
		
	}
	/***
	 * 刷新listView
	 * @param customerList
	 */
	public void dataChangeNodify(List<CustomerBean> customerList){
		// The caller's list is kept by reference, not copied, and must be non-null because
		// getCount calls size on it.
		this.customerList = customerList;
		this.notifyDataSetChanged();
	}

}
