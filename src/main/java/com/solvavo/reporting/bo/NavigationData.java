package com.solvavo.reporting.bo;

import com.solvavo.reporting.common.DBFetchModes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Class used as a data holder for storing the request parameters and
 * DB(Procedure/Query) call input/output parameters.
 */
public class NavigationData implements Cloneable {

	String startDate;
	String endDate;
	String application;
	String applicationType;
	String reportMode;
	String reportName;
	String reportType;
	String month;
	String year;
	String userName;
	/**
	 * An int defaults to 0, so an index that was never set cannot be told apart from 0.
	 */
	int monthIndex;
	/**
	 * Both parameter maps are LinkedHashMaps, so iteration follows insertion order; clone keeps
	 * that order.
	 */
	LinkedHashMap<String, Object> inParamsMap;
	LinkedHashMap<String, Object> outParamsMap;
	ArrayList<String> headerColumns;
	ArrayList<String> dataColumns;
	String keyColumn;
	/**
	 * Calendars are mutable and the getters return the stored instance, so a caller's changes show
	 * through here; clone gives the copy its own calendars.
	 */
	Calendar startDateCalendar;
	Calendar endDateCalendar;
	ArrayList<String> fixedRowHeaders;
	/**
	 * Both regex fields stay null until a setter assigns them.
	 */
	String includeRegex = null;
	ArrayList<String> excludeList;
	String excludeRegex = null;
	/**
	 * Defaults to true; a new instance keeps that unless setUseOther(false) is called.
	 */
	boolean useOther = true;
	/**
	 * Null until set, since there is no default fetch mode.
	 */
	DBFetchModes fetchMode;

	/**
	 * Getter for start date
	 * 
	 * @return String start date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Setter for start date
	 * 
	 * @param startDate
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Getter for end date
	 * 
	 * @return String end date
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * Setter for end date
	 * 
	 * @param endDate
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Getter for application ID
	 * 
	 * @return String application ID
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * Setter for application ID
	 * 
	 * @param application
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	/**
	 * Getter for application type
	 * 
	 * @return String application type code
	 */
	public String getApplicationType() {
		return applicationType;
	}

	/**
	 * Setter for application type
	 * 
	 * @param applicationType
	 */
	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Getter for report mode
	 * 
	 * @return String report mode ID
	 */
	public String getReportMode() {
		return reportMode;
	}

	/**
	 * Setter for report mode
	 * 
	 * @param reportMode
	 */
	public void setReportMode(String reportMode) {
		this.reportMode = reportMode;
	}

	/**
	 * Getter for report Name
	 * 
	 * @return String report name ID
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * Setter for report name
	 * 
	 * @param reportName
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Getter for report type
	 * 
	 * @return String report type ID
	 */
	public String getReportType() {
		return reportType;
	}

	/**
	 * Setter for report type
	 * 
	 * @param reportType
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * Getter for DB(Procedure/Query) call in-parameters map
	 * 
	 * @return LinkedHashMap of input parameters
	 */
	public LinkedHashMap<String, Object> getInParamsMap() {
		// Returns the live map, not a copy, so entries a caller adds are seen by every holder of
		// this object.
		return inParamsMap;
	}

	/**
	 * Setter for DB(Procedure/Query) call in-parameters
	 * 
	 * @param inParamsMap
	 */
	public void setInParamsMap(LinkedHashMap<String, Object> inParamsMap) {
		this.inParamsMap = inParamsMap;
	}

	/**
	 * Getter for DB(Procedure/Query) call out-parameters map
	 * 
	 * @return LinkedHashMap of output parameters
	 */
	public LinkedHashMap<String, Object> getOutParamsMap() {
		return outParamsMap;
	}

	/**
	 * Setter for DB(Procedure/Query) call out-parameters
	 * 
	 * @param outParamsMap
	 */
	public void setOutParamsMap(LinkedHashMap<String, Object> outParamsMap) {
		this.outParamsMap = outParamsMap;
	}

	/**
	 * Getter for month
	 * 
	 * @return String Month
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * Setter for month
	 * 
	 * @param month
	 */
	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Getter for year
	 * 
	 * @return String Year
	 */
	public String getYear() {
		return year;
	}

	/**
	 * Setter for year
	 * 
	 * @param year
	 */
	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Getter for logged in user name
	 * 
	 * @return String Logged in user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Setter for logged in user name
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Getter for month index
	 * 
	 * @return monthIndex
	 */
	public int getMonthIndex() {
		return monthIndex;
	}

	/**
	 * Setter for month index
	 * 
	 * @param monthIndex
	 */
	public void setMonthIndex(int monthIndex) {
		this.monthIndex = monthIndex;
	}

	/**
	 * Getter for list of column headers
	 * 
	 * @return headerColumns
	 */
	public ArrayList<String> getHeaderColumns() {
		return headerColumns;
	}

	/**
	 * Setter for list of column headers
	 * 
	 * @param headerColumns
	 */
	public void setHeaderColumns(ArrayList<String> headerColumns) {
		// Stores the caller's list itself, so later changes the caller makes show through here.
		this.headerColumns = headerColumns;
	}

	/**
	 * Getter for data columns list
	 * 
	 * @return dataColumns
	 */
	public ArrayList<String> getDataColumns() {
		return dataColumns;
	}

