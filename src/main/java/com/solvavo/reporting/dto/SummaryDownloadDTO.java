/*
 * Holds a summary report as a sorted two-level map of row key to column key to value, built cell
 * by cell, by whole rows or by whole columns. The separate row and column header lists are set
 * independently and are not kept in step with the map keys.
 */
package com.solvavo.reporting.dto;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SummaryDownloadDTO {
	/*
	 * Holds the data of the summary report: each row key maps to the
	 * column key / value pairs of that row. Both levels are sorted maps.
	 */
	Map<String,Map<String,String>> downloadSummaryMap;
	private ArrayList<String> columnHeader;
	private ArrayList<String> rowHeader;
	
	public SummaryDownloadDTO(){
		downloadSummaryMap=new TreeMap<String,Map<String,String>>();
		columnHeader      = new ArrayList<String>();
		rowHeader		  = new ArrayList<String>();
	}
	
	//Adding data with Row and Column header
	public void addColumnData(String rowHeader,String colHeader,String data){
		
		// The first cell of a row creates its sorted column map, and a repeated row and column
		// pair overwrites the earlier value.
		if(downloadSummaryMap.get(rowHeader)==null){
			Map<String,String> colData= new TreeMap<String,String>();
			colData.put(colHeader, data);
			downloadSummaryMap.put(rowHeader, colData);
		}else{
			Map<String,String> colData=downloadSummaryMap.get(rowHeader);
			colData.put(colHeader, data);
		}
	}
	
	/**
	 * An existing row map is replaced wholesale, and a null key is ignored.
	 */
	public void addRow(String rowKey,Map<String,String> data){
		if(rowKey!=null){
			this.downloadSummaryMap.put(rowKey, data);
		}
		
	}
	
	/**
	 * Each key of data names a row that must already exist, or the lookup returns null and the put
	 * throws. For example, data {r1:"5"} with colkey "c2" sets r1's c2 to "5".
	 */
	public void addColumn(String colkey,Map<String,String> data){
		if(colkey!=null){
			Set<String>keySet= data.keySet();
			for (String string : keySet) {
				Map<String,String> existingColumnData=downloadSummaryMap.get(string);
				existingColumnData.put(colkey, data.get(string));
			}
		}
	}
	
	public void setColumnHeader(ArrayList<String> colHeader){
		this.columnHeader=colHeader;
	}
	
	public void setRowHeader( ArrayList<String> rowHeader){
		this.rowHeader=rowHeader;
	}
	
	public ArrayList<String> getColumnHeader(){
		return this.columnHeader;
	}
	
	public ArrayList<String> getRowHeader(){
		return this.rowHeader;
	}
	
	public Map<String,Map<String,String>> getData(){
		return this.downloadSummaryMap;
	}
}
