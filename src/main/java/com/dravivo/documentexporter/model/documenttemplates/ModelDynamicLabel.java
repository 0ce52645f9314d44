package com.dravivo.documentexporter.model.documenttemplates;

import com.dravivo.model.forms.ModelFormattingInfo;

/**
 * A label showing an attribute of the context object, or of an object over its path.
 */
public class ModelDynamicLabel extends ModelWidget
{
	private String attributePath;
	private ModelFormattingInfo formattingInfo = new ModelFormattingInfo();
	private boolean renderHTML;

	public String getAttributePath() {
		return attributePath;
	}

	public ModelFormattingInfo getFormattingInfo() {
		return formattingInfo;
	}

	public boolean getRenderHTML() {
		return renderHTML;
	}
}
