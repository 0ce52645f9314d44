// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the unchecked exception of the runtime.
package com.dravivo.systemwideinterfaces;

public class DravivoRuntimeException extends RuntimeException
{
	public DravivoRuntimeException(String message) {
		super(message);
	}

	public DravivoRuntimeException(Throwable cause) {
		super(cause);
	}

	public DravivoRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
