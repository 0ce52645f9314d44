package com.dravivo.documentexporter.model.documenttemplates;

/**
 * One sort key of a grid: an attribute path from the grid's entity.
 */
public class ModelGridSortItem
{
	private String attributePath;
	private ModelSortOrder sortOrder = ModelSortOrder.Ascending;

	public String getAttributePath() {
		return attributePath;
	}

	public ModelSortOrder getSortOrder() {
		return sortOrder;
	}
}
