// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a microflow written in Java and registered by name, e.g. a data source.
package com.dravivo.core.actionmanagement;

import com.dravivo.core.CoreException;
import com.dravivo.systemwideinterfaces.core.IContext;

public interface JavaMicroflow
{
	Object execute(IContext context, Object... parameters) throws CoreException;
}
