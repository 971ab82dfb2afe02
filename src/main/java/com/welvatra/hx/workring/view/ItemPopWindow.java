package com.welvatra.hx.workring.view;

import android.widget.PopupWindow;

/**
 * 评论列表的删除弹框（DiscussAdapter 只声明了它，未使用）
 */
public class ItemPopWindow extends PopupWindow {
}
