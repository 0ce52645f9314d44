/*
 * Renders a data view widget as an FO block that wraps its content widget, which is rendered
 * against the one object the data cache finds for the context object id.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataView;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import org.w3c.dom.Element;

/**
 * Dataview represents a DataView Widget.
 * 
 */
public class Dataview extends WidgetRepresentator
{
	private final ModelDataView dataview;
	private final Long contextObjectId;

	public Dataview(LocalComponent component, FOBasedDocument document, ModelWidget widget, Long contextObjectId)
	{
		super(component, document);
		this.dataview = (ModelDataView) widget;
		this.contextObjectId = contextObjectId;
	}

	/**
	 * Renders the data view contents inside a block.
	 * @return the block, or null when the data view has no contents
	 * @throws CoreException
	 */
	@Override
	public Element generateFO() throws CoreException
	{
		Element block = null;
		if (dataview.getContents().getWidget() != null)
		{
			block = foBasedDocument.getXmlDocument().createElement("fo:block");
			IDravivoObject obj = this.getDocumentTemplateRepresentator().getDocumentDataCache()
					.getDataviewObject(this.contextObjectId, this.dataview);
			// With no object found, the content widget is rendered with a null context id; a null
			// child leaves the block empty rather than making the result null.
			Element childElement = this.getDocumentTemplateRepresentator().render(
					this.dataview.getContents().getWidget(), obj == null ? null : Long.valueOf(obj.getId().toLong()));
			if (childElement != null)
				block.appendChild(childElement);
		}

		return block;
	}
}
