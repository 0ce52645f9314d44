/*
 * Renders a static image widget as an FO external graphic. The widget's height and width go
 * through setImageSize, and the image is looked up by its id in the representator's image
 * collection. Its bytes and format are then passed to getImageSource, whose result becomes the
 * graphic's src attribute.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelStaticImageViewer;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.model.images.ModelImage;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Element;

public class StaticImage extends WidgetRepresentator {

    final private ModelStaticImageViewer documentMxStaticImageViewer;

    public StaticImage(LocalComponent component, FOBasedDocument fOBasedDocument, ModelWidget widget) {
        super(component, fOBasedDocument);
        documentMxStaticImageViewer = (ModelStaticImageViewer) widget;
    }

    @Override
    Element generateFO() {
        Element FOexternalgraphic = xmlDocument.createElement("fo:external-graphic");
        setImageSize(FOexternalgraphic, documentMxStaticImageViewer.getHeight(), documentMxStaticImageViewer.getWidth());

        ModelImage image = getDocumentTemplateRepresentator().getImages().get(documentMxStaticImageViewer.getImageId());
        // FO recognizes jpeg instead of jpg
        String imageFormat = image.getFormat();
        // The format is lowercased before the comparison, so both "JPG" and "jpg" become "jpeg".
        // Any other format, and a null one, passes through unchanged.
        if (imageFormat != null && imageFormat.toLowerCase().equals("jpg")){
            imageFormat = "jpeg";
        }

        FOexternalgraphic.setAttribute("src", getImageSource(new ByteArrayInputStream(image.getImage()), imageFormat));
        return FOexternalgraphic;
    }

}
