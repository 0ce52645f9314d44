// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a reference association, as seen from the object that owns it.
package com.dravivo.core.objectmanagement.member;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

public class DravivoObjectReference extends DravivoObjectMember<IDravivoIdentifier>
{
	public DravivoObjectReference(String name, IDravivoIdentifier value) {
		super(name, value);
	}
}
