/*
 * Holds one database call for a report builder: a statement string and its ordered input and
 * output parameter maps. Callers set these through the three-argument constructor or through the
 * setters.
 */
package com.solvavo.reporting.common;

import java.util.LinkedHashMap;

/**
 * This class defines the input data for the report builders
 */
public class BuilderInput {
	
	String callStatement=null; // Can be a sql procedure call statement / sql query
	/**
	 * Because a LinkedHashMap iterates in insertion order, parameters come back in the order they
	 * were put.
	 */
	LinkedHashMap<String, Object> inParams=null;
	LinkedHashMap<String, Object> outParams=null;
	
	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public BuilderInput(){
		
	}
	
	/**
	 * Keeps the passed maps themselves rather than copies, so later changes made by the caller
	 * show through here.
	 */
	public BuilderInput(String callStatement,LinkedHashMap<String, Object> inParams,LinkedHashMap<String, Object> outParams){
		this.callStatement=callStatement;
		this.inParams=inParams;
		this.outParams=outParams;		
	}
	
	public String getCallStatement() {
		return callStatement;
	}
	public void setCallStatement(String callStatement) {
		this.callStatement = callStatement;
	}
	public LinkedHashMap<String, Object> getInParams() {
		return inParams;
	}
	public void setInParams(LinkedHashMap<String, Object> inParams) {
		this.inParams = inParams;
	}
	public LinkedHashMap<String, Object> getOutParams() {
		return outParams;
	}
	public void setOutParams(LinkedHashMap<String, Object> outParams) {
		this.outParams = outParams;
	}

}
