/*
 * Starts the StubServer, points the app's server address preference at it, and launches whatever
 * activity the manifest declares as its launcher. It then lays out and renders that window into a
 * 480x800 PNG under target/screens and prints every visible text or hint. The server is stopped in
 * the finally block, so a failure part way still frees it.
 */
package com.welvatra.hx;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatra.stub.StubServer;

/**
 * 启动命令（README）：在 Robolectric 中起桩服务器、设好服务器地址、打开清单的启动界面，
 * 截图到 target/screens/ 并打印界面上的文字。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		// start(0) and getPort() are used together, so the address written below matches the port
		// the stub actually listens on.
		server.start(0);
		try {
			// commit writes synchronously, so the address is in place before the launch activity
			// is created and can read it.
			RuntimeEnvironment.getApplication().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
					.putString("ip", "127.0.0.1:" + server.getPort()).commit();
			// 清单里的启动界面
			Context context = RuntimeEnvironment.getApplication();
			// The launcher is resolved from the manifest instead of naming a class, so the test
			// follows the manifest; launch is null if no launcher activity is declared.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Robolectric
					.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			// An explicit measure and layout give the view tree the same 480x800 size as the
			// bitmap, so the whole window is drawn into it.
			View decor = activity.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// Drawing real pixels depends on the NATIVE graphics mode set on the class.
			decor.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "start.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			printTexts(decor);
			System.out.println("截图: " + new File(dir, "start.png").getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first, printing each visible TextView's text, or its hint when the
	 * text is empty. A hidden view stops the walk for its whole subtree, and a null hint prints as
	 * "null" through String.valueOf.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
			System.out.println(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
