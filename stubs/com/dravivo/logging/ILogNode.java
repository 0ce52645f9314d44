// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a named log node.
package com.dravivo.logging;

public interface ILogNode
{
	boolean isTraceEnabled();

	void trace(String message);

	void debug(String message);

	void warn(String message);
}
