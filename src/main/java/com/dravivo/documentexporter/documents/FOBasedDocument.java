package com.dravivo.documentexporter.documents;

import com.dravivo.core.CoreException;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.documentexporter.focomponents.DocumentTemplateRepresentator;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * FOBasedDocument is the base class for all XSL Formatting Object based document representation.
 * 
 */
public abstract class FOBasedDocument
{
    /**
     * Document generation type: either XHTML or PDF.
     */
    private final DocumentGenerator.DocType docType;

    /**
     * Contains the info on the document template and data which this document represents.
     */
    private DocumentTemplateRepresentator documentTemplateRepresentator;

    /**
     * The XSL-FO document being built.
     */
    private Document xmlDocument = null;

    /**
     * Document builder for creating the internal XML representation.
     */
    private DocumentBuilder docBuilder;

    /**
     * Transformer used to process the generated XSL-FO.
     */
    protected Transformer transformer;

    /**
     * The XSLT transformer factory instance.
     */
    private final TransformerFactory factory;

    /**
     * Fails fast with a DravivoRuntimeException if the Xerces builder or the Xalan transformer
     * cannot be created. A constructed instance therefore always has an empty document and a
     * transformer.
     */
    protected FOBasedDocument(DocumentGenerator.DocType docType)
    {
        try
        {
            docBuilder = new DocumentBuilderFactoryImpl().newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new DravivoRuntimeException(e);
        }
        factory = new TransformerFactoryImpl(); // Xalan TransformerFactory implementation
        this.docType = docType;
        xmlDocument = docBuilder.newDocument();
        try
        {
            // This transformer is created without a stylesheet, so it is an identity transform
            // that copies its input unchanged.
            transformer = factory.newTransformer();
        }
        catch (TransformerConfigurationException e)
        {
            throw new DravivoRuntimeException(e);
        }
    }

    public DocumentGenerator.DocType getDocType()
    {
        return docType;
    }

    public DocumentTemplateRepresentator getDocumentTemplateRepresentator()
    {
        return documentTemplateRepresentator;
    }

    public Document getXmlDocument()
    {
        return xmlDocument;
    }

    protected abstract InputStream generateInputStream(Document xmlDocument);

    /**
     * A DOM Document accepts only one root element, so each instance can be exported once and a
     * second call fails when appending. The representator is stored first because subclasses read
     * it in generateInputStream, for example for the page size.
     */
    public final InputStream exportToInputStream(DocumentTemplateRepresentator representator) throws CoreException
    {
        this.documentTemplateRepresentator = representator;

        xmlDocument.appendChild(representator.generate());

        return generateInputStream(xmlDocument);
    }

    protected InputStream documentToXMLInputStream(Document doc)
    {
        // Serialize the document to a string so it can be traced when enabled.

        DOMImplementationLS impl = (DOMImplementationLS) doc.getImplementation().getFeature("LS", "3.0");
        LSSerializer writer = impl.createLSSerializer();
        LSOutput output = impl.createLSOutput();
        // The declared encoding must match the charset used below to turn the string into bytes.
        output.setEncoding("UTF-8");

        StringWriter stringWriter = new StringWriter();
        output.setCharacterStream(stringWriter);

        writer.write(doc, output);
        String fo = stringWriter.toString();

        ILogNode logger = DocumentGenerator.getInstance().getLogManager()
                .getLogNode(DocumentGenerator.DOCUMENT_EXPORTER);

        // The check avoids building the concatenated string, which holds the whole FO document,
        // when tracing is off.
        if (logger.isTraceEnabled())
            logger.trace("Generated XSL-FO file:\n" + fo);

        try
        {
            // Every Java platform supports UTF-8, so the catch only satisfies the checked
            // exception.
            return new ByteArrayInputStream(fo.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new DravivoRuntimeException(e);
        }
    }
}
