// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a microflow of the app model: its parameters and its actions, run in order.
package com.dravivo.model.microflows;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ModelMicroflow
{
	private String qualifiedName;
	private List<String> parameters = new ArrayList<String>();
	private List<JsonObject> actions = new ArrayList<JsonObject>();

	public String getQualifiedName() {
		return qualifiedName;
	}

	public List<String> getParameters() {
		return parameters;
	}

	/** Each action as written in the model; the runtime makes it through its registered class. */
	public List<JsonObject> getActions() {
		return actions;
	}
}
