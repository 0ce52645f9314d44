/*
 * Renders a data-bound image widget as an fo:external-graphic whose size comes from the widget.
 * The image object is looked up through the shared data cache using the context object id, and its
 * bytes are read through core. The template's named default image is used instead when there is no
 * object or reading fails. The imageFormat field is updated as a side effect of the stream lookup,
 * so generateFO fetches the stream before building the image source.
 */
package com.dravivo.documentexporter.focomponents;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.documentexporter.dataretrieval.DocumentDataCache;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicImageViewer;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.logging.ILogNode;
import com.dravivo.model.images.ModelImage;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class DynamicImage extends WidgetRepresentator
{
	private final ModelDynamicImageViewer image;
	/**
	 * Starts as "jpeg" and is overwritten by the object's file extension or by the default image's
	 * format, with "jpg" always normalized to "jpeg".
	 */
	private String imageFormat = "jpeg";
	private final Long contextObjectId;
	private final ILogNode logger = DocumentGenerator.getInstance().getLogManager().getLogNode(DocumentGenerator.DOCUMENT_EXPORTER);

	public DynamicImage(LocalComponent component, FOBasedDocument document, ModelWidget widget, Long contextObjectId)
	{
		super(component, document);
		image = (ModelDynamicImageViewer)widget;
		this.contextObjectId = contextObjectId;
	}

	@Override
	Element generateFO() throws CoreException, DOMException
	{
		Element element = xmlDocument.createElement("fo:external-graphic");
		setImageSize(element, image.getHeight(), image.getWidth());

		DocumentDataCache documentDataCache = getDocumentTemplateRepresentator().getDocumentDataCache();
		IDravivoObject object = documentDataCache.getDynamicImageObject(contextObjectId, image);
		InputStream imageStream = getImageStream(object);

		// This must come after getImageStream, because that call sets the imageFormat passed here.
		String imageSource = getImageSource(imageStream, imageFormat);
		element.setAttribute("src", imageSource);
		return element;
	}

	/**
	 * Returns null when the template has no image under the widget's default image name, and in
	 * that case imageFormat is left unchanged.
	 */
	private InputStream getDefaultImageStream()
	{
		InputStream result = null;
		DocumentTemplateRepresentator representator = getDocumentTemplateRepresentator();
		ModelImage modelImage = representator.getImages().get(image.getDefaultImageName());
		if (modelImage != null)
		{
			imageFormat = modelImage.getFormat();
			if (imageFormat != null && imageFormat.toLowerCase().equals("jpg"))
				imageFormat = "jpeg";

			result = new ByteArrayInputStream(modelImage.getImage());
			try
			{
				result.reset();
			}
			catch (IOException e)
			{
				throw new DravivoRuntimeException(e);
			}
		}

		return result;
	}

	/**
	 * A null object goes straight to the default image. Otherwise the format is taken from the
	 * extension of the Name attribute, so "photo.JPG" becomes "jpeg" and "scan.png" stays "png". A
	 * name with no dot, or with its only dot at index 0, keeps the current format. Any exception
	 * from core.getImage is logged at debug level and replaced by the default image.
	 */
	private InputStream getImageStream(IDravivoObject object){
		
		InputStream imageStream;
		if(object == null){
			imageStream = getDefaultImageStream();
		}else{			
			String name = (String)object.getValue(context,"Name");
			if(name != null && name.lastIndexOf(".") > 0){
				imageFormat =  name.substring(name.lastIndexOf(".")+1);				
			}
	
			if(imageFormat != null && imageFormat.toLowerCase().equals("jpg")){
				imageFormat = "jpeg";
			}
			
			try 
			{ 
				imageStream = core.getImage(context, object, image.getUseThumbnail());  
			} 
			catch (Exception e) 
			{
				logger.debug(e.getMessage()+", using default image");				
				imageStream = getDefaultImageStream();	
			}
		}
		return imageStream;
	}
}
