package com.dravivo.documentexporter.model.documenttemplates;

/**
 * The footer of a template: its widget and the space below it, in inches.
 */
public class ModelFooter extends ModelDropZone
{
	private double bottomMargin;

	public double getBottomMargin() {
		return bottomMargin;
	}
}
