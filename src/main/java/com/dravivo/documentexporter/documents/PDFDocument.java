/*
 * Renders a built XSL-FO document to PDF bytes with Apache FOP. One FopFactory is configured in
 * the static initializer from an fop.xconf file and shared by all instances. generateInputStream
 * locks that factory and applies the template's resolution and page size. It then serializes the
 * DOM through the base class and pipes it through the inherited identity transformer into FOP's
 * SAX handler. Both the factory setup and the rendering run through AccessController.doPrivileged,
 * and checked rendering failures are rethrown unchecked, so callers get the PDF as an in-memory
 * stream or a runtime exception.
 */
package com.dravivo.documentexporter.documents;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.poi.util.IOUtils;
import org.apache.xmlgraphics.util.uri.DataURIResolver;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * PDFDocument PDF document representation.
 * 
 */
public class PDFDocument extends FOBasedDocument
{
    /**
     * Runs once per class load, before any instance can render, so fopFactory is ready for every
     * generateInputStream call; checked failures during setup are caught inside the action, so a
     * plain PrivilegedAction is enough.
     */
    static
    {
        AccessController.doPrivileged(initializeFopFactory());
    }
    
    /**
     * Declared without an initializer, so the value assigned by the static block above, which runs
     * earlier in textual order, is kept rather than reset.
     */
    private static FopFactory fopFactory;
    
    public PDFDocument()
    {
        super(DocumentGenerator.DocType.PDF);
    }

    @Override
    protected InputStream generateInputStream(Document xmlDocument)
    {
        // Resolution and page size are written to the static factory shared by all instances, so
        // the lock on that factory keeps them for this rendering. A height of 11.69 gives "11.69in".
        synchronized(fopFactory)
        {
            fopFactory.setSourceResolution(getDocumentTemplateRepresentator().getPPI());
            fopFactory.setPageHeight(getDocumentTemplateRepresentator().getHeightInInch() + "in");
            fopFactory.setPageWidth(getDocumentTemplateRepresentator().getWidthInInch() + "in");

            InputStream xmlInputStream = documentToXMLInputStream(xmlDocument);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The buffer wraps the byte array stream, so written PDF bytes reach out only when bos
            // is flushed or closed.
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try
            {
                AccessController.doPrivileged(generate(bos, xmlInputStream));
            }
            catch (PrivilegedActionException e)
            {
                // Checked failures from FOP or the transform arrive wrapped. The cause is
                // unwrapped so callers see the original failure, inside a DravivoRuntimeException
                // if it is checked.
                Throwable cause = e.getCause();
                if (cause != null)
                {
                    if (cause instanceof RuntimeException)
                        throw (RuntimeException) cause;

                    throw new DravivoRuntimeException(cause);
                }

                // A PrivilegedActionException without a cause is wrapped itself, so the failure is
                // still reported.
                throw new DravivoRuntimeException(e);
            }
            finally
            {
                // These closes also run after a failed rendering; closing a ByteArrayOutputStream
                // has no effect, so out still holds every byte flushed into it.
                IOUtils.closeQuietly(bos);
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(xmlInputStream);
            }
            // Built from bytes that are complete once the action has closed the buffer, and
            // returned while the factory lock is still held.
            return new ByteArrayInputStream(out.toByteArray());
        }
    }
    
    private PrivilegedExceptionAction<?> generate(final BufferedOutputStream out, final InputStream xmlInputStream)
    {
        return new PrivilegedExceptionAction<Object>()
        {
            @Override
            public Object run() throws FOPException, TransformerException, IOException
            {
                // A new Fop per rendering, writing PDF into the buffered stream passed to
                // generate.
                Fop fop = fopFactory.newFop("application/pdf", out);
                // The inherited transformer has no stylesheet, so it copies the serialized FO
                // unchanged into FOP's SAX handler, which builds the PDF from those events.
                SAXResult res = new SAXResult(fop.getDefaultHandler());
                transformer.transform(new StreamSource(xmlInputStream), res);
                // Closing here flushes the remaining buffered PDF bytes into the byte array before
                // the action returns.
                out.close();

                return null;
            }
        };
    }
    
    private static PrivilegedAction<?> initializeFopFactory()
    {
        return new PrivilegedAction<Object>()
        {
            @Override
            public Object run()
            {
                fopFactory = FopFactory.newInstance();
                fopFactory.getFOURIResolver().setCustomURIResolver(new DataURIResolver()); // resolve data: URIs

                // Strict validation makes FOP reject FO that breaks the XSL-FO rules instead of
                // tolerating it, so template errors surface as rendering failures.
                fopFactory.setStrictValidation(true);
                
                ILogNode fopNode = DocumentGenerator.getInstance().getLogManager().getLogNode(DocumentGenerator.DOCUMENT_EXPORTER);
                
                try
                {
                    /* 
                     * Load the FOP configuration from resources/fop.xconf when present, with the resources
                     * folder as font base URL. Otherwise use lib/fop.xconf from the runtime directory,
                     * with the lib folder as font base URL.
                     */
                    
                    File baseURL = DocumentGenerator.getInstance().getRuntime().getConfiguration().getResourcesPath();
                    File libFolder = new File(DocumentGenerator.getInstance().getRuntime().getConfiguration().getRuntimePath(), "lib");

                    File f = new File(baseURL, "fop.xconf");
                    if (f.exists())
                    {
                        // Use the configuration and fonts from the resources folder.
                        fopFactory.getFontManager().setFontBaseURL(baseURL.getAbsolutePath());
                        fopFactory.setUserConfig(f);
                    }
                    else
                    {
                        // Use the configuration and fonts from the lib folder.
                        fopFactory.getFontManager().setFontBaseURL(libFolder.getAbsolutePath());
                        // The lib configuration is used without an existence check; any
                        // SAXException or IOException it raises is handled by the catch blocks
                        // below.
                        fopFactory.setUserConfig(new File(libFolder, "fop.xconf"));
                    }
                }
                catch (SAXException e)
                {
                    // A configuration problem only logs a warning: the factory stays assigned and
                    // strictly validating, and rendering goes on without the custom settings.
                    fopNode.warn("Could not load FOP library config file: " + e.getMessage() + ". Custom settings won't be loaded.");
                }
                catch (IOException e)
                {
                    fopNode.warn("Could not load FOP library config file: " + e.getMessage() + ". Custom settings won't be loaded.");
                }
                return null;
            }
        };
    }
}
