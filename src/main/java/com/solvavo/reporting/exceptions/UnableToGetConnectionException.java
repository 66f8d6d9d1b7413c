/*
 * A checked exception for failures to obtain a connection, with or without a message.
 */
package com.solvavo.reporting.exceptions;

public class UnableToGetConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public UnableToGetConnectionException(){
		
	}
	public UnableToGetConnectionException(String msg){
		super(msg);
	}

}
