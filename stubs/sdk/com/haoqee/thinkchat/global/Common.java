/* ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：全局入口，给出聊天账号接口。 */
package com.haoqee.thinkchat.global;

public class Common {

	private static ThinkchatInfo thinkchatInfo;

	public static synchronized ThinkchatInfo getThinkchatInfo() {
		if (thinkchatInfo == null)
			thinkchatInfo = new ThinkchatInfo();
		return thinkchatInfo;
	}
}
