// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// one attribute or association of an object.
package com.dravivo.systemwideinterfaces.core;

public interface IDravivoObjectMember<T>
{
	String getName();

	T getValue(IContext context);

	boolean hasReadAccess(IContext context);
}
