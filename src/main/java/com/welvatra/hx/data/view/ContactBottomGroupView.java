/*
 * Keeps a radio-style set of bottom buttons. changeBottomBg walks every registered button and
 * checks only those whose index matches, so an index that no button has clears them all.
 */
package com.welvatra.hx.data.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部切换栏的一组按钮：同一时间只有一个选中
 */
public class ContactBottomGroupView {
	private List<ContactBottomView> buttons = new ArrayList<ContactBottomView>();

	public void addButtonView(ContactBottomView button) {
		buttons.add(button);
	}

	/**
	 * 选中序号为 index 的按钮
	 */
	public void changeBottomBg(int index) {
		for (ContactBottomView button : buttons) {
			button.setChecked(button.getIndex() == index);
		}
	}
}
