package com.dravivo.documentexporter.model.documenttemplates;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table, shown or hidden by the conditions on an attribute of the context object.
 */
public class ModelTableRow
{
	private List<ModelTableCell> cells = new ArrayList<ModelTableCell>();
	private ModelConditionSettings conditionSettings = new ModelConditionSettings();

	public List<ModelTableCell> getCells() {
		return cells;
	}

	public ModelConditionSettings getConditionSettings() {
		return conditionSettings;
	}
}
