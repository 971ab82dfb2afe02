/*
 * Named NestListView subtype with only the attribute-set constructor, which is the one used when
 * the view is declared in a layout.
 */
package com.welvatra.hx.approval.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvatra.hx.common.NestListView;

/**
 * 发起审批页面的明细列表：嵌在滚动页面中，按全部行的高度显示
 */
public class TemplateFieldListView extends NestListView {

	public TemplateFieldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
