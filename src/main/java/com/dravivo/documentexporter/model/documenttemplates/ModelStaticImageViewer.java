package com.dravivo.documentexporter.model.documenttemplates;

/**
 * An image of the app model; sizes in pixels, 0 for the image's own.
 */
public class ModelStaticImageViewer extends ModelWidget
{
	private String imageId;
	private int width;
	private int height;

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
