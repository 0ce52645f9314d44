package com.dravivo.documentexporter.model;

import com.dravivo.documentexporter.DocumentGenerator.DocType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The generate-document microflow action as read from the app model.
 */
public class ModelDocumentExportAction
{
	/** Qualified name of the document template. */
	private String template;
	private DocType documentType = DocType.PDF;
	/** The variable holding the file document that receives the document. */
	private String fileVariable;
	/** The language's code; none for the app's default language. */
	private String languageCode;
	/** Name of a top-level data view or data grid to the variable holding its object or list. */
	private Map<String, String> arguments = new LinkedHashMap<String, String>();
	/** Margins in inches that replace the template's; none keeps the template's. */
	private Double marginTop;
	private Double marginBottom;
	private Double marginLeft;
	private Double marginRight;

	public String getTemplate() {
		return template;
	}

	public DocType getDocumentType() {
		return documentType;
	}

	public String getFileVariable() {
		return fileVariable;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public Map<String, String> getArguments() {
		return arguments;
	}

	public Double getMarginTop() {
		return marginTop;
	}

	public Double getMarginBottom() {
		return marginBottom;
	}

	public Double getMarginLeft() {
		return marginLeft;
	}

	public Double getMarginRight() {
		return marginRight;
	}
}
