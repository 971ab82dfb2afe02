/* ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：登录接口的应答（状态 + 用户）。 */
package com.haoqee.thinkchat.entity;

public class LoginResult {

	/** 应答状态，code 为 0 表示成功 */
	public State mState;
	/** 登录的用户 */
	public User mUser;

	public static class State {
		public int code;
		public String errorMsg;

		public State(int code, String errorMsg) {
			this.code = code;
			this.errorMsg = errorMsg;
		}
	}

	public static class User {
		public String uid;
		public String nickName;
		public String mSmallHead;
	}
}
