/*
 * Renders a title widget as one FO block holding the title's caption, translated through the
 * template representator's language-dependent content. The widget's style string goes through
 * rewriteCSSAttribute, which lowercases it, validates it and normalizes font names for PDF, and
 * then through addCSSStyleToFOElement, which turns each rule into an attribute on the block.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelTitle;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;

import org.w3c.dom.Element;

/**
 * Creates the form title of the {@link ModelTitle}
 */
public class FormTitle extends WidgetRepresentator {

    private final ModelTitle title;

    public FormTitle(LocalComponent component, FOBasedDocument fOBasedDocument, ModelWidget widget) {
        super(component, fOBasedDocument);
        // The cast throws ClassCastException for any widget that is not a ModelTitle.
        title = (ModelTitle) widget;
    }

    @Override
    public Element generateFO() {
        String caption = getCaption();
        Element block = xmlDocument.createElement("fo:block");
        //Set the style of the title
        addCSSStyleToFOElement(block, rewriteCSSAttribute(title.getStyle().getStyleAsString(), title.getName()), title.getName());

        // setTextContent adds the caption as a single text node, so any markup characters in it
        // are escaped rather than parsed.
        block.setTextContent(caption);
        return block;
    }

    /**
     * Retrieves the caption of the text element
     * @return String
     */
    public String getCaption() {
        return getDocumentTemplateRepresentator().getLanguageDependentContent(title.getCaption());
    }
}
