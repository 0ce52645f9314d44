/*
 * Holds a table as read from the model: its rows of cells, its relative column weights, and the
 * padding and spacing of its cells.
 */
package com.dravivo.documentexporter.model.documenttemplates;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of widgets.
 */
public class ModelTable extends ModelWidget
{
	private List<ModelTableRow> rows = new ArrayList<ModelTableRow>();
	/**
	 * The weights are relative; the test's Table template renders its two columns as widths of 25%
	 * and 75%.
	 */
	private List<Integer> columnWeights = new ArrayList<Integer>();
	private int cellPadding;
	private int cellSpacing;

	public List<ModelTableRow> getRows() {
		return rows;
	}

	public List<Integer> getColumnWeightsAsJavaIntegers() {
		return columnWeights;
	}

	public int getCellPadding() {
		return cellPadding;
	}

	public int getCellSpacing() {
		return cellSpacing;
	}
}
