/*
 * Turns a built XSL-FO document into XHTML by running it through the fo2html.xsl stylesheet. The
 * stylesheet is compiled once into shared Templates when the class loads, and each instance takes
 * its own Transformer from them. generateInputStream serializes the DOM through the base class and
 * transforms it into an in-memory byte stream.
 */
package com.dravivo.documentexporter.documents;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.w3c.dom.Document;

/**
 * XHTMLDocument XHTML document representation.
 * 
 */
public class XHTMLDocument extends FOBasedDocument
{
    /**
     * Hides the base class field of the same name, so transformer in this class means the
     * stylesheet transformer rather than the identity transformer the base constructor creates.
     */
    protected Transformer transformer;

    private static Templates templates;

    static
    {
        // A missing or invalid stylesheet throws here, which makes class initialization fail and
        // leaves the class unusable.
        templates = AccessController.doPrivileged(initializeAndGetTemplates("fo2html.xsl", new File(DocumentGenerator
                .getInstance().getRuntime().getConfiguration().getRuntimePath(), "lib")));
    }

    public XHTMLDocument()
    {
        super(DocumentGenerator.DocType.HTML);
        try
        {
            // Templates can be shared, but a Transformer must not be used by two threads at once,
            // so each instance gets its own.
            transformer = templates.newTransformer();
        }
        catch (TransformerConfigurationException e)
        {
            throw new DravivoRuntimeException(e);
        }
    }

    @Override
    protected InputStream generateInputStream(Document document)
    {
        InputStream xmlInputStream = documentToXMLInputStream(document);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Perform the XSL transformation ("render to HTML").
        try
        {
            this.transformer.transform(new StreamSource(xmlInputStream), new StreamResult(out));
            xmlInputStream.close();
            out.close();
        }
        catch (Exception e)
        {
            // Any failure, including one from closing the streams, is rethrown unchecked.
            throw new DravivoRuntimeException(e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static PrivilegedAction<Templates> initializeAndGetTemplates(final String xsltFileName, final File libPath)
    {
        return new PrivilegedAction<Templates>()
        {
            @Override
            public Templates run()
            {
                try
                {
                    final File xslt = new File(libPath, xsltFileName);
                    if (!xslt.exists())
                    {
                        throw new DravivoRuntimeException("XSLT file '" + xsltFileName + "' not found.");
                    }

                    return new TransformerFactoryImpl().newTemplates(new StreamSource(xslt));
                }
                catch (TransformerConfigurationException e)
                {
                    throw new DravivoRuntimeException(e);
                }
            }
        };
    }
}
