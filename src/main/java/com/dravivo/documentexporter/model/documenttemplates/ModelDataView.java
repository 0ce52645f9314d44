package com.dravivo.documentexporter.model.documenttemplates;

/**
 * A data view: shows its contents for one object, from an input argument, a microflow or an entity path.
 */
public class ModelDataView extends ModelWidget
{
	private ModelDropZone contents = new ModelDropZone();
	private String microflow = "";
	private String entityPath = "";

	public ModelDropZone getContents() {
		return contents;
	}

	public String getMicroflow() {
		return microflow;
	}

	public String getEntityPath() {
		return entityPath;
	}
}
