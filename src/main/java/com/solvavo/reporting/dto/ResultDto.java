package com.solvavo.reporting.dto;

import com.solvavo.reporting.vo.Row;

/**
 * A report result: the column header and rows of DetailedDownloadDTO, read also by position.
 */
public class ResultDto extends DetailedDownloadDTO {

	public Row getRow(int index) {
		return getRows().get(index);
	}
}
