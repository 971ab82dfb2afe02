/* 中国移动 UEProb 用户行为统计 SDK 的替身（stand-in）：不做任何统计，只留下调用方用到的静态方法。 */
package cmcc.ueprob.agent;

import android.content.Context;

public class UEProbAgent {

	/** 页面进入前台（统计已去掉，什么也不做） */
	public static void onResume(Context context) {
	}

	/** 页面离开前台（统计已去掉，什么也不做） */
	public static void onPause(Context context) {
	}
}
