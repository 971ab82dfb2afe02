/* ThinkChat 即时通讯 SDK（com.xizue.thinkchatsdk）的替身（stand-in）：取群组列表的回调。替身只回调 doComplete(List)。 */
package com.xizue.thinkchatsdk.Interface;

import com.xizue.thinkchatsdk.entity.TCError;
import com.xizue.thinkchatsdk.entity.TCPageInfo;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface TCGroupListListener {

	void onError(TCError error);

	void doComplete();

	void onProgress(int progress);

	/** 群组列表（List<TCGroup>） */
	void doComplete(List groupList);

	void doComplete(List groupList, TCPageInfo pageInfo);
}
