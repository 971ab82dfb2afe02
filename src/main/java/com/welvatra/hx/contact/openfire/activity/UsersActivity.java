package com.welvatra.hx.contact.openfire.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.contact.openfire.biz.OpenfireSession;
import com.welvatra.hx.contact.openfire.util.ExitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersActivity extends Activity {
 
	private ArrayList<HashMap<String, Object>> userList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.users);
		init();
	}

	private void init() {
		OpenfireSession.getInstance().setUserActivity(this);
		
		
		
		initData();
	}
	void initData(){
		try {
			String cuStr= Constants.openName+"@"+Constants.openServiceUrl;
			OpenfireSession.getInstance().setCu(cuStr);
			System.out.println("cuStr:"+cuStr);
			Intent intent=new Intent(UsersActivity.this,ChatActivity.class);
			startActivity(intent);
			this.finish();
		} catch (Exception err) {
			err.printStackTrace();
			
		}
	}
	@SuppressWarnings("unchecked")
	private void initEvent() {
		ListView list = (ListView) findViewById(R.id.userListView);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SimpleAdapter listItemAdapter=(SimpleAdapter)parent.getAdapter();
				HashMap<String,Object> hmap=(HashMap<String, Object>) listItemAdapter.getItem(position);
				OpenfireSession.getInstance().setCu(hmap.get("userId").toString());
				updateNewMess(hmap.get("userId").toString(),0);
				Intent intent=new Intent(UsersActivity.this,ChatActivity.class);
				startActivity(intent); 
				
				// 关闭activity
				UsersActivity.this.finish();
				 
			}
		});
		
	}
	/**
	 * 更新新消息数
	 * @param form 来源用户id
	 * @param mode 0:查看 1:接收新的新消息
	 */
	@SuppressWarnings("unchecked")
	public void updateNewMess(String form,int mode){
		if(form!=null){
			ListView list=(ListView)findViewById(R.id.userListView);
		    SimpleAdapter sap = (SimpleAdapter) list.getAdapter();    
			 try{
				
		    	 for(int i=0;i<userList.size();i++){
		    		 HashMap<String,Object> m=userList.get(i);
		    		 if(form.equals(m.get("userId").toString())){
		    			 String oldStr=m.get("userName").toString();
		    			 String newStr; 
		    			 if(mode==0){
		    				 newStr= oldStr.split("（")[0];
		    			 }else{
		    				 if(oldStr.indexOf("（")>-1&&oldStr.indexOf("）")>-1){
		    					int count=Integer.parseInt(oldStr.split("（")[1].split("）")[0])+1;
		    					newStr= oldStr.split("（")[0]+"（"+count+"）";
			    			 }else{
			    				 newStr=m.get("userName").toString()+"（1）";
			    			 }
		    			 }
		    			 m.remove("userName");
		    			 m.put("userName", newStr);
		    			 break;
			    	 }
		    	}
		    }
		     catch(Exception err){
		     err.printStackTrace();
		     }
			sap.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化用户列表
	 * @param listItem
	 */
	
	public void initUserList(ArrayList<HashMap<String, Object>> listItem) {
		userList=listItem;
		ListView list = (ListView) findViewById(R.id.userListView);
		/* 新建一个SimpleAdapter的对象 */
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem,// 将要加载的数据
				R.layout.listrow, // 一行的布局
				new String[] { "userName", "userId" },
				new int[] { R.id.userName,R.id.userId });//（按顺序）和上句中定义的数组（按顺序相对应）
		list.setAdapter(listItemAdapter);
		initData();
	}
	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		ExitUtil.getInstance().exit(this);
		
	}
	
}
