// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the component this plug-in runs in.
package com.dravivo.core.component;

import com.dravivo.modelstorage.ComponentModelStore;

public class LocalComponent
{
	private final MxRuntime runtime;

	LocalComponent(MxRuntime runtime) {
		this.runtime = runtime;
	}

	public ICore core() {
		return runtime.core;
	}

	public MxRuntime runtime() {
		return runtime;
	}

	public ComponentModelStore store() {
		return runtime.componentStore;
	}
}
