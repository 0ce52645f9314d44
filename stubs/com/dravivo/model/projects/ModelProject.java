// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the loaded app model.
package com.dravivo.model.projects;

import java.util.List;

public class ModelProject
{
	private final List<ModelModule> modules;

	public ModelProject(List<ModelModule> modules) {
		this.modules = modules;
	}

	public List<ModelModule> getModules() {
		return modules;
	}
}
