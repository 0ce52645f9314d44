// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a language of the app, as read from the model.
package com.dravivo.core.component;

import com.dravivo.systemwideinterfaces.core.ILanguage;

public class Language implements ILanguage
{
	private String code;
	private boolean rightToLeft;

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public boolean isRightToLeft() {
		return rightToLeft;
	}
}
