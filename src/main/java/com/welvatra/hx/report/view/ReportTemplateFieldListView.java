/*
 * Provides only the two-argument constructor, which is the one the layout inflater calls when
 * building the view from XML.
 */
package com.welvatra.hx.report.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvatra.hx.approval.view.TemplateFieldListView;

/**
 * 上报表单的明细列表。activity_template_detail 由审批与上报共用，布局中声明本类，两边的强制转换都成立
 */
public class ReportTemplateFieldListView extends TemplateFieldListView {

	public ReportTemplateFieldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
