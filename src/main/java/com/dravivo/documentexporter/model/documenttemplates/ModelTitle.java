package com.dravivo.documentexporter.model.documenttemplates;

import com.dravivo.model.texts.ModelText;

/**
 * The title of a template.
 */
public class ModelTitle extends ModelWidget
{
	private ModelText caption;

	public ModelText getCaption() {
		return caption;
	}
}
