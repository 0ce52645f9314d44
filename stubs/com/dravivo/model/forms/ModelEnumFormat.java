// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// how a widget shows an enum value.
package com.dravivo.model.forms;

public enum ModelEnumFormat
{
	TEXT,
	IMAGE
}
