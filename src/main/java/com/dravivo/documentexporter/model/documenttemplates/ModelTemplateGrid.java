/*
 * Holds a template grid as read from the model: where its objects come from, their sort order, how
 * many cells a row holds, and the drop zones whose widget is shown for each object.
 */
package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A template grid: a cell per object, in rows of a number of columns.
 */
public class ModelTemplateGrid extends ModelWidget
{
	private String microflow = "";
	private String entityPath = "";
	private ModelGridSortBar dbSortBar = new ModelGridSortBar();
	/**
	 * One column by default, so each object gets a row of its own.
	 */
	private int numberOfColumns = 1;
	private int cellPadding;
	private int cellSpacing;
	private boolean enableStriping;
	private ModelDropZone oddRowsDropZone = new ModelDropZone();
	/**
	 * Unlike the odd-row zone, this has no default and stays null when the model gives none.
	 */
	private ModelDropZone evenRowsDropZone;

	public String getMicroflow() {
		return microflow;
	}

	public String getEntityPath() {
		return entityPath;
	}

	public ModelGridSortBar getDbSortBar() {
		return dbSortBar;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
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

	public ModelDropZone getOddRowsDropZone() {
		return oddRowsDropZone;
	}

	public ModelDropZone getEvenRowsDropZone() {
		return evenRowsDropZone;
	}
}
