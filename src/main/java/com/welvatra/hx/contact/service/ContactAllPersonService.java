/*
 * Binds the shared group, lookup and attention logic to the tb_person_all table, under its own log
 * tag.
 */
package com.welvatra.hx.contact.service;

import android.content.Context;

/**
 * 公共通讯录（tb_person_all）
 */
public class ContactAllPersonService extends GroupPersonBookService {
	private static final String TAG = "ContactAllPersonService";
	private static final String TABLE = "tb_person_all";

	public ContactAllPersonService(Context context) {
		super(context, TAG, TABLE);
	}
}
