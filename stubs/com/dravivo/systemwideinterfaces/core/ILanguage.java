// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a language of the app.
package com.dravivo.systemwideinterfaces.core;

public interface ILanguage
{
	String getCode();

	boolean isRightToLeft();
}
