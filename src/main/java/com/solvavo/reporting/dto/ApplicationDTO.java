/*
 * Holds an application's identifier, display name, reporting schema name and start date, all as
 * strings set through setters; the schema name and the start date are the only values read back.
 */
package com.solvavo.reporting.dto;

/**
 * An application's id, display value, reporting schema and start date.
 */
public class ApplicationDTO {
	private String id;
	private String name;
	private String schemaName;
	private String startDate;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
