// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an image of the app model.
package com.dravivo.model.images;

public class ModelImage
{
	private final String format;
	private final byte[] image;

	public ModelImage(String format, byte[] image) {
		this.format = format;
		this.image = image;
	}

	/** The file extension, e.g. png or jpg. */
	public String getFormat() {
		return format;
	}

	public byte[] getImage() {
		return image;
	}
}
