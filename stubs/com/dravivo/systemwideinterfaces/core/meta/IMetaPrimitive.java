// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an attribute of an entity.
package com.dravivo.systemwideinterfaces.core.meta;

public interface IMetaPrimitive
{
	/** The enumeration of an enum attribute, else null. */
	IMetaEnumeration getEnumeration();
}
