package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A widget of a document template, as read from the app model.
 */
public abstract class ModelWidget
{
	private String name;
	private ModelStyle style = new ModelStyle();

	public String getName() {
		return name;
	}

	public ModelStyle getStyle() {
		return style;
	}
}
