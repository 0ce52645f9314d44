package com.dravivo.documentexporter.model.documenttemplates;

import com.dravivo.model.texts.ModelText;

/**
 * A label with a fixed, translated caption.
 */
public class ModelStaticLabel extends ModelWidget
{
	private ModelText caption;

	public ModelText getCaption() {
		return caption;
	}
}
