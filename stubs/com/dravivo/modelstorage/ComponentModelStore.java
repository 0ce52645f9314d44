// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the model resources of a component.
package com.dravivo.modelstorage;

import com.dravivo.model.images.ModelImage;

import java.util.Map;

public class ComponentModelStore
{
	private final Map<String, ModelImage> images;

	public ComponentModelStore(Map<String, ModelImage> images) {
		this.images = images;
	}

	/** The images of the app model by qualified name. */
	public Map<String, ModelImage> getImages() {
		return images;
	}
}
