/* ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：列表行内按钮的点击回调。 */
package com.haoqee.thinkchat.listener;

import android.view.View;

public interface ItemButtonClickListener {

	/** v 为被点的视图（按其 id 区分），position 为行号 */
	void onItemBtnClick(View v, int position);
}
