// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an enumeration of the domain model.
package com.dravivo.systemwideinterfaces.core.meta;

import java.util.Map;

public interface IMetaEnumeration
{
	Map<String, IMetaEnumValue> getEnumValues();
}
