/*
 * Holds a detailed report for download as an ordered list of column names and a list of Row
 * objects, which are filled one at a time or, for the header, replaced as a whole.
 */
package com.solvavo.reporting.dto;

import com.solvavo.reporting.vo.Row;

import java.util.ArrayList;

public class DetailedDownloadDTO {
	private ArrayList<Row> detailedDownloadList;
	private ArrayList<String> columnHeader;
	
	public DetailedDownloadDTO(){
		detailedDownloadList= new ArrayList<Row>();
		columnHeader   = new ArrayList<String>();
	}
	
	/**
	 * The given list replaces the current one, and later addColumn2Header calls append to that
	 * same list.
	 */
	public void setColumnHeader(ArrayList<String> colHeader){
		this.columnHeader=colHeader;
	}
	
	public ArrayList<String> getColumnHeader(){
		return this.columnHeader;
	}
	
	public void addColumn2Header(String col){
		this.columnHeader.add(col);
	}

	public void addRow(Row row){
		this.detailedDownloadList.add(row);
	}
	public ArrayList<Row> getRows(){
		return this.detailedDownloadList;
	}
}
