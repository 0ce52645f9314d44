// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an object of the app's data.
package com.dravivo.systemwideinterfaces.core;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

public interface IDravivoObject
{
	IDravivoIdentifier getId();

	String getType();

	IMetaObject getMetaObject();

	IDravivoObjectMember<?> getMember(IContext context, String memberName);

	Object getValue(IContext context, String memberName);
}
