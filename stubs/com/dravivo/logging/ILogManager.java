// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// hands out log nodes by name.
package com.dravivo.logging;

public interface ILogManager
{
	ILogNode getLogNode(String name);
}
