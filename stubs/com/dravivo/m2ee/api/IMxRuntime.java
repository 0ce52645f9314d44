// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the runtime as other components are handed it.
package com.dravivo.m2ee.api;

public interface IMxRuntime
{
}
