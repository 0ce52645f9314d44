// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the id of an object.
package com.dravivo.systemwideinterfaces.core;

public interface IDravivoIdentifier
{
	long toLong();

	String getObjectType();
}
