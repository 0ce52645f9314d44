// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an association of the domain model.
package com.dravivo.systemwideinterfaces.core.meta;

public interface IMetaAssociation
{
}
