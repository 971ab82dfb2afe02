/*
 * Builds an in-memory Vysper server from the store's users table. The constructor registers the
 * accounts and rosters, then attaches the loopback endpoint and key store, all before start is
 * called. Users without openName are skipped. Each roster is filled with every other such user.
 * Stop unbinds the socket acceptor.
 */
package com.welvatra.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.json.JSONObject;

/**
 * 即时通讯服务器（openfire）的替身：Apache Vysper，只监听 127.0.0.1:5222（OpenfireSession 连的端口），
 * 域名为服务器地址设置的主机（客户端的 Constants.openServiceUrl）。账号取桩服务器 users 表的 openName/password；
 * 像真实服务器上的这些账号那样，每个用户都在其他用户的花名册里（双向订阅），Vysper 才转发用户之间的 IQ（如传文件）。
 * 资源由 Vysper 生成（见 README），不是客户端登录时要的那个。
 * 回环上不加密：会话一开始即视为已加密，故不提供 starttls（客户端的 SecurityMode.enabled 允许不加密），
 * 直接进入 SASL PLAIN 登录。
 */
public class XmppServer {
	public static final int PORT = 5222;

	private final XMPPServer server;

	public XmppServer(String domain, Store store) throws Exception {
		StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		AccountManagement accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		for (JSONObject user : store.table("users")) {
			if (user.has("openName")) {
				accounts.addUser(EntityImpl.parse(user.getString("openName") + "@" + domain), user.optString("password"));
			}
		}
		RosterManager rosters = (RosterManager) registry.retrieve(RosterManager.class);
		for (JSONObject user : store.table("users")) {
			for (JSONObject other : store.table("users")) {
				if (user.has("openName") && other.has("openName") && user != other) {
					rosters.addContact(EntityImpl.parse(user.getString("openName") + "@" + domain), new RosterItem(EntityImpl.parse(
							other.getString("openName") + "@" + domain), other.optString("userName"), SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
				}
			}
		}
		server = new XMPPServer(domain);
		server.setStorageProviderRegistry(registry);
		server.addEndpoint(new LoopbackEndpoint());
		// Vysper 启动时要一个 TLS 密钥库；回环上不加密，给一个空的
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		keyStore.store(out, "vysper".toCharArray());
		server.setTLSCertificateInfo(new ByteArrayInputStream(out.toByteArray()), "vysper");
	}

	public void start() throws Exception {
		server.start();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * 与 Vysper 的 TCPEndpoint 相同，但只绑定 127.0.0.1，且新会话直接处于 ENCRYPTED 状态
	 */
	static class LoopbackEndpoint implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", PORT));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
