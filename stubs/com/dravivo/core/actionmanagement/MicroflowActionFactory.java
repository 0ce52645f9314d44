// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// what a component registers to run the microflow actions of its model classes.
package com.dravivo.core.actionmanagement;

public interface MicroflowActionFactory
{
	MicroflowAction create(Object actionModel);
}
