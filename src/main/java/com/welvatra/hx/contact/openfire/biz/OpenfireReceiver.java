/*
 * Receives XMPP chat messages and file-transfer offers for the logged-in user, then either hands
 * them to the open chat screen or saves them locally. The listeners that messListener and
 * fileListener register run on Smack's callback threads and only post Messages to handler. The
 * handler's codes then pick exclMessage, exclFile, sendImageSuccess2 and the other handlers on the
 * handler's own thread. Each handler compares the sender with OpenfireSession.getCu. On a match
 * ChatActivity shows the item; otherwise MessageDb, OpenfireFileDb and HaoXinGroupDb store it. A
 * notification follows when the app is in the background, and HaoXinGroupActivity is refreshed.
 * setContext must run first, and the shared OpenfireSession connection must be open.
 */
package com.welvatra.hx.contact.openfire.biz;

import Decoder.BASE64Decoder;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.salary.R;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.DatabaseHelper;
import com.welvatra.hx.contact.openfire.activity.ChatActivity;
import com.welvatra.hx.contact.openfire.bean.ChatMsgEntity;
import com.welvatra.hx.contact.openfire.service.MessageDb;
import com.welvatra.hx.contact.openfire.service.OpenfireFileDb;
import com.welvatra.hx.contact.openfire.util.MyDate;
import com.welvatra.hx.contact.util.VibratorUtil;
import com.welvatra.hx.fileassistant.bean.FileAssBean;
import com.welvatra.hx.haoxin.activity.HaoXinGroupActivity;
import com.welvatra.hx.haoxin.bean.HaoXinMsgBean;
import com.welvatra.hx.haoxin.db.HaoXinGroupDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenfireReceiver {   
	/**
	 * The single instance returned by getInstance.
	 */
	private static OpenfireReceiver co;
	private static Context context;
	/**
	 * Static, and set only by setContext, so it is null until that call.
	 */
	private static NotificationManager _nm;
	/**
	 * These two fields are replaced on each no-chat path in exclImageSucces and sendImageSuccess2,
	 * and receiverIOSFile reads fileDb from here.
	 */
	private MessageDb messageDb;
	private OpenfireFileDb fileDb;
	/**
	 * intentType and fileIcon are output slots: setFileIcon writes them, and the caller reads them
	 * right afterwards, as receiverIOSFile does.
	 */
	private String intentType;
	private int fileIcon;
	
    /**
     * Must run before any message is handled; notifications, vibration and every database helper
     * use this static context.
     */
    public static void setContext(Context mcontext) {
    	context=mcontext;
    	_nm = (NotificationManager) mcontext.getSystemService(context.NOTIFICATION_SERVICE);
    }
	/**
	 * The constructor is private, so getInstance is the only way to build the receiver and its
	 * handler.
	 */
	private OpenfireReceiver(){
	}
	/**
	 * Lazily creates the single instance without locking; that first call also creates the handler
	 * field.
	 */
	public static OpenfireReceiver getInstance(){
		if(co==null){
			co=new OpenfireReceiver();
		}
		return co;
	}
	
	/**
	 * The handler binds to the Looper of the thread that constructs OpenfireReceiver, so the first getInstance
	 * call must come from a Looper thread. Payloads: 1 = {Chat, Message}, 2 = FileTransferRequest,
	 * 500 = {fileName, fileSize, from}, 600 = {filePath, fileName, from, fileType}, 4 and 5 =
	 * {path, peer, size}.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			// A code not listed here falls to default and is dropped. Each cast assumes the
			// payload shape given above, so a message with a different shape throws
			// ClassCastException at that cast.
			switch (msg.what) {
			case 1:
				Object[] objs=(Object[])msg.obj;
				exclMessage(objs);
				break;
				case 2:
					FileTransferRequest fRequest=(FileTransferRequest)msg.obj;
					exclFile(fRequest);
					break;
				case 500:
					String[] strRecode=(String[])msg.obj;
					exclImageSucces(strRecode[0],strRecode[1],strRecode[2]);
					break;
				case 600:
					String[] strRecode2=(String[])msg.obj;
					sendImageSuccess2(strRecode2[0],strRecode2[1],strRecode2[2],strRecode2[3]);
					break;
				case 4:
					String[] strs=(String[])msg.obj;
					exclFileSucces(strs);
					break;
				case 5:
					String[] strRecode3=(String[])msg.obj;
					exclRecodeSuccess(strRecode3);
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 消息监听	 
	 */
	public void messListener(){
		// run() executes on the calling thread, so the chat listener is registered before
		// messListener returns.
		new Thread(new Runnable(){
			public void run(){
				// If no connection exists yet, getCon connects here. Both the MessageEventManager
				// and the listener below need the result.
				XMPPConnection con=OpenfireSession.getInstance().getCon();
				// The instance is not kept, so it is built only for what its constructor registers
				// on con.
				new MessageEventManager(con);
				con.getChatManager().addChatListener(new ChatManagerListener() {
	                public void chatCreated(final Chat chat, final boolean able) {
	                        // Smack passes true for chats opened locally, so listeners are
	                        // attached only to chats the peer started.
	                        if (!able) {
	                        		chat.addMessageListener(new MessageListener() {
	    							public void processMessage(Chat chat,
	    									org.jivesoftware.smack.packet.Message mess) {
	    								System.out.println("收到信息");
	    								// The device vibrates for every packet, including one
	    								// without a body, because the vibration comes before the
	    								// null check.
	    								VibratorUtil.Vibrate(context, 1200);
	    								String bodyStr=mess.getBody();
	    								if(bodyStr==null){
	    									return;
	    								}
	    								System.out.println("body:------------"+bodyStr);
	    								// A body that parses as JSON and has all four keys is
	    								// treated as a file notice; a body that is not JSON, or
	    								// lacks any key, throws JSONException and is delivered as
	    								// plain chat text through code 1.
	    								try{
	    									JSONObject object=new JSONObject(bodyStr);
	    									String filePath=object.getString("fileData");
	    									String fileName=object.getString("fileName");
	    									// getString throws JSONException for a missing key, so
	    									// all four keys must exist. The "from" value only
	    									// proves the key is present; it is then replaced by
	    									// the login part of the packet sender, so
	    									// "alice@host/res" gives "alice".
	    									String fromFriend=object.getString("from");
	    									fromFriend=mess.getFrom().split("@")[0];
	    									String fileType=object.getString("fileType");
	    									
	    									// The order must match sendImageSuccess2(filePath,
	    									// fileName, from, fileType).
	    									String[] data={filePath,fileName,fromFriend,fileType};
	    									// obtainMessage takes a Message bound to handler, and
	    									// sendToTarget queues it, so sendImageSuccess2 runs
	    									// later on the handler's thread, not on this callback
	    									// thread.
	    									Message msg=handler.obtainMessage();
			    							 msg.what=600;
			    							 msg.obj=data;
			    							 msg.sendToTarget();
	    								}catch(JSONException e){
	    									// The Chat and the packet travel together, and
	    									// exclMessage reads the packet from index 1.
	    									Object[] cm={chat,mess};
			    							Message msg=handler.obtainMessage();
			    							 msg.what=1;
			    							 msg.obj=cm;
			    							 msg.sendToTarget();
	    									e.printStackTrace();
	    								}
	    								}
	    						});
	                        }
	                }
				});
			}			
		}).run();
		
	}
	
	/**
	 * Handles code 500. With that sender's chat open, it forwards the name and size to
	 * ChatActivity.receiverIOSFile. Unlike sendImageSuccess2, it never raises a notification and
	 * never refreshes the group list.
	 */
	private void exclImageSucces(String fileName,String fileSize,String from){
		String cu=OpenfireSession.getInstance().getCu();
		 VibratorUtil.Vibrate(context, 1200);
		 System.out.println("cu------"+cu+"---from-----"+from);
		 // Here from is a bare login, so the host is appended before comparing; exclMessage
		 // compares a full address with only the resource stripped.
		 if (cu != null && cu.equals(from+"@"+Constants.openServiceUrl)) {
			 Log.e("exclFileSucces", "有回话");
			 ChatActivity ca=(ChatActivity)OpenfireSession.getInstance().getChatActivity();
			 if(ca!=null){
				 ca.receiverIOSFile(fileName, fileSize);
			 }
		 }else{
			 // With no open chat the stores are opened but nothing is saved for code 500.
			 messageDb = new MessageDb(context);
			 fileDb = new OpenfireFileDb(context);
		 Log.e("exclFileSucces", "没有回话");
		 }
	}
	
	/**
	 * Stores one incoming file in three places: a received ChatMsgEntity with file "1" in
	 * MessageDb, a FileAssBean in fileDb, and a HaoXinGroupDb summary row titled with the file
	 * name. Any exception, including one from a null filePath, is printed and swallowed. A failure
	 * partway through can therefore leave the earlier stores written and the later ones not.
	 */
	public void receiverIOSFile(String filePath,String fileName,String fileSize,String fileType,String fromFriend){
		
		try {
			System.out.println(fromFriend+"<------------------");
			// An empty filePath stores nothing.
			if (filePath.length() > 0) {
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setName(fromFriend);
				entity.setDate(MyDate.getDateEN());
				entity.setSendUser(fromFriend);
				entity.setMessage(fileName);
				entity.setImg(0);
				entity.setMsgType(true);
				entity.setFile("1");
				entity.setUrl(filePath);
				entity.setFileType(fileType);
				MessageDb messageDb = new MessageDb(context);
				messageDb.saveMsg(entity);
				FileAssBean fileBean = new FileAssBean();
				fileBean.setDate(MyDate.getDateEN());
				fileBean.setFileName(fileName);
				fileBean.setFilePath(filePath);
				fileBean.setFileSize("0");
				fileBean.setSendUser(fromFriend);
				fileBean.setType("0");
				setFileIcon("jpg");
				fileBean.setFileIcon(fileIcon);
				fileBean.setIntentType(intentType);
				// fileDb is a field, not created here; callers must assign it first, as
				// sendImageSuccess2 does just before calling.
				fileDb.saveMsg(fileBean);
				HaoXinGroupDb db = new HaoXinGroupDb(context);
				List<HaoXinMsgBean> list = new ArrayList<HaoXinMsgBean>();
				HaoXinMsgBean bean = new HaoXinMsgBean();
				bean.setMessageObjName(fromFriend);
				bean.setMessageTitle(fileName);
				bean.setMessageAppType("openfire");
				bean.setMessageCreateTime(MyDate.getDateEN());
				list.add(bean);
				db.insertChatMsg(list);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 将BASE64字符串解码后写入文件
	 * @param imgStr BASE64字符串
	 * @param fileName 未使用
	 * @param imgFilePath 目标文件路径
	 */
	public static boolean GenerateImage(String imgStr,String fileName,String imgFilePath){ 
		// Returns false on null input and on any decode or write error.
		if (imgStr == null)
			return false;
		// The decoder comes from the imported Decoder package, and decodeBuffer is what produces
		// the bytes that get written.
		BASE64Decoder decoder = new BASE64Decoder();
		try{
			//解码
			byte[] b = decoder.decodeBuffer(imgStr);
			
			for(int i=0;i<b.length;++i)
			{
				if(b[i]<0)
				{
					//调整异常数据
					b[i]+=256;
				}
			}
			// Creates the file or overwrites an existing one at imgFilePath.
			OutputStream out = new FileOutputStream(imgFilePath);
			out.write(b);
			out.flush();
			out.close();
			return true;
		
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * 文件监听
	 */
	public void fileListener(){
		// Also runs on the calling thread; each incoming request is passed to the handler so the
		// dialog is built on the handler's thread.
		new Thread(new Runnable(){
			public void run(){
				XMPPConnection con=OpenfireSession.getInstance().getCon();
				// Each call to fileListener builds a new FileTransferManager on the shared
				// connection.
				FileTransferManager fileTransferManager = new FileTransferManager(con);
				fileTransferManager.addFileTransferListener(new FileTransferListener() {
					
					public void fileTransferRequest(FileTransferRequest fRequest) {
							Message msg=handler.obtainMessage();
		   				    msg.what=2;
		   				    msg.obj=fRequest;
		   				    msg.sendToTarget();
						}
					});
			}
		}).run();
		
	}

	/**
	 * fileSize is always "0". With the sender's chat open the file goes to ChatActivity; otherwise
	 * it is saved to the message, file and group stores.
	 */
	void sendImageSuccess2(String filePath,String fileName,String from,String fileType){
		String fileSize="0";
		HaoXinGroupActivity haoXinGroupActivity = (HaoXinGroupActivity) OpenfireSession
				.getInstance().getHaoXinGroupActivity();
		String cu=OpenfireSession.getInstance().getCu();
		 VibratorUtil.Vibrate(context, 1200);
		 System.out.println("cu------"+cu+"---from-----"+from);
		 // from is a bare login here, so "alice" is compared as "alice@" followed by
		 // Constants.openServiceUrl.
		 if (cu != null && cu.equals(from+"@"+Constants.openServiceUrl)) {
			 Log.e("exclFileSucces", "有回话");
			 ChatActivity ca=(ChatActivity)OpenfireSession.getInstance().getChatActivity();
			 if(ca!=null){
				 ca.receFile(filePath, fileName, fileSize,fileType);
			 }
		 }else{
			 messageDb = new MessageDb(context);
			 fileDb = new OpenfireFileDb(context);
		 Log.e("exclFileSucces", "没有回话");
		 // receiverIOSFile needs fileDb, which the line above has just assigned.
		 receiverIOSFile(filePath, fileName, fileSize,fileType, from);
		 }
		 if (isApplicationBroughtToBackground(context)) {
				// from is already a bare login here, so it goes to the lookup directly, without
				// the "@" split that exclMessage does.
				showNotification1(queryPersonByLogin(from), fileName);
			}
		 if (haoXinGroupActivity != null) {
				haoXinGroupActivity.setDataChange();
		 }
	}
	
	private void exclMessage(Object[] objs){
		System.out.println("来信息了");
		// Only the packet is used; the Chat at objs[0] is ignored.
		org.jivesoftware.smack.packet.Message m=(org.jivesoftware.smack.packet.Message)objs[1];
		HaoXinGroupActivity haoXinGroupActivity = (HaoXinGroupActivity) OpenfireSession
				.getInstance().getHaoXinGroupActivity();
		 // Only chat-type packets are shown or stored; other types can still raise a notification
		 // and refresh the group list.
		 if(m.getType()==org.jivesoftware.smack.packet.Message.Type.chat){
			 String cu=OpenfireSession.getInstance().getCu();
			 // Drops the resource: "user@host/res" becomes "user@host", the form compared with the
			 // value from getCu.
			 String from=m.getFrom().split("/")[0];
			 if (cu != null && cu.equals(from)) {
				 ChatActivity ca=(ChatActivity)OpenfireSession.getInstance().getChatActivity();
				 if(ca!=null){
					 // receiveMsg gets only the body, not the sender, because the open chat was
					 // just matched to this sender.
					 ca.receiveMsg(m.getBody());
					 // Only the summary row is written here; insertMsg also stores the full
					 // message in MessageDb.
					 insertMsgCa(m);
				 }
			 }else{
				 // No chat with this sender is open, so the message is stored for later and the
				 // device vibrates.
				 insertMsg(m);
				 VibratorUtil.Vibrate(context, 1200);
			 }
		 }
		 if (isApplicationBroughtToBackground(context)) {
				// Splitting at "@" yields the login used for the person lookup, e.g.
				// "user@host/res" gives "user".
				showNotification1(queryPersonByLogin(m.getFrom().split("@")[0]), m.getBody());
			}
		 if (haoXinGroupActivity != null) {
				haoXinGroupActivity.setDataChange();
		}
	}
	
	/**
	 * 聊天中
	 */
	void insertMsgCa(org.jivesoftware.smack.packet.Message mg) {
		// Writes one HaoXinGroupDb summary row named by the login part of the sender and titled
		// with the body, so "bob@host/res" is stored as "bob".
		String fromName = mg.getFrom().split("@")[0];
		String fromBody = mg.getBody();
		System.out.println("fromName:" + fromName + ":fromBody:" + fromBody);

		HaoXinGroupDb db = new HaoXinGroupDb(context);
		List<HaoXinMsgBean> list = new ArrayList<HaoXinMsgBean>();
		HaoXinMsgBean bean = new HaoXinMsgBean();
		bean.setMessageObjName(fromName);
		bean.setMessageTitle(fromBody);
		bean.setMessageAppType("openfire");
		bean.setMessageCreateTime(MyDate.getDateEN());
		list.add(bean);
		db.insertChatMsg(list);

	}
	
	/**
	 * 聊天以外
	 */
	void insertMsg(org.jivesoftware.smack.packet.Message mg) {
		String fromName = mg.getFrom().split("@")[0];
		String fromBody = mg.getBody();
		System.out.println("fromName:" + fromName + ":fromBody:" + fromBody);

		HaoXinGroupDb db = new HaoXinGroupDb(context);
		List<HaoXinMsgBean> list = new ArrayList<HaoXinMsgBean>();
		HaoXinMsgBean bean = new HaoXinMsgBean();
		bean.setMessageObjName(fromName);
		bean.setMessageTitle(fromBody);
		bean.setMessageCreateTime(MyDate.getDateEN());
		bean.setMessageAppType("openfire");
		list.add(bean);
		db.insertChatMsg(list);

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setName(fromName);
		entity.setDate(MyDate.getDateEN());
		entity.setMessage(mg.getBody());
		entity.setImg(0);
		entity.setMsgType(true);
		entity.setSendUser(fromName);
		MessageDb messageDb = new MessageDb(context);
		messageDb.saveMsg(entity);
	}
 
 void showNotification1(String from, String msg) {  
	  System.out.println("接收到通知为：---"+msg);
      // The message also serves as the ticker text shown when the notification arrives, and the
      // time is when it is posted.
      Notification notification = new Notification(R.drawable.ic_launcher, msg,  
              System.currentTimeMillis());  
      // FLAG_AUTO_CANCEL removes the notification once the user taps it.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;  
     
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that always opens
      // HaoXinProjectActivity.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  
       new Intent(context, HaoXinProjectActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);  
      // from already ends in " : " from queryPersonByLogin, so the text reads like "Name : hello".
      notification.setLatestEventInfo(context, "通信录", from + msg,  
              pendingIntent);  
      // A fixed id means each new notification replaces the previous one instead of stacking.
      _nm.notify(2313, notification);  
 
  }
	
	
    /**
     * Handles code 2 on the handler thread. It accepts the stream and then asks the user in a
     * dialog attached to ChatActivity. On accept, it writes to a file under the HaoXin folder, and
     * a worker thread polls progress until it posts code 4.
     */
    private void exclFile(final FileTransferRequest request){
    	try {
    		// 没有开着的聊天：邀请交给文件助手（Constants.requests），它列出这一行时才接受
    		if(OpenfireSession.getInstance().getChatActivity()==null){
    			Constants.requests.add(request);
    			return;
    		}
    		final String cu=OpenfireSession.getInstance().getCu();
    		// Transfers are handled only while getCu returns a non-blank value; otherwise the
    		// request is left unanswered.
    		if (cu != null && !cu.trim().equals("")) {
			 // The stream is accepted before the user chooses; the dialog's reject button then
			 // calls reject on the same request.
			 final IncomingFileTransfer infiletransfer=request.accept();
			 AlertDialog.Builder builder = null;
			 if(OpenfireSession.getInstance().getChatActivity()!=null){
				 builder = new AlertDialog.Builder(
							OpenfireSession.getInstance().getChatActivity());
			 }
						// setCancelable(false) stops back or an outside tap from closing the
						// dialog, so the user must press one of the two buttons.
						builder.setTitle("接收文件")
								.setCancelable(false)
								.setPositiveButton("接收",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													// receivePath throws for names that escape the
													// HaoXin folder, and the catch below then keeps the
													// dialog open.
													String path=receivePath(request.getFileName());
													// ChatActivity is read when the button is clicked,
													// not captured earlier, and it is given the path
													// before the data starts to arrive.
													ChatActivity cha=(ChatActivity)OpenfireSession.getInstance().getChatActivity();
													cha.receiveWaitFile(path);
													 File file=new File(path);
													if(!file.exists()){
														// An existing file with this name is reused as the
														// target rather than made again.
														file.createNewFile();
													}
													// recieveFile copies on its own thread, so the
													// worker below tracks progress instead of this click
													// handler waiting.
													infiletransfer.recieveFile(file);
													 new Thread(new Runnable(){
														 public void run(){
															 // Polls every 500 ms until the byte count reaches
															 // the announced size or the status is error,
															 // refused, cancelled or complete, then posts the
															 // result once as code 4.
															 for(;;){
																 try{
																	 Thread.sleep(500);
																	 if(infiletransfer.getAmountWritten() >= request.getFileSize()||infiletransfer.getStatus() == FileTransfer.Status.error 
																			 || infiletransfer.getStatus() == FileTransfer.Status.refused|| infiletransfer.getStatus()==FileTransfer.Status.cancelled
																			 ||infiletransfer.getStatus()==FileTransfer.Status.complete){
																		 System.out.println("infiletransfer.getStatus()-----------"+infiletransfer.getStatus());
																		 // Keeps the final status in a shared static for code
																		 // outside this class.
																		 Constants.status=infiletransfer.getStatus();
																		 Message msg=handler.obtainMessage();
																		 msg.what=4;
																		 // The payload is {path, peer, size}, and
																		 // exclFileSucces reads the peer address at index 1.
																		 String[] objs={path,infiletransfer.getPeer(),infiletransfer.getFileSize()+""};
																		 msg.obj=objs;
																		 msg.sendToTarget();
																		 break;
																	 }
																 }catch(Exception err){
																	 err.printStackTrace();
																 }
															 }
														 }
													 }).start();
													dialog.dismiss();
												} catch (Exception err) {
													err.printStackTrace();
												}
											}
										})
								.setNegativeButton("拒绝",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												request.reject();
												dialog.cancel();
											}
										}).show();
			 }else{
        		 Log.e("exclFileSucces", "没有回话啊啊啊啊啊啊啊天气真好");
        	 }
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	 	   
    }
    /**
     * Saves an incoming transfer without asking, under the HaoXin folder with a random prefix, and
     * a watcher thread posts code 5 when the transfer ends. If receivePath rejects the name, the
     * exception is caught before accept, so the request is neither accepted nor rejected.
     */
    void exclRecode(final FileTransferRequest request){
    	try {
			// The Math.random() prefix keeps repeated names apart, e.g. "0.4172...voice.amr".
			String path=receivePath(Math.random()+request.getFileName());
			File file=new File(path);
			if(!file.exists()){
				file.createNewFile();
			}
			// Accepts without asking, unlike exclFile, and reports the result as code 5.
			final IncomingFileTransfer infiletransfer=request.accept();
			infiletransfer.recieveFile(file);
			new Thread(new Runnable(){
				 public void run(){
					 for(;;){
						 try{
							 Thread.sleep(500);
							 if(infiletransfer.getAmountWritten() >= request.getFileSize()||infiletransfer.getStatus() == FileTransfer.Status.error 
									 || infiletransfer.getStatus() == FileTransfer.Status.refused|| infiletransfer.getStatus()==FileTransfer.Status.cancelled
									 ||infiletransfer.getStatus()==FileTransfer.Status.complete){
								 // Unlike the code 4 watcher in exclFile, this one leaves
								 // Constants.status unchanged.
								 Message msg=handler.obtainMessage();
								  msg.what=5;
								  String[] objs={path,infiletransfer.getPeer(),infiletransfer.getFileSize()+""};
								  msg.obj=objs;
								  msg.sendToTarget();
								 break;
							 }
						 }catch(Exception err){
							 err.printStackTrace();
						 }
					 }
				 }
			 }).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the target as the external storage root plus "/HaoXin/" plus the name. Once the check
     * passes, it returns that path in its original, non-canonical form, so "a.jpg" gives
     * ".../HaoXin/a.jpg". The folder is not created here, so if it is missing, the later
     * createNewFile throws.
     */
    private static String receivePath(String fileName) throws IOException {
    	String dir=Environment.getExternalStorageDirectory()+"/HaoXin/";
    	String path=dir+fileName;
    	String base=new File(dir).getCanonicalPath()+File.separator;
    	// Both sides are canonical and the base ends with a separator, so "../x" is rejected and a
    	// sibling such as "/HaoXinOther/x" cannot pass as a prefix match of "/HaoXin".
    	if(!new File(path).getCanonicalPath().startsWith(base)){
    		throw new IOException("Invalid file name: "+fileName);
    	}
    	return path;
    }
    
    /**
     * Handles code 4. strs[1] is the peer address, so "bob@host/res" is compared as "bob@host".
     */
    private void exclFileSucces(String[] strs){
    	String cu=OpenfireSession.getInstance().getCu();
    	// Strips the resource from the peer before comparing; the result is only logged.
    	String from=strs[1].split("/")[0];
		 if (cu != null && cu.equals(from)) {
			 Log.e("exclFileSucces", "有回话");
		 }else{
			 Log.e("exclFileSucces", "没有回话");
		 }
    }
    
    private void exclRecodeSuccess(String[] strs){
    	
    }
    
    /**
	 * 判断应用程序处于前台还是后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		// getRunningTasks(1) returns at most one task, the one most recently active.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked; an empty list counts as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// True only when the top activity belongs to another package.
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds pe_name in tb_person by exact login match and uses the first row. The result is shown
	 * as the notification's sender prefix.
	 */
	private  String queryPersonByLogin(String loginNum) {
		String name = "";
		try {
			StringBuilder sql = new StringBuilder(
					"select * from tb_person where pe_login_name = ?");

			DatabaseHelper dbOpenHelper = DatabaseHelper.getInstance(context);
			SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
			// The login is passed as a bound argument, trimmed.
			Cursor cursor = database.rawQuery(sql.toString(), new String[] { loginNum.trim() });
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("pe_name"));
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no matching row the read throws and is caught, so the result is just " : ".
		return name + " : ";
	}
    /**
     * An unknown suffix leaves intentType and fileIcon from the previous call; several branches
     * set only fileIcon, so intentType can carry over too.
     */
    public void setFileIcon(String fileType) {
		// Takes the text after the last "."; without a dot the whole string is used, so "jpg"
		// gives "jpg" and "a.b.PDF" gives "PDF", matched case-insensitively.
		String suffix = fileType.substring(fileType.lastIndexOf(".") + 1);
		if (suffix != null) {
			if ("apk".equalsIgnoreCase(suffix)) {
				intentType = "application/vnd.android.package-archive";
				fileIcon = R.drawable.file_apk_icon;
			} else if ("ai".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_ai_icon;
			} else if ("wav".equalsIgnoreCase(suffix) || "ogg".equalsIgnoreCase(suffix)
					|| "mp3".equalsIgnoreCase(suffix) || "m4a".equalsIgnoreCase(suffix) || "ogg".equalsIgnoreCase(suffix)) {
				intentType = "audio";
				fileIcon = R.drawable.file_audio_icon;
			}
			else if("3gp".equalsIgnoreCase(suffix) || "mp4".equalsIgnoreCase(suffix)){
				intentType = "video";
				// The video suffixes reuse the audio icon, while intentType is set to "video".
				fileIcon = R.drawable.file_audio_icon;
			}else if ("rar".equalsIgnoreCase(suffix)) {
				intentType = "application/x-rar-compressed";
				fileIcon = R.drawable.file_compressed_icon_rar;
			} else if ("zip".equalsIgnoreCase(suffix)) {
				intentType = "application/zip";
				fileIcon = R.drawable.file_compressed_icon_7;
			} else if ("csv".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_csv_icon;
			} else if ("fla".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_fla_icon;
			} else if ("exe".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_exe_icon;
			} else if ("html".equalsIgnoreCase(suffix)
					|| "htm".equalsIgnoreCase(suffix)) {
				intentType = "text/html";
				fileIcon = R.drawable.file_html_icon;
			} else if ("java".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_java_icon;
			} else if ("pdf".equalsIgnoreCase(suffix)) {

				intentType = "application/pdf";
				fileIcon = R.drawable.file_pdf_icon;
			} else if ("jpg".equalsIgnoreCase(suffix)
					|| "jpeg".equalsIgnoreCase(suffix)
					|| "png".equalsIgnoreCase(suffix)
					|| "bmp".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix)) {
				intentType = "image/*";
				fileIcon = R.drawable.file_picture_icon;
			} else if ("ppt".equalsIgnoreCase(suffix)
					|| "pptx".equalsIgnoreCase(suffix)) {
				intentType = "application/vnd.ms-powerpoint";
				fileIcon = R.drawable.file_ppt_icon;
			} else if ("psd".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_psd_picture_icon;
			} else if ("xls".equalsIgnoreCase(suffix)
					|| "xlsx".equalsIgnoreCase(suffix)) {
				intentType = "application/vnd.ms-excel";
				fileIcon = R.drawable.file_xls_icon;
			} else if ("doc".equalsIgnoreCase(suffix)
					|| "docx".equalsIgnoreCase(suffix)) {
				intentType = "application/msword";
				fileIcon = R.drawable.file_word_icon;
			} else if ("text".equalsIgnoreCase(suffix)
					|| "txt".equalsIgnoreCase(suffix)) {
				intentType = "text/plain";
				fileIcon = R.drawable.file_txt_icon;
			} else if ("swf".equalsIgnoreCase(suffix)) {
				fileIcon = R.drawable.file_swf_icon;
			}
		}

	}
}
