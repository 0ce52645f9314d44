// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// helpers on path strings.
package com.dravivo.util.paths;

public class Paths
{
	public static String getAttributeName(String attributePath) {
		return new AttributePath(attributePath).getAttributeName();
	}
}
