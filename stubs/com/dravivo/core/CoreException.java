// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the checked exception of the core.
package com.dravivo.core;

public class CoreException extends Exception
{
	public CoreException(String message) {
		super(message);
	}
}
