// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a translatable text of the app model; its translations are kept by the core under its id.
package com.dravivo.model.texts;

public class ModelText
{
	private final String id;

	public ModelText(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
