// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// how a widget formats the value it shows.
package com.dravivo.model.forms;

public class ModelFormattingInfo
{
	private ModelEnumFormat enumFormat = ModelEnumFormat.TEXT;
	private int decimalPrecision = 2;

	public ModelEnumFormat getEnumFormat() {
		return enumFormat;
	}

	/** The number of decimals a Decimal value is shown with. */
	public int getDecimalPrecision() {
		return decimalPrecision;
	}
}
