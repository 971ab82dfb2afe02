/*
 * Shows a short list of attachment actions picked by the operateType launch extra, and sends the
 * user's choice back to the calling screen as result codes. initViews reads operateType from the
 * launch intent, plus the serialized bean and fileIndex for types 2–4, and operateData builds the
 * rows. onItemClick maps a tapped row position to an action. Adding an attachment starts camera,
 * gallery or document requests 0, 1 and 2, and onActivityResult turns each answer into an
 * InfoAttachmentBean returned with result code 2. Delete rows return code 3 with deleteIndex, the
 * listen row returns 4, and preview rows open a viewer through the getXxxFileIntent builders.
 */
package com.welvatra.hx.information.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.ImageCompressUtil;
import com.welvatra.hx.information.adapter.InfoOperateAdapter;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;
import com.welvatra.hx.information.pojo.InfoOperateTypeBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 消息操作界面（选择照片，删除附件，打开附件）
 */
public class InfoAttachmentOperateActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "InfoAttachmentOperateActivity";
	// 操作附件分类
	private TextView infoOperateTitleView;
	// 选择照片列表
	private ListView attachmentOperateList;
	// 选择类型=1：选择附件；=2：预览附件；=3：预览删除；=4：打开音频
	private int operateType;
	/**
	 * Holds the launch intent, then outgoing request intents, then result intents in turn.
	 * onItemClick may overwrite it, so initViews first copies the launch extras it needs into
	 * operateType, bean and fileIndex.
	 */
	private Intent intent;
	// 操作文件适配器
	private InfoOperateAdapter operateAdapter;
	// 当前操作的文件的索引值
	private int fileIndex;
	// 当前文件的对象
	private InfoAttachmentBean bean;

	/**
	 * Set when a camera capture starts and read by request 0 in onActivityResult to find the photo
	 * under Constants.SAVE_IMAGE_PATH. It lives in a field, and in the saved state, because the
	 * camera app runs in between.
	 */
	private String pickPicName;

	/**
	 * 创建附件操作界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_operate_attachment);
		Log.d(TAG, "in onCreate method");
		// Only present after recreation, for example while the camera was in front; on a first
		// launch pickPicName stays null until a capture starts.
		if (savedInstanceState != null) {
			pickPicName = savedInstanceState.getString("pickPicName");
		}
		initViews();
	}

	/**
	 * 附件操作初始化控件
	 */
	private void initViews() {
		// 附件类型
		intent = getIntent();
		// Defaults to 0, for which operateData returns an empty list and onItemClick matches no
		// branch, so the screen shows nothing to tap.
		operateType = intent.getIntExtra("operateType", 0);
		attachmentOperateList = (ListView) findViewById(R.id.infoOperateList);
		// 为List添加点击事件
		attachmentOperateList.setOnItemClickListener(this);
		// 定义分割线
		attachmentOperateList.setDivider(getResources()
				.getDrawable(R.drawable.line));
		// The adapter shows rows in operateData's order, so a row's position is exactly the index
		// that onItemClick branches on.
		operateAdapter = new InfoOperateAdapter(this);
		attachmentOperateList.setAdapter(operateAdapter);
		List<InfoOperateTypeBean> operateList = operateData(operateType);
		operateAdapter.dataNotifyChange(operateList);
		infoOperateTitleView = (TextView) findViewById(R.id.infoOperateTitle);
		// 拍照添加附件时的标题
		if (operateType == 1) {
			infoOperateTitleView.setText(getString(R.string.stringAddAttachment));
		}
		// 选择预览或者删除的操作时，需要设置标题
		if (operateType == 4
				|| operateType == 2
				|| operateType == 3) {
			// 获取附件信息
			bean = (InfoAttachmentBean) intent.getSerializableExtra("bean");
			// Types 2, 3 and 4 expect a serializable "bean" extra; its file name becomes the title
			// and later feeds the preview path lookup.
			infoOperateTitleView.setText(bean.getFileName());
			// 获取文件索引值信息
			fileIndex = intent.getIntExtra("fileIndex", 0);
		}
	}

	/**
	 * 列表的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击选择附件的时候
		if (operateType == 1) {
			// 拍摄新照片
			if (position == 0) {
				// 判断SD卡存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获取当前时间，进一步转化为字符串
					Calendar calendar = Calendar.getInstance(Locale.CHINA);
					// The name is the current time to the second plus ".jpg". It is kept in
					// pickPicName so the result handler can rebuild the same path.
					pickPicName = DateFormat.format("yyyyMMdd_hhmmss", calendar) + ".jpg";
					File photoFile = new File(Constants.SAVE_IMAGE_PATH);
					if (!photoFile.exists()) {
						// Creates the whole directory chain so the camera app has somewhere to
						// write the output file.
						photoFile.mkdirs();// 创建照片的存储目录
					}
					File file = new File(photoFile, pickPicName); // 给新照的照片文件命名
					Uri uri = Uri.fromFile(file);
					Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					photoIntent.putExtra("orientation", 0);
					// Passing EXTRA_OUTPUT asks the camera to write the full image to this file
					// instead of returning it in the result intent.
					photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// Request code 0 is handled in onActivityResult, which reads the file back by
					// pickPicName.
					startActivityForResult(photoIntent, 0);
				} else {
					Toast.makeText(InfoAttachmentOperateActivity.this,
							"请先插入SD卡", Toast.LENGTH_LONG).show();
				}

			}
			// 选择已存在的照片
			else if (position == 1) {
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 takes the gallery answer in onActivityResult; this activity stays
				// open until that result arrives.
				startActivityForResult(intent, 1);
			}
			// 选择其它文件时
			else if (position == 2) {
				try {
					intent = new Intent();
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel"});
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 2);
				} catch (Exception ex) {
					Toast.makeText(InfoAttachmentOperateActivity.this, "当前无法选择其它文件",
							Toast.LENGTH_SHORT).show();
					Log.e(TAG, "选择其它文件异常。。。");
					// No result is set before finishing, so the caller gets the default canceled
					// result.
					InfoAttachmentOperateActivity.this.finish();
				}
			}
		}
		// 点击预览删除的情况
		else if (operateType == 3
				|| operateType == 2) {
			// For types 2 and 3, operateData puts the delete row first, so position 0 is always
			// delete.
			if (position == 0) {
				intent = new Intent();
				// 直接返回删除操作
				intent.putExtra("deleteIndex", fileIndex);
				// Result code 3 hands back the fileIndex received at launch, so the caller knows
				// which entry to remove.
				InfoAttachmentOperateActivity.this.setResult(3, intent);
				InfoAttachmentOperateActivity.this.finish();
				// 将删除的结果返回
			} else if (position == 1 || position == 2) {
				// The extension checks below are exact, case-sensitive comparisons against names
				// without a dot, for example "pdf".
				String strFileType = bean.getFileExt();//文件的类型
				File fileLocalPath = new File(Constants.SAVE_IMAGE_PATH);
				// 附件自己的文件：应用内的副本，否则所选的文件；都没有的（转发时下载的）在保存目录
				File file = !"".equals(bean.getAppPath()) ? new File(bean.getAppPath())
						: !"".equals(bean.getLocalPath()) ? new File(bean.getLocalPath()) : new File(fileLocalPath, bean.getFileName());
				String strFilePath = file.toString();
				Log.i(TAG, "预览文件的路径为：" + strFilePath);
				// jpg和png的情况
				if (strFileType.equals("jpg") || strFileType.equals("png")) {
					// Each viewer branch has the same shape: build the intent, start it and
					// finish. A null intent means the builder caught an exception, which shows
					// "预览失败" instead.
					intent = getImageFileIntent(strFilePath);
					if (intent != null) {
						InfoAttachmentOperateActivity.this.startActivity(intent);

						InfoAttachmentOperateActivity.this.finish();
					} else {
						Toast.makeText(InfoAttachmentOperateActivity.this, "预览失败",
								Toast.LENGTH_SHORT).show();
						InfoAttachmentOperateActivity.this.finish();
					}

				}
				// excel文件的情况
				else if (strFileType.equals("xls") || strFileType.equals("xlsx")) {
					intent = getExcelFileIntent(strFilePath);
					if (intent != null) {
						InfoAttachmentOperateActivity.this.startActivity(intent);
						InfoAttachmentOperateActivity.this.finish();
					} else {
						Toast.makeText(InfoAttachmentOperateActivity.this, "预览失败",
								Toast.LENGTH_SHORT).show();
						InfoAttachmentOperateActivity.this.finish();
					}
				}
				// txt文件的情况
				else if (strFileType.equals("txt")) {
					intent = getTextFileIntent(strFilePath);
					if (intent != null) {
						InfoAttachmentOperateActivity.this.startActivity(intent);
						InfoAttachmentOperateActivity.this.finish();
					} else {
						Toast.makeText(InfoAttachmentOperateActivity.this, "预览失败",
								Toast.LENGTH_SHORT).show();
						InfoAttachmentOperateActivity.this.finish();
					}
				}
				// pdf文件的情况
				else if (strFileType.equals("pdf")) {
					intent = getPdfFileIntent(strFilePath);
					if (intent != null) {
						InfoAttachmentOperateActivity.this.startActivity(intent);
						InfoAttachmentOperateActivity.this.finish();
					} else {
						Toast.makeText(InfoAttachmentOperateActivity.this, "预览失败",
								Toast.LENGTH_SHORT).show();
						InfoAttachmentOperateActivity.this.finish();
					}
				}
				// word文件的情况
				else if (strFileType.equals("doc") || strFileType.equals("docx")) {
					intent = getWordFileIntent(strFilePath);
					if (intent != null) {
						InfoAttachmentOperateActivity.this.startActivity(intent);
						InfoAttachmentOperateActivity.this.finish();
					} else {
						Toast.makeText(InfoAttachmentOperateActivity.this, "预览失败",
								Toast.LENGTH_SHORT).show();
						InfoAttachmentOperateActivity.this.finish();
					}
				}
				// ppt文件的情况
				else if (strFileType.equals("ppt")) {
					intent = getPPTFileIntent(strFilePath);
					if (intent != null) {
						InfoAttachmentOperateActivity.this.startActivity(intent);
						InfoAttachmentOperateActivity.this.finish();
					} else {
						Toast.makeText(InfoAttachmentOperateActivity.this, "预览失败",
								Toast.LENGTH_SHORT).show();
						InfoAttachmentOperateActivity.this.finish();
					}
				}
				// 不支持的格式文件
				else {
					// Extensions not listed above, for example "pptx" or an uppercase "JPG", end
					// up here.
					Toast.makeText(InfoAttachmentOperateActivity.this,
							"当前格式的文件不支持预览", Toast.LENGTH_SHORT).show();
					InfoAttachmentOperateActivity.this.finish();
				}
			}
		}
		// 预览音频的情况
		else if (operateType == 4) {
			// 删除音频
			if (position == 0) {
				// For audio, position 0 is the delete row, answered with the same code 3 and
				// deleteIndex as file deletion.
				intent = new Intent();
				// 直接删除
				intent.putExtra("deleteIndex", fileIndex);
				// 将删除的结果返回
				InfoAttachmentOperateActivity.this.setResult(3, intent);
				InfoAttachmentOperateActivity.this.finish();
			}
			// 返回播放音频的结果
			else if (position == 1) {
				intent = new Intent();
				// Code 4 carries no extras; it only tells the caller that the listen row was
				// chosen.
				InfoAttachmentOperateActivity.this.setResult(4, intent);
				InfoAttachmentOperateActivity.this.finish();
			}
		}
	}

	/**
	 * 附件操作保存当前的数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps pickPicName for the camera result. operateType, bean and fileIndex come back
		// from the launch intent when initViews runs again.
		outState.putString("pickPicName", pickPicName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 操作附件的类型画面
	 * 
	 * @param operateType
	 *            操作附件的类型
	 * @return 返回选择操作文件的列表
	 */
	private List<InfoOperateTypeBean> operateData(int operateType) {
		// The order in which rows are added fixes the positions onItemClick expects for each
		// operateType.
		List<InfoOperateTypeBean> operateList = new ArrayList<InfoOperateTypeBean>();
		// 选择附件的情况
		if (operateType == 1) {
			// Three rows: take a photo (0), choose a photo (1), other file (2). These match the
			// three request codes started in onItemClick.
			for (int index = 0; index < 3; index++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (index == 0) {
					bean.setOperateType(getString(R.string.stringPickPic));
				} else if (index == 1) {
					bean.setOperateType(getString(R.string.stringChoosePic));
				} else if (index == 2) {
					bean.setOperateType(getString(R.string.stringOtherFile));
				}
				operateList.add(bean);
			}
			// Returns early with the same list the final return would give.
			return operateList;
		}
		// 选择预览或者删除
		else if (operateType == 2) {
			// Delete at position 0 and preview at position 1.
			for (int index = 0; index < 2; index++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (index == 0) {
					bean.setOperateType(getString(R.string.stringDeleteFile));
				} else if (index == 1) {
					bean.setOperateType(getString(R.string.stringPreviewFile));
				}
				operateList.add(bean);
			}
		}
		// 预览删除的情况
		else if (operateType == 3) {
			// A one-iteration loop, giving only the delete row at position 0.
			for (int index = 0; index < 1; index++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (index == 0) {
					bean.setOperateType(getString(R.string.stringDeleteFile));
				}
				operateList.add(bean);
			}
		}
		// 预览音频的情况
		else if (operateType == 4) {
			// Delete at position 0 and listen at position 1; these give result codes 3 and 4.
			for (int index = 0; index < 2; index++) {
				InfoOperateTypeBean bean = new InfoOperateTypeBean();
				if (index == 0) {
					bean.setOperateType(getString(R.string.stringDeleteFile));
				} else if (index == 1) {
					bean.setOperateType(getString(R.string.stringListen));
				}
				operateList.add(bean);
			}
		}
		// Any other operateType reaches here with the empty list.
		return operateList;
	}

	/**
	 * 对返回值配置变量信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled or failed pick, for example the user backing out of the camera, sets no
		// result here and leaves the activity open.
		if (resultCode == Activity.RESULT_OK) {
			// 获取拍摄的照片
			if (requestCode == 0) {
				try {
					// 获取SD卡的储存路径，转化为bitmap对象
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 获取原始图片的宽高信息
					options.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, this pass only fills outWidth and outHeight
					// without allocating pixels. SAVE_IMAGE_PATH is joined by plain concatenation,
					// so it must end with a separator.
					BitmapFactory.decodeFile(
							Constants.SAVE_IMAGE_PATH + pickPicName, options);
					// 去掉true，现在根据图片宽高计算压缩系统
					options.inJustDecodeBounds = false;
					// 根据图片高度计算压缩比例，使压缩后的高度约为200
					float height = options.outHeight / 200f;
					int inSampleSize = (int) height;
					if (inSampleSize <= 0) {
						inSampleSize = 1;
					}
					options.inSampleSize = inSampleSize;
					Bitmap pessedBitmap = BitmapFactory.decodeFile(
							Constants.SAVE_IMAGE_PATH + pickPicName, options);
					File file = new File(Constants.SAVE_IMAGE_PATH
							+ pickPicName);
					// The decoded, downsampled bitmap is written only when the file is absent.
					// When the camera has already saved it there, the full-size file stays and its
					// length is reported.
					if (!file.exists()) {
						file.createNewFile();
						FileOutputStream fOut = new FileOutputStream(file);
						pessedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fOut);
						fOut.flush();
						fOut.close();// 关闭流
					}
					// 文件作为附件进行上传
					intent = new Intent();
					InfoAttachmentBean bean = new InfoAttachmentBean();
					// The captured photo has only an in-app copy, so localPath is empty and
					// preview resolution uses appPath first.
					bean.setAppPath(file.getAbsolutePath());
					bean.setLocalPath("");
					bean.setFileSize(file.length() + "");
					bean.setFileName(pickPicName);
					bean.setFileExt("jpg");
					intent.putExtra("bean", bean);
					// Result code 2 always carries a bean, whether the capture succeeded or not.
					InfoAttachmentOperateActivity.this.setResult(2, intent);
					InfoAttachmentOperateActivity.this.finish();
				} catch (Exception ex) {
					Toast.makeText(InfoAttachmentOperateActivity.this,
							"获取拍摄的照片异常", Toast.LENGTH_SHORT).show();
					Log.e(TAG, "获取拍摄的照片异常：" + ex.getMessage());
					// On failure the bean has empty localPath, name and extension and no appPath,
					// so the caller receives code 2 either way and can tell failure by the empty
					// fields.
					InfoAttachmentBean bean = new InfoAttachmentBean();
					Intent intent = new Intent();
					bean.setLocalPath("");
					bean.setFileName("");
					bean.setFileExt("");
					intent.putExtra("bean", bean);
					InfoAttachmentOperateActivity.this.setResult(2, intent);
					InfoAttachmentOperateActivity.this.finish();
				}
			}
			// 选择图库的照片
			if (requestCode == 1) {
				try {
					// Resolves the gallery URI to a file path; a null result makes the substring
					// calls below throw, which the catch turns into the empty failure bean.
					String strFilePath = getRealPath(data.getData());
					// 通过filePath将上传的照片压缩
					Bitmap bitmap = ImageCompressUtil.getimage(strFilePath);
					// Example: "/storage/DCIM/a.png" becomes SAVE_IMAGE_PATH + "a.png", the
					// compressed in-app copy.
					String appPath = Constants.SAVE_IMAGE_PATH
							+ strFilePath
									.substring(strFilePath.lastIndexOf("/") + 1);
					File file = new File(appPath);
					// An existing copy with the same name is reused as is, not overwritten, so two
					// sources sharing a file name share one copy.
					if (!file.exists()) {
						file.createNewFile();
						FileOutputStream fOut = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();// 关闭流
					}
					intent = new Intent();
					InfoAttachmentBean bean = new InfoAttachmentBean();
					bean.setAppPath(appPath);
					bean.setLocalPath(strFilePath);
					bean.setFileSize(file.length() + "");
					bean.setFileName(strFilePath.substring(strFilePath
							.lastIndexOf("/") + 1));
					// The extension keeps its dot, for example ".png". A path with no dot gives
					// substring(-1), which throws and falls into the catch.
					bean.setFileExt(strFilePath.substring(strFilePath
							.lastIndexOf(".")));
					intent.putExtra("bean", bean);
					InfoAttachmentOperateActivity.this.setResult(2, intent);
					InfoAttachmentOperateActivity.this.finish();
				} catch (Exception ex) {
					Toast.makeText(InfoAttachmentOperateActivity.this,
							"暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
					Log.e(TAG, "选择其它照片文件返回异常：" + ex.getMessage());
					InfoAttachmentBean bean = new InfoAttachmentBean();
					Intent intent = new Intent();
					bean.setLocalPath("");
					bean.setFileName("");
					bean.setFileExt("");
					intent.putExtra("bean", bean);
					InfoAttachmentOperateActivity.this.setResult(2, intent);
					InfoAttachmentOperateActivity.this.finish();
				}

			}
			// 选择 其它文件的操作
			if (requestCode == 2) {
				try {
					InfoAttachmentBean bean = new InfoAttachmentBean();
					// 获取选择的其它文件
					String strFilePath = data.getDataString();
					if ("content".equals(data.getData().getScheme())) {
						strFilePath = getRealPath(data.getData());
					} else {
						// 将utf8转化为中文的编码
						strFilePath = Uri.decode(strFilePath);
						strFilePath = strFilePath.substring(6);
					}
					File file = new File(strFilePath);
					// File.length() is also 0 when the path does not exist, so unresolved paths
					// are rejected here as damaged files.
					if (file.length() == 0) {
						Toast.makeText(InfoAttachmentOperateActivity.this,
								"当前文件已损坏，无法作为附件", Toast.LENGTH_SHORT).show();
						InfoAttachmentBean infoBean = new InfoAttachmentBean();
						Intent intent = new Intent();
						infoBean.setLocalPath("");
						infoBean.setFileName("");
						infoBean.setFileExt("");
						intent.putExtra("bean", infoBean);
						InfoAttachmentOperateActivity.this.setResult(2, intent);
						InfoAttachmentOperateActivity.this.finish();
					} else if (file.length() > 10 * 1024 * 1024) {
						Toast.makeText(InfoAttachmentOperateActivity.this,
								"当前文件超过10M，无法作为附件", Toast.LENGTH_SHORT).show();
						InfoAttachmentBean infoBean = new InfoAttachmentBean();
						Intent intent = new Intent();
						infoBean.setLocalPath("");
						infoBean.setFileName("");
						infoBean.setFileExt("");
						intent.putExtra("bean", infoBean);
						InfoAttachmentOperateActivity.this.setResult(2, intent);
						InfoAttachmentOperateActivity.this.finish();
					} else {
						// 更改上传文件的名称和类型
						bean.setFileSize(file.length() + "");

						// 判断文件的类型，如果为图片需要将其压缩
						if (strFilePath.endsWith(".jpg")
								|| strFilePath.endsWith(".png")) {
							// 重置文件存储路径
							String appPath = Constants.SAVE_IMAGE_PATH
									+ strFilePath.substring(strFilePath
											.lastIndexOf("/") + 1);
							// 通过filePath将上传的照片压缩
							Bitmap bitmap = ImageCompressUtil
									.getimage(strFilePath);
							File desFile = new File(appPath);
							if (!desFile.exists()) {
								desFile.createNewFile();
								FileOutputStream fOut = new FileOutputStream(
										desFile);
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, fOut);
								fOut.flush();
								fOut.close();// 关闭流
							}
							bean.setAppPath(appPath);
							bean.setFileSize(desFile.length() + "");
						}
						intent = new Intent();
						bean.setLocalPath(strFilePath);
						bean.setFileName(strFilePath.substring(strFilePath
								.lastIndexOf("/") + 1));
						// As in request 1, the extension keeps its leading dot.
						bean.setFileExt(strFilePath.substring(strFilePath
								.lastIndexOf(".")));
						intent.putExtra("bean", bean);
						InfoAttachmentOperateActivity.this.setResult(2, intent);
						InfoAttachmentOperateActivity.this.finish();
					}
				} catch (Exception ex) {
					Toast.makeText(InfoAttachmentOperateActivity.this,
							"暂不支持该格式的文件作为附件", Toast.LENGTH_SHORT).show();
					Log.e(TAG, "选择其它文件返回异常：" + ex.getMessage());
					InfoAttachmentBean bean = new InfoAttachmentBean();
					Intent intent = new Intent();
					bean.setLocalPath("");
					bean.setFileName("");
					bean.setFileExt("");
					intent.putExtra("bean", bean);
					InfoAttachmentOperateActivity.this.setResult(2, intent);
					InfoAttachmentOperateActivity.this.finish();
				}
			}
		}
		// Runs for every request and result code, after any handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取图片存储的路径
	 * 
	 * @param uri
	 *            图片的Uri
	 * @return filePath 当前图片的存储路径
	 */
	private String getRealPath(Uri uri) {
		// Stays null when the URI is null, the scheme is neither content nor file, or the query
		// returns no row.
		String filePath = null;
		if (uri != null) {
			if (uri.getScheme().toString().compareTo("content") == 0) {
				Cursor cursor = InfoAttachmentOperateActivity.this
						.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(column_index);
					cursor.close();// 关闭流
				}
			} else if (uri.getScheme().compareTo("file") == 0) {
				filePath = uri.toString();
				filePath = filePath.replace("file://", "");
			}
		}
		return filePath;
	}

	/**
	 * 获取打开html文件的Intent
	 */
	private Intent getHtmlFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse(param).buildUpon()
					.encodedAuthority("com.android.htmlfileprovider")
					.scheme("content").encodedPath(param).build();

			intent.setDataAndType(uri, "text/html");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开html的intent时异常。。。。");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开图片文件的Intent
	 */
	private Intent getImageFileIntent(String param) {
		// Every document builder below follows this shape: a VIEW intent with the DEFAULT
		// category, NEW_TASK, a file URI and a fixed MIME type. An exception gives null, which
		// onItemClick reports as a preview failure.
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "image/*");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开图片的intent时异常。。。。");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开Pdf文件的Intent
	 */
	private Intent getPdfFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "application/pdf");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开pdf的Intent异常。。。。");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开word文件的Intent
	 */
	private Intent getWordFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			// Both "doc" and "docx" reach this builder and are sent with the "application/msword"
			// type.
			intent.setDataAndType(uri, "application/msword");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开Word文件的Intent异常。。。。");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开Excel文件的intent
	 */
	private Intent getExcelFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			// Both "xls" and "xlsx" are sent with the older Excel MIME type.
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开Excel文件的Intent异常。。。。");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开文本文件的Intent
	 */
	private Intent getTextFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "text/plain");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开文本文件的Intent异常。。。。");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开PPT文件的Intent
	 */
	private Intent getPPTFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开PPT文件的Intent异常");
			intent = null;
		}
		return intent;
	}

	/**
	 * 获取打开音频文件的Intent
	 */
	private Intent getAudioFileIntent(String param) {
		Intent intent = null;
		try {
			// Unlike the document builders, this intent adds CLEAR_TOP and no DEFAULT category,
			// and puts the "oneshot" and "configchange" extras as given.
			intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			Uri uri = Uri.fromFile(new File(param));
			intent.setDataAndType(uri, "audio/*");
		} catch (Exception ex) {
			Log.e(TAG, "获取打开音频文件的Intent异常。。。。");
			intent = null;
		}
		return intent;
	}
}
