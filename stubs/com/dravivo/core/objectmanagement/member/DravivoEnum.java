// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an enum attribute; its value is the key of an enumeration value.
package com.dravivo.core.objectmanagement.member;

import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration;

public class DravivoEnum extends DravivoObjectMember<String>
{
	private final IMetaEnumeration enumeration;

	public DravivoEnum(String name, String value, IMetaEnumeration enumeration) {
		super(name, value);
		this.enumeration = enumeration;
	}

	public IMetaEnumeration getEnumeration() {
		return enumeration;
	}
}
