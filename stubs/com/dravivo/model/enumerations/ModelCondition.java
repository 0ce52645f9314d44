// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// one condition of a conditional widget: shown or hidden for one attribute value.
package com.dravivo.model.enumerations;

public class ModelCondition
{
	private String attributeValue;
	private boolean editableVisible;

	public String getAttributeValue() {
		return attributeValue;
	}

	public boolean getEditableVisible() {
		return editableVisible;
	}
}
