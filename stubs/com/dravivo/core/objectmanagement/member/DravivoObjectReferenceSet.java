// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a reference-set association, as seen from the object that owns it.
package com.dravivo.core.objectmanagement.member;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import java.util.List;

public class DravivoObjectReferenceSet extends DravivoObjectMember<List<IDravivoIdentifier>>
{
	public DravivoObjectReferenceSet(String name, List<IDravivoIdentifier> value) {
		super(name, value);
	}
}
