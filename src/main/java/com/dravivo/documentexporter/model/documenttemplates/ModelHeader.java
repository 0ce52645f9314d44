package com.dravivo.documentexporter.model.documenttemplates;

/**
 * The header of a template: its widget and the space above it, in inches.
 */
public class ModelHeader extends ModelDropZone
{
	private double topMargin;

	public double getTopMargin() {
		return topMargin;
	}
}
