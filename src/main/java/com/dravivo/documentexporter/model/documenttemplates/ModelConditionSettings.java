package com.dravivo.documentexporter.model.documenttemplates;

import com.dravivo.model.enumerations.ModelCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute a table row's visibility depends on (empty for none) and its conditions.
 */
public class ModelConditionSettings
{
	private String attribute = "";
	private List<ModelCondition> newConditions = new ArrayList<ModelCondition>();

	public String getAttribute() {
		return attribute;
	}

	public List<ModelCondition> getNewConditions() {
		return newConditions;
	}
}
