package com.dravivo.documentexporter.model.documenttemplates;

/**
 * The custom CSS of a widget or template, e.g. "color:red;font-size:12pt".
 */
public class ModelStyle
{
	private String css = "";

	public String getStyleAsString() {
		return css;
	}
}
