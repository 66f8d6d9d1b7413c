/*
 * Holds one cell of a report row as a column name and a text value; toString returns only the
 * value, so a printed cell shows just its text.
 */
package com.solvavo.reporting.vo;

/**
 * One named cell of a Row.
 */
public class Column {
    String columnName;
    String columnValue;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    @Override
    public String toString() {
        return columnValue;
    }
}
