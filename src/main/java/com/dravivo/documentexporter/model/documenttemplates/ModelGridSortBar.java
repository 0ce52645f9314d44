/*
 * Holds a grid's sort keys as a list; the list is empty by default when the model gives none.
 */
package com.dravivo.documentexporter.model.documenttemplates;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort order of a grid.
 */
public class ModelGridSortBar
{
	private List<ModelGridSortItem> sortItems = new ArrayList<ModelGridSortItem>();

	public List<ModelGridSortItem> getSortItems() {
		return sortItems;
	}
}
