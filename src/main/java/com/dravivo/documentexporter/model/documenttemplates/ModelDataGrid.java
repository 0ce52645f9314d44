/*
 * Holds a data grid's settings as read from the model. Anything the model leaves out keeps the
 * defaults here: empty strings for the source microflow and entity path, and an empty sort bar,
 * column list and weight list.
 */
package com.dravivo.documentexporter.model.documenttemplates;

import java.util.ArrayList;
import java.util.List;

/**
 * A data grid: a column per attribute, a row per object.
 */
public class ModelDataGrid extends ModelWidget
{
	/**
	 * Empty means no microflow is set for this grid.
	 */
	private String microflow = "";
	private String entityPath = "";
	private ModelGridSortBar dbSortBar = new ModelGridSortBar();
	private List<ModelDataGridColumn> columns = new ArrayList<ModelDataGridColumn>();
	private List<Integer> weights = new ArrayList<Integer>();
	private int cellPadding;
	private int cellSpacing;
	private boolean enableStriping;

	public String getMicroflow() {
		return microflow;
	}

	public String getEntityPath() {
		return entityPath;
	}

	public ModelGridSortBar getDbSortBar() {
		return dbSortBar;
	}

	public List<ModelDataGridColumn> getColumns() {
		return columns;
	}

	/**
	 * Returns the model's own list and not a copy, so changing it changes the model.
	 */
	public List<Integer> getWeightsAsJavaIntegers() {
		return weights;
	}

	public int getCellPadding() {
		return cellPadding;
	}

	public int getCellSpacing() {
		return cellSpacing;
	}

	public boolean getEnableStriping() {
		return enableStriping;
	}
}
