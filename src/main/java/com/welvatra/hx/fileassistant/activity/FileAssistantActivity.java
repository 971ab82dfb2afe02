/*
 * Lists the file-assistant entries. onCreate sets the title and back button, then initView reads
 * every stored file from OpenfireFileDb, inflates file_list into the base class's mainView and
 * binds a FileListAdapter to its ListView. The adapter is given this same list object, so files it
 * inserts after a receive appear in the list this screen loaded.
 */
package com.welvatra.hx.fileassistant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.openfire.service.OpenfireFileDb;
import com.welvatra.hx.fileassistant.adapter.FileListAdapter;
import com.welvatra.hx.fileassistant.bean.FileAssBean;

import java.util.ArrayList;
import java.util.List;

public class FileAssistantActivity extends BaseActivity {
	private View view;
	private List<FileAssBean> fileBeans = new ArrayList<FileAssBean>();
	private final String TAG="FileAssistantActivity";
	private OpenfireFileDb fileDb;
	private FileListAdapter adapter;
	private ListView file_listview ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("文件助手");
		setTitleLeftButtonBack("", R.drawable.back_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	//初始化View
	void initView(){
		fileDb = new OpenfireFileDb(this);
		// Read once on creation; this replaces the empty list the field starts with.
		fileBeans = fileDb.getAllFile();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		view = getLayoutInflater().inflate(R.layout.file_list, null);
		mainView.addView(view, param);
		
		file_listview=(ListView) view.findViewById(R.id.file_listview);
		// The adapter also counts Constants.requests, so pending incoming transfers appear as
		// extra rows after these saved files.
		adapter = new FileListAdapter(fileBeans,this);
		file_listview.setAdapter(adapter);

	}
	

}
