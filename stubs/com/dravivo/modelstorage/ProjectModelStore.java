// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the app model as the runtime holds it.
package com.dravivo.modelstorage;

import com.dravivo.model.projects.ModelProject;

import java.util.Map;

public class ProjectModelStore
{
	private final ModelProject project;
	private final Map<String, String> systemTextKeyMapping;

	public ProjectModelStore(ModelProject project, Map<String, String> systemTextKeyMapping) {
		this.project = project;
		this.systemTextKeyMapping = systemTextKeyMapping;
	}

	public ModelProject getProject() {
		return project;
	}

	/** System text key (e.g. "true") to the id of its translations. */
	public Map<String, String> getSystemTextKeyMapping() {
		return systemTextKeyMapping;
	}
}
