package com.welvatra.stub;

/**
 * action 失败：应答 {"code": code, "message": message}
 */
public class ActionError extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public ActionError(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
