package com.dravivo.documentexporter.documents;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.xmlmind.fo.converter.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * XFCDocument DOC, DOCX, RTF and ODT document representation, converted from the XSL-FO by the
 * XMLmind XSL-FO Converter.
 */
public class XFCDocument extends FOBasedDocument
{
    public XFCDocument(DocumentGenerator.DocType docType)
    {
        super(docType);
    }

    @Override
    protected InputStream generateInputStream(Document xmlDocument)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // The output format is named like the doc type, e.g. DOCX gives "docx".
            new Converter(getDocType().toString().toLowerCase()).convert(documentToXMLInputStream(xmlDocument), out);
        }
        catch (Exception e)
        {
            throw new DravivoRuntimeException(e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
