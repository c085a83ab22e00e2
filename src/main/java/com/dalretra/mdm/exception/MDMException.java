/*
 * Unchecked exception whose message is the feedback text.
 */
package com.dalretra.mdm.exception;

/**
 * 平台异常
 */
public class MDMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MDMException(String feedback) {
		super(feedback);
	}
}
