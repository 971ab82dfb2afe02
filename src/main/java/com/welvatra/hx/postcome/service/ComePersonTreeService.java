/*
 * Reuses ContactPersonTreeService unchanged for picking people in documents; the constructor only
 * passes the context up.
 */
package com.welvatra.hx.postcome.service;

import android.content.Context;

import com.welvatra.hx.information.service.ContactPersonTreeService;

/**
 * 公文选人树：与内部信息的选人树相同（组织机构 tb_person）
 */
public class ComePersonTreeService extends ContactPersonTreeService {

	public ComePersonTreeService(Context context) {
		super(context);
	}
}
