// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// one action of a microflow, made by a factory from its model.
package com.dravivo.core.actionmanagement;

import com.dravivo.core.CoreException;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.Map;

public interface MicroflowAction
{
	/** Runs the action on the microflow's variables and returns its result. */
	Object execute(IContext context, Map<String, Object> variables) throws CoreException;
}
