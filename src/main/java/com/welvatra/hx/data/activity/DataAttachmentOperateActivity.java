/*
 * Shows a list of attachment operations chosen by the "flag" extra, and returns the outcome to the
 * caller through setResult. In add mode (flag 1), items start the camera, the gallery or a
 * document picker. onActivityResult turns the picked data into a DataAttachmentBean with a copy
 * under Constants.SAVE_IMAGE_PATH and returns result code 2. In view modes (flags 2 and 3), the
 * bean and fileIndex read in initViews drive onItemClick: item 0 opens the file, downloading it
 * first if absent, and item 1 returns result code 3. The request codes 0, 1 and 2 link each picker
 * launch to its branch in onActivityResult.
 */
package com.welvatra.hx.data.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile1;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.data.adapter.DataOperateAdapter;
import com.welvatra.hx.data.bean.DataAttachmentBean;
import com.welvatra.hx.data.bean.DataOperateTypeBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataAttachmentOperateActivity extends Activity
		implements AdapterView.OnItemClickListener {

	private static final String SM_TAG = "InfoAttachmentOperateActivity";

	private ListView attachmentOperateList;

	private DataOperateAdapter operateAdapter;

	private Intent intent;

	/**
	 * The attachment being viewed; it is set only for flags 2 and 3, from the "bean" extra.
	 */
	private DataAttachmentBean bean;

	private String pickPicName;

	/**
	 * Position of the attachment in the caller's list, sent back as "deleteIndex" on delete.
	 */
	private int fileIndex;

	private TextView infoOperateTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_operate_attachment);
		Log.d(SM_TAG, "in onCreate method");
		initViews();
	}

	private void initViews() {

		intent = this.getIntent();

		attachmentOperateList = (ListView) findViewById(R.id.infoOperateList);
		attachmentOperateList.setOnItemClickListener(this);
		attachmentOperateList.setDivider(this.getResources().getDrawable(
				R.drawable.line));
		operateAdapter = new DataOperateAdapter(this);
		attachmentOperateList.setAdapter(operateAdapter);

		// flag: 1 添加附件, 2 查看附件, 3 仅预览附件
		List<DataOperateTypeBean> operateList = operateData(intent.getIntExtra(
				"flag", 1));

		operateAdapter.dataNotifyChange(operateList);

		infoOperateTitleView = (TextView) findViewById(R.id.infoOperateTitle);

		if (intent.getIntExtra("flag", 1) == 1) {
			infoOperateTitleView.setText(this
					.getString(R.string.stringAddAttachment));
		}

		if (intent.getIntExtra("flag", 0) == 2
				|| intent.getIntExtra("flag", 0) == 3) {
			// Callers using flags 2 or 3 must supply this extra, because its file name is read at
			// once for the title.
			bean = (DataAttachmentBean) intent.getSerializableExtra("bean");
			infoOperateTitleView.setText(bean.getFileName());
			fileIndex = intent.getIntExtra("fileIndex", 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		Log.d(SM_TAG, position + "");

		// In add mode, the positions match operateData's flag-1 order: 0 camera, 1 gallery, 2
		// other file.
		if (this.intent.getIntExtra("flag", 2) == 1) {

			if (position == 0) {

				Intent tempIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				this.startActivityForResult(tempIntent, 0);

			} else if (position == 1) {

				Intent tempIntent = new Intent();
				tempIntent.setType("image/*");
				tempIntent.setAction(Intent.ACTION_GET_CONTENT);
				this.startActivityForResult(tempIntent, 1);
			} else if (position == 2) {

				// startActivityForResult throws ActivityNotFoundException when no installed app
				// handles the intent. The catch turns that into the install-tools toast.
				try {
					Intent tempIntent = new Intent();
					tempIntent.setType("*/*");
					tempIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
							"application/msword", "application/pdf",
							"application/vnd.ms-powerpoint",
							"application/vnd.ms-excel" });
					tempIntent.setAction(Intent.ACTION_GET_CONTENT);
					this.startActivityForResult(tempIntent, 2);
				} catch (Exception e) {
					Toast.makeText(this,
							getString(R.string.stringInstallTools),
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (this.intent.getIntExtra("flag", 2) == 2
				|| this.intent.getIntExtra("flag", 2) == 3) {

			// Delete does not remove anything here; it only reports fileIndex to the caller with
			// result code 3 and closes.
			if (position == 1) {

				Intent tempIntent = new Intent();
				tempIntent.putExtra("deleteIndex", fileIndex);
				this.setResult(3, tempIntent);
				this.finish();

			} else if (position == 0) {

				final Intent tempintent = new Intent();
				tempintent.setAction(Intent.ACTION_VIEW);
				// getAppPath is the local copy; getServerPath is only used to fetch that copy when
				// it is missing.
				final File file = new File(bean.getAppPath());

				AsyncDownloadFile1 downloadFile = new AsyncDownloadFile1(this);
				downloadFile.setFileUrl(bean.getServerPath());
				downloadFile.setFilePath(bean.getAppPath());

				// This listener opens the file only after a download succeeds, using the same view
				// intent as the local-file path below.
				downloadFile.setListener(new ServiceSyncListener() {

					@Override
					public void onSuccess(ActionResponse returnObject) {

						tempintent.setDataAndType(Uri.fromFile(file),
								bean.getIntentType());
						try {
							startActivity(tempintent);
						} catch (Exception e) {
							Toast.makeText(DataAttachmentOperateActivity.this,
									getString(R.string.stringInstallTools),
									Toast.LENGTH_SHORT).show();
						}

						super.onSuccess(returnObject);
					}

					@Override
					public void onError(ActionResponse actionResponse) {
						super.onError(actionResponse);
					}
				});

				// An existing local copy is opened directly and no download is started.
				if (file.exists()) {

					Log.d(SM_TAG, "file  exist");
					tempintent.setDataAndType(Uri.fromFile(file),
							bean.getIntentType());
					try {
						startActivity(tempintent);
					} catch (Exception e) {
						Toast.makeText(this,
								getString(R.string.stringInstallTools),
								Toast.LENGTH_SHORT).show();
					}
				} else {

					Log.d(SM_TAG, "file  not exist");

					downloadFile.execute(
							Constants.SAVE_IMAGE_PATH,
							bean.getIntentType());
				}
				// The activity finishes in both cases, including while a download is still
				// running.
				this.finish();
			}
		}
	}

	/**
	 * Builds the operation labels, in the order that onItemClick expects. Flag 1 gives three rows
	 * (take photo, choose photo, other file), flag 2 gives two (preview, delete), and flag 3 gives
	 * one (preview). Any other flag gives an empty list.
	 */
	private List<DataOperateTypeBean> operateData(int flag) {

		List<DataOperateTypeBean> operateList = new ArrayList<DataOperateTypeBean>();

		if (flag == 1) {

			for (int i = 0; i < 3; i++) {

				DataOperateTypeBean bean = new DataOperateTypeBean();
				if (i == 0) {
					bean.setOperateType(this.getString(R.string.stringPickPic));
				} else if (i == 1) {
					bean.setOperateType(this
							.getString(R.string.stringChoosePic));
				} else if (i == 2) {
					bean.setOperateType(this
							.getString(R.string.stringOtherFile));
				}
				operateList.add(bean);
			}

			return operateList;

		} else if (flag == 2) {

			for (int i = 0; i < 2; i++) {

				DataOperateTypeBean bean = new DataOperateTypeBean();
				if (i == 0) {
					bean.setOperateType(this
							.getString(R.string.stringPreviewFile));
				} else if (i == 1) {
					bean.setOperateType(this
							.getString(R.string.stringDeleteFile));
				}
				operateList.add(bean);
			}
		} else if (flag == 3) {

			for (int i = 0; i < 1; i++) {

				DataOperateTypeBean bean = new DataOperateTypeBean();
				if (i == 0) {
					bean.setOperateType(this
							.getString(R.string.stringPreviewFile));
				}
				operateList.add(bean);
			}
		}

		return operateList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imagedata) {
		// A result code of -1 is Activity.RESULT_OK. Cancelled or failed pickers fall through and
		// return no result.
		if (resultCode == -1) {

			if (requestCode == 0) {
				try {

					// The name is built from the current time plus ".jpg", and the camera branch
					// writes the file under SAVE_IMAGE_PATH with that name.
					pickPicName = DateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					// This branch reads the bitmap from the camera result's "data" extra, and
					// ImageCompressUtil.comp shrinks it before saving.
					Bitmap photo = (Bitmap) imagedata.getExtras().get("data");

					Bitmap compImage = ImageCompressUtil.comp(photo);
					File file = new File(Constants.SAVE_IMAGE_PATH + pickPicName);
					FileOutputStream fOut = new FileOutputStream(
							file);

					compImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();

					intent = new Intent();

					DataAttachmentBean bean = new DataAttachmentBean();
					bean.setAppPath(Constants.SAVE_IMAGE_PATH
							+ pickPicName);
					// For a camera photo, the app path and the local path both point to the same
					// saved file.
					bean.setLocalPath(Constants.SAVE_IMAGE_PATH
							+ pickPicName);
					bean.setFileSize(file.length() + "");
					bean.setFileName(pickPicName);
					bean.setFileType(".jpg");

					intent.putExtra("bean", bean);

					// Result code 2 tells the caller that a new attachment bean is in the "bean"
					// extra.
					this.setResult(2, intent);

					this.finish();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (requestCode == 1) {

				try {

					// If getRealPath returns null, an IOException is raised and handled by the
					// catch below.
					String filePath = getRealPath(imagedata.getData());
					if (filePath == null) {
						throw new IOException("no file path for selected image");
					}
					// The picked image is decoded from its real path and re-encoded as JPEG at
					// quality 100. The copy keeps the original file name, so "/sdcard/DCIM/a.png"
					// becomes SAVE_IMAGE_PATH + "a.png" with file type ".png".
					Bitmap photo = ImageCompressUtil.getimage(filePath);
					String path = Constants.SAVE_IMAGE_PATH
							+ filePath.substring(filePath.lastIndexOf("/") + 1);
					File file = new File(path);
					FileOutputStream fOut = new FileOutputStream(file);

					photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();

					intent = new Intent();

					DataAttachmentBean bean = new DataAttachmentBean();
					bean.setAppPath(path);
					// The local path keeps the source location, while the app path points to the
					// copy.
					bean.setLocalPath(filePath);
					bean.setFileSize(file.length() + "");
					bean.setFileName(filePath.substring(filePath
							.lastIndexOf("/") + 1));
					bean.setFileType(filePath.substring(filePath
							.lastIndexOf(".")));

					intent.putExtra("bean", bean);

					this.setResult(2, intent);

					this.finish();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (requestCode == 2) {

				try {

					DataAttachmentBean bean = new DataAttachmentBean();
					String filePath = getRealPath(imagedata.getData());
					if (filePath == null) {
						throw new IOException("no file path for selected file");
					}

					// The raw URI is kept for the non-image branch, which copies bytes through the
					// ContentResolver rather than from filePath.
					Uri uri = imagedata.getData();

					File file = new File(filePath);
					// This first size is the source file's size. For images it is replaced by the
					// compressed copy's size, but non-image files keep it.
					bean.setFileSize(file.length() + "");
					bean.setFileName(filePath.substring(filePath
							.lastIndexOf("/") + 1));
					bean.setFileType(filePath.substring(filePath
							.lastIndexOf(".")));

					// Only these extensions are treated as images, and the check is
					// case-sensitive, so ".JPG" takes the byte-copy branch.
					if (filePath.endsWith(".jpg") || filePath.endsWith(".png")
							|| filePath.endsWith(".jpeg")
							|| filePath.endsWith(".bmp")
							|| filePath.endsWith(".gif")) {

						String path = Constants.SAVE_IMAGE_PATH
								+ filePath.substring(filePath.lastIndexOf("/") + 1);

						Bitmap photo = ImageCompressUtil.getimage(filePath);
						File file1 = new File(path);
						FileOutputStream fOut = new FileOutputStream(file1);

						photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();

						bean.setAppPath(path);

						bean.setFileSize(file1.length() + "");
					} else {

						// Non-image files get a timestamped name with the original extension. For
						// example, ".../report.pdf" is saved as SAVE_IMAGE_PATH + the current
						// "yyyyMMddHHmmssSSS" timestamp + ".pdf".
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmssSSS");

						String path = Constants.SAVE_IMAGE_PATH
								+ sdf.format(new Date()) + bean.getFileType();
						File file1 = new File(path);
						FileOutputStream fOut = new FileOutputStream(file1);

						// 非图片文件按原样复制到应用目录
						ContentResolver cr = this.getContentResolver();
						InputStream fIn = cr.openInputStream(uri);
						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						byte[] buf = new byte[1024];
						int len = fIn.read(buf);
						while (len != -1) {
							fOut.write(buf, 0, len);
							fOut.flush();

							len = fIn.read(buf);
						}
						fIn.close();
						fOut.flush();
						fOut.close();

						bean.setAppPath(path);
					}

					intent = new Intent();

					bean.setLocalPath(filePath);

					intent.putExtra("bean", bean);

					this.setResult(2, intent);

					this.finish();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, imagedata);
	}

	private String getRealPath(Uri fileUrl) {

		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {
			if (fileUrl.getScheme().toString().compareTo("content") == 0) {

				Cursor cursor = this.getContentResolver().query(filePathUri,
						null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(column_index);
					cursor.close();
				}

			} else if (filePathUri.getScheme().compareTo("file") == 0) {
				fileName = filePathUri.toString().replace("file://", "");
			}
		}
		return fileName;
	}

}
