/*
 * Exercises ServerAdaptor against a local StubServer. A successful action reaches onSuccess on the
 * main thread, while a non-zero code or a refused connection reaches onError. A raw JSON post
 * arrives unchanged, and an uploaded file downloads with identical bytes. The adaptor takes the
 * server address from the client_preferences ip entry, so setUp points it at the server's port
 * before any call. Each test then idles the main looper in waitFor until the Recorder holds a
 * result.
 */
package com.welvatra.hx.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Context;
import android.os.Looper;

import com.welvatra.stub.Action;
import com.welvatra.stub.ActionError;
import com.welvatra.stub.Store;
import com.welvatra.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerAdaptorTest {
	/**
	 * Full action name of the login action, which the server answers from its user data.
	 */
	private static final String LOGIN = Constants.UrlHead + "client.action.LoginAction$login";

	/**
	 * Download target folder, recreated for each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		// Port 0 lets the server pick a free port, which is read back through getPort.
		server.start(0);
		context = RuntimeEnvironment.getApplication();
		setIp("127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void actionDataReachesOnSuccessOnMainThread() throws Exception {
		Recorder recorder = new Recorder();
		ServerAdaptor.getInstance(context).doAction(1, LOGIN, login("zhangsan", "123456"), recorder);
		waitFor(recorder);

		// The data is the action's payload object, while getReturnData keeps the whole reply,
		// whose code is 0 on success.
		assertNotNull(recorder.success);
		assertTrue(recorder.onMainThread);
		JSONObject data = (JSONObject) recorder.success.getData();
		assertEquals("2", data.getString("userId"));
		assertEquals("张三", data.getString("userName"));
		assertEquals(0, ((JSONObject) recorder.success.getReturnData()).getInt("code"));
	}

	@Test
	public void nonZeroCodeReachesOnErrorWithMessage() throws Exception {
		Recorder recorder = new Recorder();
		// A wrong password makes the server reply with code 1 and a message, which arrive in
		// onError unchanged.
		ServerAdaptor.getInstance(context).doAction(1, LOGIN, login("zhangsan", "wrong"), recorder);
		waitFor(recorder);

		assertNull(recorder.success);
		assertEquals(1, recorder.error.getCode());
		assertEquals("用户名或密码错误", recorder.error.getMessage());
	}

	@Test
	public void refusedConnectionReachesOnError() throws Exception {
		// A port is taken and freed at once, so nothing listens on it and the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		setIp("127.0.0.1:" + closedPort);

		Recorder recorder = new Recorder();
		ServerAdaptor.getInstance(context).doAction(1, LOGIN, login("zhangsan", "123456"), recorder);
		waitFor(recorder);

		assertNull(recorder.success);
		// A transport failure reports code -1 with a non-null message, apart from the codes the
		// server itself returns.
		assertEquals(-1, recorder.error.getCode());
		assertNotNull(recorder.error.getMessage());
	}

	@Test
	public void doPostActionSendsJsonAsGiven() throws Exception {
		// The echo action returns its parameters, so the reply shows exactly what the adaptor
		// sent.
		server.register("EchoAction$echo", new Action() {
			@Override
			public Object handle(JSONObject params, Store store) throws ActionError, JSONException {
				return params;
			}
		});
		// The JSON names the full action itself and nests an array, checking that doPostAction
		// passes the body through without rewrapping it.
		String json = "{\"actionName\":\"" + Constants.UrlHead + "client.action.EchoAction$echo\","
				+ "\"parameters\":{\"name\":\"李四\",\"visits\":[{\"id\":7}]}}";

		Recorder recorder = new Recorder();
		ServerAdaptor.getInstance(context).doPostAction(json, recorder);
		waitFor(recorder);

		JSONObject data = (JSONObject) recorder.success.getData();
		assertEquals("李四", data.getString("name"));
		assertEquals(7, data.getJSONArray("visits").getJSONObject(0).getInt("id"));
	}

	@Test
	public void uploadedFileDownloadsWithSameBytes() throws Exception {
		byte[] bytes = "附件内容 attachment".getBytes("UTF-8");
		Constants.fileName = "说明.txt";
		Recorder upload = new Recorder();
		ServerAdaptor.getInstance(context).uploadFile("txt", "custom_path", new ByteArrayInputStream(bytes), upload);
		waitFor(upload);
		// The upload's data is the server-side path, which the download task then takes as its
		// URL.
		String serverPath = (String) upload.success.getData();

		// The sub folder does not exist yet, so a successful download shows that missing parent
		// directories are created.
		File target = new File(tmp.getRoot(), "sub/down.txt");
		Recorder download = new Recorder();
		AsyncDownloadFile1 task = new AsyncDownloadFile1(context);
		task.setFileUrl(serverPath);
		task.setFilePath(target.getPath());
		task.setListener(download);
		// The task runs in the background, and its listener result is delivered through the main
		// looper, which waitFor idles.
		task.execute("");
		waitFor(download);

		File file = (File) download.success.getData();
		// The returned File is the requested target, and its bytes equal the uploaded ones, UTF-8
		// text included.
		assertEquals(target.getPath(), file.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}

	private void setIp(String ip) {
		// commit writes synchronously, so the new address is in place before the next call.
		context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit().putString("ip", ip).commit();
	}

	private static HashMap<String, Object> login(String loginName, String password) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", loginName);
		map.put("password", password);
		return map;
	}

	/** 空转主线程消息循环，直到回调到来（至多 10 秒） */
	private static void waitFor(Recorder recorder) throws InterruptedException {
		// The deadline is 10000 ms from now; each pass idles once and sleeps 20 ms, so there are
		// roughly 500 passes at most.
		long end = System.currentTimeMillis() + 10000;
		// The loop ends on whichever callback arrives first; both fields stay null until then.
		while (recorder.success == null && recorder.error == null) {
			if (System.currentTimeMillis() > end) {
				fail("no callback within 10 s");
			}
			// Idling the main looper runs the callbacks posted from background threads; without it
			// neither field would ever be set.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Records which callback fired and on which thread; whichever callback runs last sets
	 * onMainThread.
	 */
	private static class Recorder extends ServiceSyncListener {
		ActionResponse success;
		ActionResponse error;
		boolean onMainThread;

		@Override
		public void onSuccess(ActionResponse returnObject) {
			// Comparing the current looper with the main looper tells whether the callback ran on
			// the main thread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			success = returnObject;
		}

		@Override
		public void onError(ActionResponse returnObject) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			error = returnObject;
		}
	}
}
