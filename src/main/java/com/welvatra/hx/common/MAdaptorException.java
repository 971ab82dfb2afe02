/*
 * Checked exception that ServerAdaptor throws before any network work starts, keeping the
 * underlying cause.
 */
package com.welvatra.hx.common;

/**
 * 请求无法发出时抛出（如参数无法转成 JSON）。
 */
public class MAdaptorException extends Exception {
	private static final long serialVersionUID = 1L;

	public MAdaptorException(String message, Throwable cause) {
		super(message, cause);
	}
}
