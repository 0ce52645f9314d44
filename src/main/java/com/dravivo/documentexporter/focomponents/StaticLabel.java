/*
 * Renders a static label widget as a styled FO block. Windows line endings in the translated
 * caption are first reduced to \n. In an HTML document, or when the caption has no page tokens, it
 * is set as plain text. Otherwise setLineElements breaks it into text nodes mixed with
 * fo:page-number and fo:page-number-citation elements.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelStaticLabel;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Creates the StaticLabel of the {@link ModelStaticLabel}
 */
public class StaticLabel extends WidgetRepresentator {

    private final ModelStaticLabel label;
    /**
     * These are literal markers: both indexOf and the whole-separator splits match them as plain
     * strings, not as regular expressions.
     */
    private static final String PAGE_NUMBER_TOKEN = "[%pageNumber%]";
    private static final String TOTAL_PAGE_COUNT_TOKEN = "[%totalPageCount%]";

    public StaticLabel(LocalComponent component, FOBasedDocument document, ModelWidget widget) {
        super(component, document);
        label = (ModelStaticLabel) widget;
    }

    @Override
    public Element generateFO() {
        final Element block = this.xmlDocument.createElement("fo:block");
        setBlockProperties(block);
        setLineFeedTreatment(block);
        //Set the style of the text
        addCSSStyleToFOElement(block, rewriteCSSAttribute(label.getStyle().getStyleAsString(), label.getName()), label.getName());



        final String text = getDocumentTemplateRepresentator().getLanguageDependentContent(label.getCaption()).replace("\r\n", "\n");
        if (text.indexOf(PAGE_NUMBER_TOKEN) > -1 || text.indexOf(TOTAL_PAGE_COUNT_TOKEN) > -1) {
            // HTML output keeps the tokens as literal text.
            if (getDocumentTemplateRepresentator().foBasedDocument.getDocType() == DocumentGenerator.DocType.HTML) {
                block.setTextContent(text);
            } else {
                setLineElements(block, text);
            }
        } else {
            block.setTextContent(text);
        }

        return block;
    }

    /**
     * Splits on the page-number token and then on the total-count token, adding a token after each
     * piece and removing the last one. Example: "Page [%pageNumber%] of [%totalPageCount%]" gives
     * "Page ", page-number, " of ", total-count, "". The trailing "" becomes an empty text node.
     */
    private void setLineElements(Element block, String text) {
        List<String> elements = new ArrayList<>();
        for (String line : StringUtils.splitByWholeSeparatorPreserveAllTokens(text, PAGE_NUMBER_TOKEN)) {
            for (String subline : StringUtils.splitByWholeSeparatorPreserveAllTokens(line, TOTAL_PAGE_COUNT_TOKEN)) {
                elements.add(subline);
                elements.add(TOTAL_PAGE_COUNT_TOKEN);
            }
            // An empty piece splits into no tokens at all, so nothing was added for it. Removing
            // the last element anyway would delete a real token, which this length check prevents.
            if (StringUtils.splitByWholeSeparatorPreserveAllTokens(line, TOTAL_PAGE_COUNT_TOKEN).length > 0) {
                elements.remove(elements.size() - 1);
            }
            elements.add(PAGE_NUMBER_TOKEN);
        }
        if (StringUtils.splitByWholeSeparatorPreserveAllTokens(text, PAGE_NUMBER_TOKEN).length > 0) {
            elements.remove(elements.size() - 1);
        }
        for (String element : elements) {
            if (element.equals(PAGE_NUMBER_TOKEN)) {
                block.appendChild(foBasedDocument.getXmlDocument().createElement("fo:page-number"));
            } else if (element.equals(TOTAL_PAGE_COUNT_TOKEN)) {
                Element terminator = foBasedDocument.getXmlDocument().createElement("fo:page-number-citation");
                // fo:page-number-citation prints the page on which the object with the given id
                // falls. The total is therefore only right when an object with id "terminator" is
                // placed on the last page.
                terminator.setAttribute("ref-id", "terminator");
                block.appendChild(terminator);
            } else {
                block.appendChild(this.xmlDocument.createTextNode(element));
            }
        }
    }
}
