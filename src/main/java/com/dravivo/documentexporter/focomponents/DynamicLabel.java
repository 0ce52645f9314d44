/*
 * Renders a label bound to an attribute of a data object as a styled fo:block. The object is
 * fetched from the shared data cache by context object id, and the member is read by the attribute
 * name of the label's path. An enum shown in image format becomes an image. Any other value
 * becomes formatted text, placed either as plain text with line-feed handling or, when XHTML
 * rendering is on, transformed to FO with a stylesheet and imported into the output document. The
 * compiled stylesheet is held in a static field shared by all instances.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.documents.XHTMLDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicLabel;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.logging.ILogNode;
import com.dravivo.model.forms.ModelEnumFormat;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DynamicLabel extends WidgetRepresentator
{
	private final ModelDynamicLabel textContainer;
	private final ModelEnumFormat enumFormat;
	private final String style;
	private final Long contextObjectId;

	public DynamicLabel(LocalComponent component, FOBasedDocument document, ModelWidget widget, Long contextObjectId)
	{
		super(component, document);
		textContainer = (ModelDynamicLabel)widget;
		// The enum format and style string are read once here, and the format later decides
		// between the image path and the text path.
		enumFormat = textContainer.getFormattingInfo().getEnumFormat();
		style = textContainer.getStyle().getStyleAsString();
		this.contextObjectId = contextObjectId;
	}

	@Override
	public Element generateFO() throws CoreException
	{
		Element block = xmlDocument.createElement("fo:block");
		addCSSStyleToFOElement(block, rewriteCSSAttribute(style, textContainer.getName()), textContainer.getName());
		IDravivoObject data = getDocumentTemplateRepresentator().getDocumentDataCache().getDynamicLabelObject(contextObjectId, textContainer);
		AttributePath attrPath = new AttributePath(textContainer.getAttributePath());

		// When the data cache returns no object, the block is still returned, styled but empty.
		if (data != null)
		{
			IDravivoObjectMember member = data.getMember(context, attrPath.getAttributeName());
			// The image path is taken only when the member is an enum and the label's format is
			// IMAGE; every other member, including an enum with another format, is formatted as
			// text.
			if (member instanceof DravivoEnum && enumFormat == ModelEnumFormat.IMAGE)
			{
				Element image = getEnumImage(member, data.getType());
				if (image != null)
					block.appendChild(image);
			}
			else
			{
				String content = getFormattedTextContent(member, textContainer.getFormattingInfo());

				// In XHTML mode the block properties and line-feed treatment are not applied, and
				// any layout comes from the transformed markup instead.
				if (textContainer.getRenderHTML()) {
					Node custom = parseHtml(content);
					if (custom != null)
						block.appendChild(custom);
				}
				else
				{
					setBlockProperties(block);
					setLineFeedTreatment(block);					
					block.setTextContent(content);
				}
			}
		}
		return block;
	}

	
	/**
	 * Null content returns null, so nothing is appended. The content is wrapped in one XHTML div
	 * under a DOCTYPE that names the DTD file in the runtime lib directory, which turns a fragment
	 * with several top-level nodes into one document the transform can read.
	 */
	private Node parseHtml(String xhtmlContent) {
		if (null == xhtmlContent) 
				return null;

		final ILogNode logger = DocumentGenerator.getInstance().getLogManager().getLogNode(DocumentGenerator.DOCUMENT_EXPORTER);
		if (logger.isTraceEnabled()) {
			logger.trace("Adding custom content:\n" + xhtmlContent);
		}
		File runtimeLibDirectory = new File(DocumentGenerator.getInstance().getRuntime().getConfiguration().getRuntimePath(), "lib");
		
		String docType = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"" + runtimeLibDirectory.getAbsolutePath() +  "/xhtml1-transitional.dtd\">";
		String xhtmlDocument = docType + "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + xhtmlContent + "</div>";
		
		try {
			Document xmlDocument;
			
			// The first call compiles the stylesheet from the runtime lib directory, and later
			// calls from any instance reuse it.
			if (templates == null) {
				// cache initialized templates in a static field so we don't need to initialize them each time
				templates = AccessController.doPrivileged(XHTMLDocument.initializeAndGetTemplates("inlinexhtml2fo.xsl", runtimeLibDirectory));
			}
			
			ByteArrayOutputStream targetStream = new ByteArrayOutputStream();
			// The transform writes the FO result into the byte buffer, which is then parsed into a
			// separate DOM below.
			AccessController.doPrivileged(transform(xhtmlDocument, targetStream));

			DocumentBuilderFactory dbf = new DocumentBuilderFactoryImpl();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			xmlDocument = builder.parse(new ByteArrayInputStream(targetStream.toByteArray()));
			targetStream.close();

			
			// A node from another Document can't be appended directly, so the first top-level node
			// of the transformed result is deep-imported into the output document.
			Node importNode = xmlDocument.getChildNodes().item(0);
			return this.xmlDocument.importNode(importNode, true);
		} catch (ParserConfigurationException pce) {
			throw new DravivoRuntimeException("Error processing XHTML", pce);
		} catch (SAXException saxe) {
			// A SAXException here means the markup was not well-formed or did not parse, so the
			// message names the label to help find it.
			throw new DravivoRuntimeException("Error processing XHTML in dynamic label '" + textContainer.getName() + "' that has 'Render XHTML' set to true. Is the XHTML valid?", saxe);
		} catch (IOException ioe) {
			throw new DravivoRuntimeException("Error processing XHTML", ioe);
		}
	}
	
	/**
	 * A compiled Templates object can be shared, and each transform below creates its own
	 * Transformer from it.
	 */
	private static Templates templates;

	/**
	 * The returned action does nothing until it is run, and it reads the static templates field,
	 * so parseHtml initializes that field before running it. TransformerException is wrapped in an
	 * unchecked exception because run cannot throw checked exceptions.
	 */
	private static PrivilegedAction<?> transform(final String content, final ByteArrayOutputStream targetStream) {
		return new PrivilegedAction<Object>()
		{
			public Object run() {
				try	{
					Transformer transformer = templates.newTransformer();
					
					InputSource inputSource = new InputSource();
					
					inputSource.setEncoding("UTF-8");
					inputSource.setByteStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));

					transformer.transform(new StreamSource(inputSource.getByteStream()), new StreamResult(targetStream));
				} catch (TransformerException te) {
					throw new DravivoRuntimeException("Error processing XHTML", te);
				}
				return null;
			}
		};
	}
}
