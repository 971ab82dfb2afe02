/*
 * Backs a ListView that mixes saved files with pending incoming transfers. For a pending row,
 * getView accepts the request to get its IncomingFileTransfer and shows its name and size. Tapping
 * receive writes the file to external storage while a polling thread watches progress and posts
 * completion to the handler, which runs exclFileSucces on the main thread. exclFileSucces drops
 * the request, saves a FileAssBean to OpenfireFileDb, puts it at the top of the list and
 * refreshes. Tapping a saved row opens a local copy or downloads the file through
 * AsyncDownloadFile and copies it with copyFile. setFileIcon writes the shared fileIcon and
 * intentType fields, which its callers read straight after calling it.
 */
package com.welvatra.hx.fileassistant.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.AsyncDownloadFile;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.openfire.service.OpenfireFileDb;
import com.welvatra.hx.contact.openfire.util.AndroidFileUtil;
import com.welvatra.hx.contact.openfire.util.MyDate;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.welvatra.hx.fileassistant.bean.FileAssBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * The first fileBeans.size() rows are saved files. The rows after them are pending incoming
 * transfers from Constants.requests. The widget fields hold whichever row was bound last, until a
 * finished transfer sets them to its own row.
 */
public class FileListAdapter extends BaseAdapter {
	
	/**
	 * Set by downloadFile and dismissed on each path through that download's listener.
	 */
	private ProgressDialog pd;
	//图标
	private int fileIcon;
	/**
	 * Set by the handler from the finished message just before exclFileSucces reads it, and left
	 * set afterward.
	 */
	private FileTransferRequest nowFileTransfer;
	private Context context;
	private List<FileAssBean> fileBeans;
	private OpenfireFileDb fileDb;
	private FileAssBean bean;
	//用户名对应的姓名
	private ContactPersonService personService;
	//按钮
	Button file_ass_receiver,file_ass_refused;
	TextView file_text;
	RelativeLayout file_ass_click;
	//打开文件的类型
	private String intentType;
	
	private final String TAG="FileListAdapter";
	/**
	 * The list is stored by reference, so the insert in exclFileSucces also grows the caller's
	 * list.
	 */
	public FileListAdapter(List<FileAssBean> fileBeans,Context context) {
		this.context = context;
		this.fileBeans = fileBeans;
		this.personService = new ContactPersonService(context);
		fileDb = new OpenfireFileDb(context);
	}

	@Override
	public int getCount() {
		// Example: 3 saved files and 2 requests give 5 rows, and positions 3 and 4 map to requests
		// 0 and 1.
		return fileBeans.size()+Constants.requests.size();
	}

	@Override
	public FileAssBean getItem(int position) {
		// Valid only for positions below fileBeans.size(); pending rows are read from
		// Constants.requests inside getView.
		return fileBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch below resets the button visibility, text and click
		// listener it relies on.
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(this.context)
					.inflate(R.layout.files_ass_item, null);
			ViewHolder viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}
		ViewHolder tag = (ViewHolder) convertView.getTag();
		
		ImageView iconView=(ImageView) convertView.findViewById(R.id.file_icon);
		ImageView view = (ImageView) convertView.findViewById(R.id.file_right);
		TextView fileNameView=(TextView) convertView.findViewById(R.id.file_Name);
		TextView fileSizeView=(TextView) convertView.findViewById(R.id.file_size);
		final TextView fileCreatedateView=(TextView) convertView.findViewById(R.id.file_create_date);
		TextView send_name=(TextView) convertView.findViewById(R.id.send_name);
		
		// These fields are reassigned on every bind, so they hold the row bound most recently. The
		// receive click keeps its own row's views and hands them on with the finished transfer.
		file_text=(TextView) convertView.findViewById(R.id.file_text);
		
		file_ass_receiver = (Button) convertView.findViewById(R.id.file_ass_receiver);
		file_ass_refused = (Button) convertView.findViewById(R.id.file_ass_refused);
		
		file_ass_click = (RelativeLayout) convertView.findViewById(R.id.file_ass_click);
		
