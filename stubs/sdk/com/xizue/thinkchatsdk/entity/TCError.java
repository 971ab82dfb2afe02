/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：请求出错的说明。 */
package com.xizue.thinkchatsdk.entity;

public class TCError {

	public int errorCode;
	public String errorMessage;

	public TCError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
