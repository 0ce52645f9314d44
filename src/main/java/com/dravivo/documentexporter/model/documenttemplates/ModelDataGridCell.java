package com.dravivo.documentexporter.model.documenttemplates;

/**
 * The cell of a data grid column for odd or even rows.
 */
public class ModelDataGridCell
{
	private ModelStyle style = new ModelStyle();

	public ModelStyle getStyle() {
		return style;
	}
}
