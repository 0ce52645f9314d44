// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// its settings: -Ddravivo.runtime.path (the folder holding lib/, default "runtime")
// and -Ddravivo.resources.path (default the app folder's "resources").
package com.dravivo.core.component;

import java.io.File;

public class Configuration
{
	private final File runtimePath;
	private final File resourcesPath;

	Configuration(File appFolder) {
		runtimePath = new File(System.getProperty("dravivo.runtime.path", "runtime"));
		resourcesPath = new File(System.getProperty("dravivo.resources.path", new File(appFolder, "resources").getPath()));
	}

	public File getRuntimePath() {
		return runtimePath;
	}

	public File getResourcesPath() {
		return resourcesPath;
	}
}
