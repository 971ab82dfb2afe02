/*
 * Backs a Spinner of UploadTypeBean items with a plain ArrayAdapter. The caller's layout draws the
 * closed view, and the platform's standard dropdown row draws the open list.
 */
package com.welvatra.hx.data.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welvatra.hx.crms.visit.bean.UploadTypeBean;

import java.util.List;

/**
 * 数据上报类型下拉框：每项显示类型名称，选中项为 UploadTypeBean
 */
public class DataSpinnerAdapter extends ArrayAdapter<UploadTypeBean> {

	public DataSpinnerAdapter(Context context, int resource, List<UploadTypeBean> list) {
		super(context, resource, list);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
