// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// one value of an enumeration.
package com.dravivo.systemwideinterfaces.core.meta;

public interface IMetaEnumValue
{
	/** The key of the caption's translations. */
	String getI18NCaptionKey();

	/** The name of the value's image in the model, or null. */
	String getImage();
}
