/*
 * A checked exception whose message is kept in a public field and returned by getMessage.
 */
package com.solvavo.reporting.exceptions;

public class ReportingException extends Exception {
	
	private static final long serialVersionUID = 1L;
	public String message_="";
	public ReportingException(String message){
		this.message_=message;
	}
	
	public String getMessage(){
		return this.message_;
	}

}
