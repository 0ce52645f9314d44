package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A cell of a table; a cell covered by another cell's span is part of that span.
 */
public class ModelTableCell
{
	private ModelWidget widget;
	private boolean isPartOfSpan;
	private int colSpan = 1;
	private int rowSpan = 1;
	private ModelStyle style = new ModelStyle();

	public ModelWidget getWidget() {
		return widget;
	}

	public boolean getIsPartOfSpan() {
		return isPartOfSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public ModelStyle getStyle() {
		return style;
	}
}
