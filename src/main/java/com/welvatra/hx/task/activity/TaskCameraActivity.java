/*
 * Opens the camera as soon as the screen is created. Each successful shot's returned bitmap is
 * saved as a timestamped JPEG under /sdcard/MOA_V1/, shown in takePicturePhone and added to list.
 * The 连拍 button opens the camera again with the same request code. 确定 and 取消 both return the
 * collected paths under "list" and finish, with result codes 0 and 99 respectively.
 */
package com.welvatra.hx.task.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskCameraActivity extends BaseActivity {
	private Context context = this;
	private Bundle bundle;
	private LinearLayout takePicturePhone = null;
	private String path;
	/**
	 * Holds the saved JPEG paths, one per capture that reaches the write step; it is handed back
	 * to the caller as a String ArrayList.
	 */
	List list = new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("附件上传");
		View news_mainView = getLayoutInflater().inflate(
				R.layout.task_cameralist, null);
		mainView.addView(news_mainView);

		setBottomView();

		takePicturePhone = (LinearLayout) findViewById(R.id.takePicturePhone);
		setTitleLeftButton("返回", R.drawable.title_leftbutton_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// With no output extra given, the camera app returns its picture as a Bitmap under "data".
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageView imageView = new ImageView(context);
		if (resultCode == Activity.RESULT_OK) {
			// When external storage is not mounted, the shot is dropped and only a toast is shown.
			if (!Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "SD卡不存在！", 1000).show();
			} else {
				bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

				File path1 = new File("/sdcard/MOA_V1/");
				// Creates /sdcard/MOA_V1/ when it is absent; the boolean result is not checked.
				path1.mkdirs();
				// Names have one-second resolution, so a capture in the same second as the
				// previous one writes to the same path.
				path = "/sdcard/MOA_V1/"
						+ formatDatetime(new Date(), "yyyyMMddHHmmss") + ".jpg";
				FileOutputStream b = null;

				try {
					System.out.println("path：" + path);
					b = new FileOutputStream(path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// Flush and close run even when compress throws; the null check covers a
					// stream that never opened.
					if (b != null) {
						try {
							b.flush();
							b.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				imageView.setImageBitmap(bitmap);
				takePicturePhone.addView(imageView);

				list.add(path);
			}
		}
	}

	/**
	 * Builds a new SimpleDateFormat on each call, using the default locale and time zone.
	 */
	public static String formatDatetime(Date date, String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}
	public void setBottomView() {
		setBottomButton1("连拍", new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent i_getImage = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i_getImage, 0);
			}
		});

		setBottomButton2("确定", new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent mIntent = new Intent(); 
				 
                mIntent.putStringArrayListExtra( 
                          "list", (ArrayList<String>) list); 
                 
                // The caller gets code 0 here and code 99 from 取消, with the same list in both
                // cases, so only the code tells them apart.
                setResult(0, mIntent);
				finish();
			}
		});

		setBottomButton3("取消", new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				Intent mIntent = new Intent(); 
				 
                mIntent.putStringArrayListExtra( 
                          "list", (ArrayList<String>) list); 
                 
                setResult(99, mIntent);
                finish();
			}
		});
	}

}
