/*
 * Holds an ordered list of Column values for one row and renders them as a pipe-separated string.
 */
package com.solvavo.reporting.vo;

import java.util.ArrayList;

public class Row {
    ArrayList<Column> columnList = new ArrayList<Column>();

    public ArrayList<Column> getColumnList() {
        return columnList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes through either
     * reference show in this row.
     */
    public void setColumnList(ArrayList<Column> columnList) {
        this.columnList = columnList;
    }

    public void addColumnList(ArrayList<Column> columnList) {
        this.columnList.addAll(columnList);
    }

    public void addColumn(Column c) {
        this.columnList.add(c);
    }

    public Column getColumn(int index) {
        return columnList.get(index);
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        for (Column col : this.columnList) {
            toString.append(col.toString() + "|");
        }
        // Drops the trailing separator, so columns a and b give "a|b"; an empty row gives "".
        if (toString.length() > 0) {
            toString.deleteCharAt(toString.length() - 1);
        }
        return toString.toString();
    }
}
