/*
 * Reuses the work ring list to show one person's topics. Because the base onCreate calls getJokes,
 * these action and parameter overrides already apply to the first load, and the title set
 * afterwards replaces the base one.
 */
package com.welvatra.hx.workring.activity;

import android.os.Bundle;

import java.util.HashMap;

/**
 * 一个人的话题（工作圈里点头像打开；extra personType、userId）
 */
public class WorkPersonActivity extends WorkRingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("个人动态");
	}

	@Override
	protected String action() {
		return "ActicleAction$getPersonJokes";
	}

	@Override
	protected HashMap<String, Object> requestMap() {
		HashMap<String, Object> map = super.requestMap();
		map.put("personId", getIntent().getStringExtra("userId"));
		return map;
	}
}
