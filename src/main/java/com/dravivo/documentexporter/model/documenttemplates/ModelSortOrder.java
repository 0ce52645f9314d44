package com.dravivo.documentexporter.model.documenttemplates;

/**
 * The direction of a sort key.
 */
public enum ModelSortOrder
{
	Ascending,
	Descending
}