	/**
	 * Setter for data columns list
	 * 
	 * @param dataColumns
	 */
	public void setDataColumns(ArrayList<String> dataColumns) {
		this.dataColumns = dataColumns;
	}

	/**
	 * Getter for start date calendar
	 * 
	 * @return startDateCalendar
	 */
	public Calendar getStartDateCalendar() {
		return startDateCalendar;
	}

	/**
	 * Setter for start date calendar
	 * 
	 * @param startDateCalendar
	 */
	public void setStartDateCalendar(Calendar startDateCalendar) {
		this.startDateCalendar = startDateCalendar;
	}

	/**
	 * Getter for key column
	 * 
	 * @return keyColumn
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * Setter for key column
	 * 
	 * @param keyColumn
	 */
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * Getter for end date calendar
	 * 
	 * @return endDateCalendar
	 */
	public Calendar getEndDateCalendar() {
		return endDateCalendar;
	}

	/**
	 * Setter for end date calendar
	 * 
	 * @param endDateCalendar
	 */
	public void setEndDateCalendar(Calendar endDateCalendar) {
		this.endDateCalendar = endDateCalendar;
	}

	/**
	 * Getter for fixed row headers
	 * 
	 * @return fixedRowHeaders
	 */
	public ArrayList<String> getFixedRowHeaders() {
		return fixedRowHeaders;
	}

	/**
	 * Setter for fixed row headers
	 * 
	 * @param fixedRowHeaders
	 */
	public void setFixedRowHeaders(ArrayList<String> fixedRowHeaders) {
		this.fixedRowHeaders = fixedRowHeaders;
	}

	public boolean isUseOther() {
		return useOther;
	}

	public void setUseOther(boolean useOther) {
		this.useOther = useOther;
	}

	public DBFetchModes getFetchMode() {
		return fetchMode;
	}

	public void setFetchMode(DBFetchModes fetchMode) {
		this.fetchMode = fetchMode;
	}

	public String getIncludeRegex() {
		return includeRegex;
	}

	public void setIncludeRegex(String includeRegex) {
		this.includeRegex = includeRegex;
	}

	public String getExcludeRegex() {
		return excludeRegex;
	}

	public void setExcludeRegex(String excludeRegex) {
		this.excludeRegex = excludeRegex;
	}

	public ArrayList<String> getExcludeList() {
		return excludeList;
	}

	public void setExcludeList(ArrayList<String> excludeList) {
		this.excludeList = excludeList;
	}

	/**
	 * Method to return NavigationData object as string
	 */
	@Override
	public String toString() {

		// Only the request fields, column lists and calendars are written. The parameter maps,
		// regexes, excludeList, useOther and fetchMode are left out. Null fields print as "null",
		// and the output includes the user name.
		StringBuilder toStr = new StringBuilder();
		toStr.append("[");
		toStr.append("User=" + getUserName());
		toStr.append(",App=" + getApplication());
		toStr.append(",AppType=" + getApplicationType());
		toStr.append(",reportName=" + getReportName());
		toStr.append(",reportMode=" + getReportMode());
		toStr.append(",reportType=" + getReportType());
		toStr.append(",startDate=" + getStartDate());
		toStr.append(",endDate=" + getEndDate());
		toStr.append(",month=" + getMonth());
		toStr.append(",year=" + getYear());
		toStr.append(",monthIndex=" + getMonthIndex());
		toStr.append("\n]");
		toStr.append("HeaderColumns=" + headerColumns);
		toStr.append("\nDataColumns=" + dataColumns);
		toStr.append("\nKeyColumn=" + keyColumn);
		toStr.append("\nStartDateCalendar=" + startDateCalendar);
		toStr.append("\nEndDateCalendar=" + endDateCalendar);
		toStr.append("\nFixedRowHeaders=" + fixedRowHeaders);
		toStr.append("]");
		return toStr.toString();
	}

	/**
	 * The class implements Cloneable, so super.clone does not throw here; the checked exception
	 * stays only in the signature.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies every field by reference. The steps below replace the containers so
		// the copy can be changed without touching this object.
		NavigationData data = (NavigationData) super.clone();
		// The copies are one level deep: list elements and map values are shared, and only the
		// containers differ. A null field stays null in the copy.
		if (this.dataColumns != null)
			data.dataColumns = (ArrayList<String>) dataColumns.clone();
		if (this.endDateCalendar != null)
			data.endDateCalendar = (Calendar) endDateCalendar.clone();
		if (this.excludeList != null)
			data.excludeList = (ArrayList<String>) excludeList.clone();
		if (this.fixedRowHeaders != null)
			data.fixedRowHeaders = (ArrayList<String>) fixedRowHeaders.clone();
		if (this.headerColumns != null)
			data.headerColumns = (ArrayList<String>) headerColumns.clone();
		// LinkedHashMap.clone keeps the entries in their insertion order.
		if (this.inParamsMap != null)
			data.inParamsMap = (LinkedHashMap<String, Object>) inParamsMap
					.clone();
		if (this.outParamsMap != null)
			data.outParamsMap = (LinkedHashMap<String, Object>) outParamsMap
					.clone();
		if (this.startDateCalendar != null)
			data.startDateCalendar = (Calendar) startDateCalendar.clone();

		return data;
	}

}
