/*
 * Holds one data grid column as read from the model: its caption, the attribute path it shows, how
 * its values are formatted, and the styles of its header and of its cells in odd and even rows.
 */
package com.dravivo.documentexporter.model.documenttemplates;

import com.dravivo.model.forms.ModelFormattingInfo;
import com.dravivo.model.texts.ModelText;

/**
 * A column of a data grid.
 */
public class ModelDataGridColumn
{
	/**
	 * Has no default, so a column the model gives no caption returns null.
	 */
	private ModelText caption;
	private String attributePath;
	private ModelFormattingInfo formattingInfo = new ModelFormattingInfo();
	private ModelStyle headerStyle = new ModelStyle();
	/**
	 * Both row cells start with an empty style, so neither getter returns null.
	 */
	private ModelDataGridCell oddRowsCell = new ModelDataGridCell();
	private ModelDataGridCell evenRowsCell = new ModelDataGridCell();

	public ModelText getCaption() {
		return caption;
	}

	public String getAttributePath() {
		return attributePath;
	}

	public ModelFormattingInfo getFormattingInfo() {
		return formattingInfo;
	}

	public ModelStyle getHeaderStyle() {
		return headerStyle;
	}

	public ModelDataGridCell getOddRowsCell() {
		return oddRowsCell;
	}

	public ModelDataGridCell getEvenRowsCell() {
		return evenRowsCell;
	}
}
