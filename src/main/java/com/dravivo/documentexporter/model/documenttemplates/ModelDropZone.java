package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A place of a template that holds one widget.
 */
public class ModelDropZone
{
	private ModelWidget widget;

	public ModelWidget getWidget() {
		return widget;
	}
}
