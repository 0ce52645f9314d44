// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// one step of an entity path: an association and the entity it leads to.
package com.dravivo.util.paths;

public class MetaObjectPathStep
{
	private final String associationName;
	private final String metaObjectName;

	public MetaObjectPathStep(String associationName, String metaObjectName) {
		this.associationName = associationName;
		this.metaObjectName = metaObjectName;
	}

	public String getAssociationName() {
		return associationName;
	}

	public String getMetaObjectName() {
		return metaObjectName;
	}
}
