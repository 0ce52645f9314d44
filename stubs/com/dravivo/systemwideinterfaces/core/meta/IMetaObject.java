// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an entity of the domain model.
package com.dravivo.systemwideinterfaces.core.meta;

public interface IMetaObject
{
	boolean isPersistable();

	/** The association of that name that this entity (or one it specializes) owns, else null. */
	IMetaAssociation getMetaAssociationParent(String associationName);

	IMetaPrimitive getMetaPrimitive(String attributeName);
}
