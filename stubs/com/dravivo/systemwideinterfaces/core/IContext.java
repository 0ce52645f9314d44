// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the context that retrieves and actions run in.
package com.dravivo.systemwideinterfaces.core;

public interface IContext
{
}
