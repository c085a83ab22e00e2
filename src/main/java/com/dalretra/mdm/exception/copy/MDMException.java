/*
 * Unchecked exception that keeps the feedback text in its own field and returns it from
 * getMessage.
 */
package com.dalretra.mdm.exception.copy;

public class MDMException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private String message;
	
	public MDMException(String feedback){
		this.message = feedback;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

}
