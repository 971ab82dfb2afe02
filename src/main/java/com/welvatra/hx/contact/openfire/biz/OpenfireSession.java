/*
 * Keeps one shared XMPP connection, plus the logged-in user and the screens that OpenfireReceiver
 * checks. getCon opens the connection lazily and caches it, and logOut closes and clears it. setCu
 * and the Activity setters are written by callers and read by the receiver, which uses them to
 * decide where incoming items go.
 */
package com.welvatra.hx.contact.openfire.biz;

import android.app.Activity;

import com.welvatra.hx.common.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Process-wide holder for one XMPP connection, the current user and several Activity references.
 * All callers share the same fields.
 */
public class OpenfireSession {
	private static OpenfireSession instance;
	private XMPPConnection con;
	private String currentUser;
	private Activity userActivity;
	private Activity chatActivity;
	private Activity haoxinActivity;
	private Activity HaoXinGroupActivity;

	private OpenfireSession() {
	}

	/**
	 * The instance is created lazily on the first call, with no locking.
	 */
	public static OpenfireSession getInstance() {
		if (instance == null)
			instance = new OpenfireSession();
		return instance;
	}

	/**
	 * Deletes the logged-in account on the server. This needs getCon to have created con first.
	 */
	public void deleteCon(){
		try{
			// Deletes the account the connection is logged in as. A failure is printed and
			// ignored.
			con.getAccountManager().deleteAccount();
		}catch (XMPPException e) {
			e.printStackTrace();
		}

	}
	public XMPPConnection getCon() {
		// Connects to the configured server on the standard XMPP client port, 5222.
		return getCon(Constants.openfireIP, 5222);
	}

	/**
	 * The server name and port only matter when no connection exists yet. Once con is set, it is
	 * returned unchanged, whatever arguments are passed. Returns null if connect throws.
	 */
	public XMPPConnection getCon(String serverName, int port) {
		if (con == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(serverName, port);
			// SASL is enabled, so login on this connection can authenticate through SASL.
			config.setSASLAuthenticationEnabled(true);
			// TLS is used when the server offers it, but it is not required.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			con = new XMPPConnection(config);
			try {
				// 开始连接服务器
				con.connect();
				return con;
			} catch (XMPPException xe) {
				xe.printStackTrace();
				con = null;
				return null;
			}
		} else {
			return con;
		}
	}

	/**
	 * Requires an open connection. Afterwards, the current user and the stored Activity references
	 * keep their values.
	 */
	public void logOut(){
		con.disconnect();
		// Clearing con makes the next getCon build a new configuration and connection.
		con = null;
	}
	
	/**
	 * The receiver compares this value both with "login@" plus Constants.openServiceUrl and with a
	 * sender address stripped of its resource, so it matches only in the form "login@host".
	 */
	public String getCu() {
		return currentUser;
	}

	public void setCu(String currentUser) {
		this.currentUser = currentUser;
	}

	public void setUserActivity(Activity userActivity) {
		this.userActivity = userActivity;
	}

	public Activity getUserActivity() {
		return userActivity;
	}

	/**
	 * The receiver uses this to choose between showing and storing, and a null value means no chat
	 * is open.
	 */
	public Activity getChatActivity() {
		return chatActivity;
	}

	public void setChatActivity(Activity chatActivity) {
		this.chatActivity = chatActivity;
	}

	public Activity getHaoxinActivity() {
		return haoxinActivity;
	}

	public void setHaoxinActivity(Activity haoxinActivity) {
		this.haoxinActivity = haoxinActivity;
	}

	public Activity getHaoXinGroupActivity() {
		return HaoXinGroupActivity;
	}

	public void setHaoXinGroupActivity(Activity haoXinGroupActivity) {
		HaoXinGroupActivity = haoXinGroupActivity;
	}

}