		System.out.println("外面位置："+position);
		// Example: with 2 saved files, position 2 is the first pending request, found with
		// requests.get(2 - 2).
		if(fileBeans.size()<=position){
			System.out.println("里面位置："+position);
			final FileTransferRequest reques = Constants.
					requests.get(position-fileBeans.size());
			// The returned IncomingFileTransfer supplies the name and size shown here and is the
			// object the receive click later writes to disk.
			final IncomingFileTransfer infiletransfer=reques.accept(); 
			fileNameView.setText(infiletransfer.getFileName());
			// Integer division: 2500 bytes shows "2kb", and anything under 1000 bytes shows "0kb".
			fileSizeView.setText(infiletransfer.getFileSize() / 1000 + "kb");
			// setFileIcon only updates the fileIcon field, which the next line reads.
			setFileIcon(infiletransfer.getFileName());
			iconView.setImageResource(fileIcon);
			// 行是复用的：待接收的一行重新显示接收、拒绝按钮，去掉别的行留下的文字与点击
			file_ass_receiver.setVisibility(View.VISIBLE);
			file_ass_refused.setVisibility(View.VISIBLE);
			file_text.setVisibility(View.GONE);
			file_ass_click.setOnClickListener(null);
			// 点接收时改的是这一行，不是最后绑定的那一行
			final Button receiver = file_ass_receiver, refused = file_ass_refused;
			final TextView text = file_text;
			final RelativeLayout click = file_ass_click;
			
			// At this point the field still refers to this row's button, so the listener is
			// attached to the right view.
			this.file_ass_receiver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Log.e(TAG, "开始接收");
						receiver.setVisibility(View.GONE);
						refused.setVisibility(View.GONE);
						
						text.setVisibility(View.VISIBLE);
						text.setText("正在接收...");
						// Example path: <external storage>/HaoXin/0.4831report.pdf. getName()
						// drops any directory in the sender's name, and the random prefix keeps
						// repeated names apart. The HaoXin folder is made on first use.
						final String path = Environment
								.getExternalStorageDirectory()
								+ "/HaoXin/"
								+ Math.random() + new File(reques.getFileName()).getName();
						Log.e(TAG, "开始接收,文件名："+path);
						File file = new File(path);
						file.getParentFile().mkdirs();
						if (!file.exists()) {
							file.createNewFile();
						}
						// This starts the transfer into the prepared file; the thread below only
						// watches it.
						infiletransfer.recieveFile(file);

						// Polls every 500 ms until the bytes written reach the announced size or
						// the status is error, refused, cancelled or complete. It then posts
						// what=4 to the handler, with this request and its row's views. No other
						// condition ends the loop.
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (true) {
									try {
										Thread.sleep(500);
										// Progress is compared with the size the request
										// announced, so a transfer counts as finished once that
										// many bytes are written, even if the status has not yet
										// reached complete.
										if (infiletransfer.getAmountWritten() >= reques
												.getFileSize()
												|| infiletransfer.getStatus() == FileTransfer.Status.error
												|| infiletransfer.getStatus() == FileTransfer.Status.refused
												|| infiletransfer.getStatus() == FileTransfer.Status.cancelled
												|| infiletransfer.getStatus() == FileTransfer.Status.complete) {
											Log.e(TAG, "状态码" + infiletransfer.getStatus());
											// The handler is created when the adapter is
											// constructed on the main thread, so handleMessage
											// runs there and may touch the row's views.
											Message msg = handler.obtainMessage();
											msg.what = 4;
											String[] objs = { path,
													infiletransfer.getPeer(),
													infiletransfer.getFileSize() + "" };
											msg.obj = new Object[] { objs, reques, receiver, refused, text, click };
											msg.sendToTarget();
											return;
										}
									} catch (Exception e) {
										// An exception in the sleep or the status checks is
										// printed and polling continues.
										e.printStackTrace();
									}

								}

							}
						}).start();
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}
			});
			
			this.file_ass_refused.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Once the request is gone, later pending rows shift up one position when the
					// list refreshes.
					reques.reject();//拒绝接收
					Constants.requests.remove(reques);
					notifyDataSetChanged();
				}
			});
			
		}else{
			System.out.println("里面2的位置："+position);
			final FileAssBean bean = fileBeans.get(position);
			fileNameView.setText(bean.getFileName());
			// The stored size is text and is parsed here, so a non-numeric value throws
			// NumberFormatException during binding.
			fileSizeView.setText((Long.valueOf(bean.getFileSize())/1000)+"kb");
			fileCreatedateView.setText(bean.getDate());
			// The sender's login is resolved to a contact so the row can show a display name
			// instead.
			PersonBean person = personService.queryPersonByUserLogin(bean.getSendUser());
			
			send_name.setText(person.getName());
			
			file_ass_receiver.setVisibility(View.GONE);
			file_ass_refused.setVisibility(View.GONE);
			file_text.setVisibility(View.GONE);
			
			// The icon was chosen by setFileIcon when the entry was saved and is read back from
			// the bean.
			iconView.setImageResource(bean.getFileIcon());
			file_ass_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A copy under SAVE_OPEN_IMG is opened directly, and so is a file this screen
					// received (type "2"), whose path is on this device. Otherwise the file is
					// downloaded, and downloadFile's success path creates that copy.
					File fileTarge = new File(Constants.SAVE_OPEN_IMG
							+ bean.getFileName());
					if (fileTarge.exists()) {
						context.startActivity(AndroidFileUtil.openFile(
								Constants.SAVE_OPEN_IMG + bean.getFileName()));
					} else if ("2".equals(bean.getType())) {
						context.startActivity(AndroidFileUtil.openFile(bean.getFilePath()));
					} else {
						// A server-side path gets a leading "/" and is fetched under the file's
						// own name.
						downloadFile("/" + bean.getFilePath(),bean.getFileName());
					}
				}
			});
			
		}

		return convertView;
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// msg.obj只能传输一个对象,如果是文本可以直接用.toString(),如果是自建类内容就要强制转换下(String)
			switch (msg.what) {
			case 4:
				// 完成的是消息带来的请求和它那一行，不是最后绑定的那一行
				Object[] objs = (Object[]) msg.obj;
				nowFileTransfer = (FileTransferRequest) objs[1];
				file_ass_receiver = (Button) objs[2];
				file_ass_refused = (Button) objs[3];
				file_text = (TextView) objs[4];
				file_ass_click = (RelativeLayout) objs[5];
				// objs[0] holds the saved path, the peer and the announced size, in that order.
				exclFileSucces((String[]) objs[0]);
				break;

			}
		}
	};
	
	/**
	 * 每次接收文件成功后
	 * @param strs
	 */
	private void exclFileSucces(final String[] strs){
		//接收成功一个，就让请求列表移除一个
		//便于Adapter中得位置
		if(nowFileTransfer!=null){
			System.out.println("之前的长度为:"+Constants.requests.size());
			// Removing the request shifts later requests down one position, which keeps the
			// getCount/getView offset aligned once the list is told of the change (at the end).
			Constants.requests.remove(nowFileTransfer);
			System.out.println("现在的长度为:"+Constants.requests.size());
		}
		//改变item布局并让其添加item点击事件
		file_ass_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					context.startActivity(AndroidFileUtil.openFile(
							strs[0]));
			}
		});
		//button隐藏
		file_ass_receiver.setVisibility(View.GONE);
		file_ass_refused.setVisibility(View.GONE);
		
		//添加文字
		file_text.setVisibility(View.VISIBLE);
		file_text.setText("接收完成");
		
		String txtChat="";//最终文件保存路径
		txtChat = strs[0];
		// The last segment includes the random prefix added when receiving, e.g.
		// "0.4831report.pdf".
		String[] aa = txtChat.split("/");//取最后一个为文件名称
		FileAssBean fileBean = new FileAssBean();
		// Received-file entries show only this date; the sender field below holds
		// Constants.openName, and the peer in strs[1] is not stored.
		fileBean.setDate(MyDate.getDateEN());
		fileBean.setFileName(aa[aa.length - 1]);
		fileBean.setFilePath(txtChat);
		fileBean.setFileSize(strs[2]);
		fileBean.setSendUser(Constants.openName);
		// Type "2" makes the saved-row click open filePath directly instead of downloading.
		fileBean.setType("2");
         // This sets both fileIcon and intentType for the next two lines; an extension with no
         // intentType branch keeps the value left by the previous call.
         setFileIcon(aa[aa.length - 1]);
		fileBean.setFileIcon(fileIcon);
		fileBean.setIntentType(intentType);
		// The entry is written to the database first, then inserted at the front of the in-memory
		// list.
		fileDb.saveMsg(fileBean);
		// 收下的文件列在最前（与按时间倒序读出的列表一致），点开即打开它；移去请求与加入文件一并告知列表
		fileBeans.add(0, fileBean);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		TextView file_ass_name;
		// 按钮:接受,拒绝
		Button file_ass_receiver, file_ass_refused;
	}
	
	/**
	 * Shows a cancelable dialog, then runs AsyncDownloadFile with the server url; fileName is used
	 * both as the download's file path and as the name of the copy under SAVE_OPEN_IMG.
	 */
	public void downloadFile(String url, final String fileName) {
		pd =  ProgressDialog.show(context, "", "数据获取中", true, true);
		AsyncDownloadFile download = new AsyncDownloadFile(context);
		download.setFileUrl(url);
		download.setFilePath(fileName);
		download.setListener(new ServiceSyncListener() {
			@Override
			public void onError(ActionResponse returnObject) {

				Log.i(TAG, "error" + returnObject.getMessage());
				MAMessage.ShowMessage(context, R.string.download_file_faile,
						returnObject.getMessage());
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

			}

			@Override
			public void onSuccess(ActionResponse returnObject) {
				Log.i(TAG, "success" + returnObject.getData());
				// The message appears only when there is no data and the activity is the task
				// root. Without data nothing is copied or opened.
				if (returnObject.getData() == null
						&& ((Activity) context).isTaskRoot()) {
					MAMessage.ShowMessage(context,
							R.string.download_file_faile,
							returnObject.getMessage());
				}
				// On success the download is copied here so that a later tap on the row finds it
				// and opens it without downloading again.
				File fileTarge = new File(Constants.SAVE_OPEN_IMG + fileName);
				String targeFileName = Constants.SAVE_OPEN_IMG+fileName;
				File file = (File) returnObject.getData();
				if (file == null) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					return;
				}
				try {
					copyFile(file, fileTarge);
				} catch (IOException e1) {

					// A copy failure is only printed, and opening the target is still attempted.
					e1.printStackTrace();
				}

				try {

					context.startActivity(AndroidFileUtil.openFile(Constants.SAVE_OPEN_IMG
							+ fileName));
				} catch (ActivityNotFoundException e) {
					// An ActivityNotFoundException here means no installed app can open the file;
					// the user sees a message and the dialog is still dismissed below.
					e.printStackTrace();
					MAMessage.ShowMessage(context, R.string.download_file_faile,
							"打开出错了");
				}

				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

			}
		});
		// The argument is not a url; the url and path were set above, and results arrive through
		// the listener.
		download.execute("");
	}
	
	/**
	 * 文件拷贝
	 * 支持目标文件不存在(目标文件所在的目录必须存在)
	 * @param sourceFile 源文件
	 * @param targetFile 需要复制到的文件
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException {
	    BufferedInputStream inBuff = null;
	    BufferedOutputStream outBuff = null;
	    try {
	        // 新建文件输入流并对它进行缓冲
	        inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
	        // 新建文件输出流并对它进行缓冲
	        outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
	        // 缓冲数组
	        byte[] b = new byte[1024 * 5];
	        int len;
	        // Only len bytes are written because the last read can fill part of the buffer; a
	        // 12000-byte file is read as 5120, 5120 and 1760.
	        while ((len = inBuff.read(b)) != -1) {
	            outBuff.write(b, 0, len);
	        }
	        // 刷新此缓冲的输出流
	        outBuff.flush();
	    } finally {
	        // 关闭流
	        if (inBuff != null)
	            inBuff.close();
	        if (outBuff != null)
	            outBuff.close();
	    }
	}

	/**
	 * 根据文件后缀名获得对应的文件图标
	 * @param fileType
	 */
	public void setFileIcon(String fileType) {

		// The extension is the text after the last dot; a name with no dot yields the whole name,
		// e.g. "README", which matches no branch.
		String fileendwith = fileType.substring(fileType.lastIndexOf(".") + 1);
		if (fileendwith != null) {
			// Matching ignores case, so "PDF" and "pdf" take the same branch; an unmatched
			// extension leaves both fields as they were after the previous call.
			if ("apk".equalsIgnoreCase(fileendwith)) {
				intentType = "application/vnd.android.package-archive";
				fileIcon = R.drawable.file_apk_icon;
			} else if ("ai".equalsIgnoreCase(fileendwith)) {
				// Branches such as this one set only the icon, so intentType keeps the value from
				// an earlier call.
				fileIcon = R.drawable.file_ai_icon;
			} else if ("wav".equalsIgnoreCase(fileendwith)
					|| "ogg".equalsIgnoreCase(fileendwith)
					|| "mp3".equalsIgnoreCase(fileendwith)
					|| "m4a".equalsIgnoreCase(fileendwith)
					|| "ogg".equalsIgnoreCase(fileendwith)) {
				intentType = "audio";
				fileIcon = R.drawable.file_audio_icon;
			} else if ("3gp".equalsIgnoreCase(fileendwith)
					|| "mp4".equalsIgnoreCase(fileendwith)) {
				intentType = "video";
				fileIcon = R.drawable.file_audio_icon;
			} else if ("rar".equalsIgnoreCase(fileendwith)) {
				intentType = "application/x-rar-compressed";
				fileIcon = R.drawable.file_compressed_icon_rar;
			} else if ("zip".equalsIgnoreCase(fileendwith)) {
				intentType = "application/zip";
				fileIcon = R.drawable.file_compressed_icon_7;
			} else if ("csv".equalsIgnoreCase(fileendwith)) {
				fileIcon = R.drawable.file_csv_icon;
			} else if ("fla".equalsIgnoreCase(fileendwith)) {
				fileIcon = R.drawable.file_fla_icon;
			} else if ("exe".equalsIgnoreCase(fileendwith)) {
				fileIcon = R.drawable.file_exe_icon;
			} else if ("html".equalsIgnoreCase(fileendwith)
					|| "htm".equalsIgnoreCase(fileendwith)) {
				intentType = "text/html";
				fileIcon = R.drawable.file_html_icon;
			} else if ("java".equalsIgnoreCase(fileendwith)) {
				fileIcon = R.drawable.file_java_icon;
			} else if ("pdf".equalsIgnoreCase(fileendwith)) {
				intentType = "application/pdf";
				fileIcon = R.drawable.file_pdf_icon;
			} else if ("jpg".equalsIgnoreCase(fileendwith)
					|| "jpeg".equalsIgnoreCase(fileendwith)
					|| "png".equalsIgnoreCase(fileendwith)
					|| "bmp".equalsIgnoreCase(fileendwith)
					|| "gif".equalsIgnoreCase(fileendwith)) {
				// All five image extensions share one wildcard type and a single icon.
				intentType = "image/*";
				fileIcon = R.drawable.file_picture_icon;
			} else if ("ppt".equalsIgnoreCase(fileendwith)
					|| "pptx".equalsIgnoreCase(fileendwith)) {
				intentType = "application/vnd.ms-powerpoint";
				fileIcon = R.drawable.file_ppt_icon;
			} else if ("psd".equalsIgnoreCase(fileendwith)) {
				fileIcon = R.drawable.file_psd_picture_icon;
			} else if ("xls".equalsIgnoreCase(fileendwith)
					|| "xlsx".equalsIgnoreCase(fileendwith)) {
				intentType = "application/vnd.ms-excel";
				fileIcon = R.drawable.file_xls_icon;
			} else if ("doc".equalsIgnoreCase(fileendwith)
					|| "docx".equalsIgnoreCase(fileendwith)) {
				intentType = "application/msword";
				fileIcon = R.drawable.file_word_icon;
			} else if ("text".equalsIgnoreCase(fileendwith)
					|| "txt".equalsIgnoreCase(fileendwith)) {
				intentType = "text/plain";
				fileIcon = R.drawable.file_txt_icon;
			} else if ("swf".equalsIgnoreCase(fileendwith)) {
				fileIcon = R.drawable.file_swf_icon;
			}

		}

	}

}
