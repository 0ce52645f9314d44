/*
 * Turns a page break widget into an empty FO block that pushes everything after it onto a new
 * page, with the same element for every document type.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelPageBreak;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;

import org.w3c.dom.Element;

public class PageBreak extends WidgetRepresentator {

    final private ModelPageBreak pageBreak;

    /**
     * Creates the page break.
     *
     */
    public PageBreak(LocalComponent component, FOBasedDocument fOBasedDocument, ModelWidget widget) {
        super(component, fOBasedDocument);
        // The cast throws ClassCastException for any other widget type, and the field is never
        // read afterwards.
        pageBreak = (ModelPageBreak) widget;
    }

    @Override
    public Element generateFO() {
        //PDF and HTML representation is the same for page-break
        Element FOblock = xmlDocument.createElement("fo:block");
        // An empty block is enough here because break-after needs no content to take effect.
        FOblock.setAttribute("break-after", "page"); //Cause a page break
        return FOblock;
    }

}
