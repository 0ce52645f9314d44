package com.dravivo.documentexporter.model.documenttemplates;

/**
 * An image object of the data, over an entity path from the context object; sizes in pixels, 0 for the image's own.
 */
public class ModelDynamicImageViewer extends ModelWidget
{
	private String entityPath = "";
	private String defaultImageName;
	private boolean useThumbnail;
	private int width;
	private int height;

	public String getEntityPath() {
		return entityPath;
	}

	public String getDefaultImageName() {
		return defaultImageName;
	}

	public boolean getUseThumbnail() {
		return useThumbnail;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
