/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：分页信息（替身的群组列表不分页）。 */
package com.xizue.thinkchatsdk.entity;

public class TCPageInfo {

	public int currentPage;
	public int totalPage;
	public int total;
}
