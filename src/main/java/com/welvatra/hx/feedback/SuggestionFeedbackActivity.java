/*
 * Shows a feedback screen whose title-bar right button sends the trimmed text of one edit field,
 * along with the device model, SDK level and app version name, as the "problemBack" action through
 * HttpAdapter. A progress dialog is opened before the request and dismissed by whichever path ends
 * it: an MAdaptorException thrown in the click handler, or SyncHttpListener's onSuccess or
 * onError. Only onSuccess closes the screen; both failure paths keep it open and show a toast, so
 * the same text can be sent again.
 */
package com.welvatra.hx.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.util.HashMap;

/**
 * 意见反馈
 *
 */
public class SuggestionFeedbackActivity extends BaseActivity {
	private static final String TAG = "SuggestionFeedbackActivity";
	private EditText suggestion_titles,suggestionEdit,otherContactsEdit,emailEdit;
	/**
	 * Shared by the click handler, which creates it, and by every exit path of the request, each
	 * of which checks and dismisses it.
	 */
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View mainView = getLayoutInflater().inflate(R.layout.feedback, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout goes into the base class's mainView container rather than through
		// setContentView, and the findViewById call below still finds the edit field inside it.
		this.mainView.addView(mainView, params);
		
		suggestionEdit = (EditText)findViewById(R.id.suggestion_edit);

		setTitleText("意见反馈");
		setTitleLeftButtonBack("", R.drawable.back_selector,new BackClickListener(this));
		setTitleRightButton("提交",R.drawable.title_rightbutton_selector,new RightButtonClickListener());
	}
	
	/**
	 * 版本号
	 */
	public String getVersion() {
		PackageManager manager = this.getPackageManager();
		// Stays "" when the package lookup fails, so clientVersion is sent as an empty string
		// rather than null.
		String appVersion = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return appVersion;
	}
	
	
	class BackClickListener implements android.view.View.OnClickListener{
		private Activity context;
		
		public BackClickListener(Activity context){
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			context.finish();
		}
	}
	
	class RightButtonClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			//内容
			String suggestionEditStr = suggestionEdit.getText().toString().trim();
			
			String actionName = "problemBack";
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("title","");
			parameters.put("content", suggestionEditStr);
			parameters.put("email","");
			parameters.put("mobile", "");
			parameters.put("companyId", "companyId");
			parameters.put("mobileType", android.os.Build.MODEL);
			parameters.put("systemType", android.os.Build.VERSION.SDK);
			parameters.put("clientVersion", getVersion());
			
			// The dialog is shown before doAction so that it already exists when any listener
			// callback or the catch block dismisses it.
			pd = ProgressDialog.show(SuggestionFeedbackActivity.this, "", "数据上传中", false);
			try {
				HttpAdapter.getInstance(SuggestionFeedbackActivity.this).doAction(1, actionName, parameters, new SyncHttpListener());
			} catch (MAdaptorException e) {
				// A synchronous failure to start the request ends here; the listener's callbacks
				// are not used on this path.
				Log.e(TAG, e.getMessage(), e);				
				if (pd != null && pd.isShowing())
					pd.dismiss();
				Toast.makeText(SuggestionFeedbackActivity.this, "数据提交失败!", Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	class SyncHttpListener extends ServiceSyncListener{
		@Override
		public void onSuccess(ActionResponse returnObject) {
			if (pd != null && pd.isShowing())
				pd.dismiss();
						
			Log.i(TAG, "onSuccess");
			Toast.makeText(SuggestionFeedbackActivity.this, "谢谢你的宝贵意见!", Toast.LENGTH_LONG).show();
			// Closing the screen happens only on success; onError below leaves the typed text in
			// place.
			finish();
		}

		@Override
		public void onError(ActionResponse returnObject) {
			if (pd != null && pd.isShowing())
				pd.dismiss();
			
			Log.i(TAG, "onError");
			Toast.makeText(SuggestionFeedbackActivity.this, "数据提交失败!", Toast.LENGTH_LONG).show();
		}
		
	}
}
