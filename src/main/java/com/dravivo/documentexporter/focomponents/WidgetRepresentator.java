package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.model.forms.ModelFormattingInfo;
import com.dravivo.model.images.ModelImage;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of every widget representation: renders one widget of the template to an XSL-FO element, with
 * the helpers the widgets share for text blocks, formatted values and images.
 */
public abstract class WidgetRepresentator extends FOComponent
{
	protected final Document xmlDocument;
	protected final IContext context;
	protected final ICore core;

	public WidgetRepresentator(LocalComponent component, FOBasedDocument document)
	{
		super(document);
		this.xmlDocument = document.getXmlDocument();
		this.context = getDocumentTemplateRepresentator().context;
		this.core = component.core();
	}

	/**
	 * @return the FO element of the widget, or null when it renders nothing
	 */
	abstract Element generateFO() throws CoreException;

	/**
	 * The text settings every cell and label block shares: long text wraps within the block.
	 */
	protected void setBlockProperties(Element block)
	{
		block.setAttribute("wrap-option", "wrap");
	}

	/**
	 * Keeps the line breaks of the text.
	 */
	protected void setLineFeedTreatment(Element block)
	{
		block.setAttribute("linefeed-treatment", "preserve");
	}

	/**
	 * The member's value as text in the document's language: an enum value by its caption, a boolean
	 * by its system text, a number and a date in the document's locale, null as empty.
	 */
	protected String getFormattedTextContent(IDravivoObjectMember<?> member, ModelFormattingInfo formattingInfo)
	{
		DocumentTemplateRepresentator representator = getDocumentTemplateRepresentator();
		Object value = member.getValue(context);
		if (value == null)
			return "";
		if (member instanceof DravivoEnum)
		{
			IMetaEnumValue enumValue = ((DravivoEnum) member).getEnumeration().getEnumValues().get(value);
			return enumValue == null ? value.toString()
					: core.getInternationalizedString(representator.getLanguageCode(), enumValue.getI18NCaptionKey(), new Object[0]);
		}
		if (value instanceof Boolean)
		{
			String key = representator.getSystemTextKeyMapping().get(value.toString());
			return key == null ? value.toString() : core.getInternationalizedString(representator.getLanguageCode(), key, new Object[0]);
		}
		if (value instanceof BigDecimal)
		{
			DecimalFormat decimalFormat = (DecimalFormat) representator.decimalFormatter.clone();
			decimalFormat.setMinimumFractionDigits(formattingInfo.getDecimalPrecision());
			decimalFormat.setMaximumFractionDigits(formattingInfo.getDecimalPrecision());
			return decimalFormat.format(value);
		}
		if (value instanceof Number)
			return representator.decimalFormatter.format(value);
		if (value instanceof Date)
			return DateFormat.getDateInstance(DateFormat.MEDIUM, representator.locale).format((Date) value);
		return value.toString();
	}

	/**
	 * @return the image of the member's enum value as an fo:external-graphic, or null when it has none
	 */
	protected Element getEnumImage(IDravivoObjectMember<?> member, String entity)
	{
		DocumentTemplateRepresentator representator = getDocumentTemplateRepresentator();
		Object value = member.getValue(context);
		IMetaEnumValue enumValue = value == null ? null
				: representator.getMetaObject(entity).getMetaPrimitive(member.getName()).getEnumeration().getEnumValues().get(value);
		ModelImage image = enumValue == null || enumValue.getImage() == null ? null : representator.getImages().get(enumValue.getImage());
		if (image == null)
			return null;

		Element graphic = xmlDocument.createElement("fo:external-graphic");
		graphic.setAttribute("src", getImageSource(new ByteArrayInputStream(image.getImage()), image.getFormat()));
		return graphic;
	}

	/**
	 * Sizes are in pixels; 0 keeps the image's own size, and one size alone keeps the aspect ratio.
	 */
	protected void setImageSize(Element graphic, int height, int width)
	{
		if (height > 0)
			graphic.setAttribute("content-height", height + "px");
		if (width > 0)
			graphic.setAttribute("content-width", width + "px");
	}

	/**
	 * @return the image as a data: URI, or an empty source when there is no image
	 */
	protected String getImageSource(InputStream image, String format)
	{
		if (image == null)
			return "";
		try
		{
			String type = "jpg".equalsIgnoreCase(format) ? "jpeg" : format.toLowerCase();
			return "data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(image.readAllBytes());
		}
		catch (IOException e)
		{
			throw new DravivoRuntimeException(e);
		}
	}
}
