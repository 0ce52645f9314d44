package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelLineBreak;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;

import org.w3c.dom.Element;

public class LineBreak extends WidgetRepresentator {

    final private ModelLineBreak lineBreak;

    /**
     * Creates a linebreak.
     *
     */
    public LineBreak(LocalComponent component, FOBasedDocument fOBasedDocument, ModelWidget widget) {
        super(component, fOBasedDocument);
        lineBreak = (ModelLineBreak) widget;
    }

    /**
     * Produces a block holding only a newline. XSL-FO by default treats a linefeed as a space, so
     * without preserve the block would not keep a full line's height.
     */
    @Override
    public Element generateFO() {
        //Create a block
        Element FOblock = xmlDocument.createElement("fo:block");

        //Generate a text so that PDF will generate the right height
        FOblock.appendChild(xmlDocument.createTextNode("\n"));

        //Keep the newline instead of collapsing it
        FOblock.setAttribute("linefeed-treatment", "preserve");

        return FOblock;
    }
}
