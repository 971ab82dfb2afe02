/*
 * Nests a one-method callback interface, implemented by OnlineTestDetailActivity to step forward.
 */
package com.welvatra.hx.onlinetest;

public class Onclick {
public interface onclick{
	void sureOnclick();
}
}
