package com.welvatra.hx.noticemeet;

/**
 * 公告（NoticeMettIntroActivity 中未用的字段类型）
 */
public class Notice {
}
