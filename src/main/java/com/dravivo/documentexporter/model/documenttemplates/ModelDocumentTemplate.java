/*
 * Holds a document template as read from the model: page size, resolution, margins, top-level
 * widgets, and an optional header and footer, each with a flag that enables it. Fields the model
 * leaves out keep the defaults here. The page is then A4 portrait (8.27 by 11.69 inches) at 72
 * pixels per inch, with zero margins.
 */
package com.dravivo.documentexporter.model.documenttemplates;

import java.util.ArrayList;
import java.util.List;

/**
 * A document template of the app model. Sizes and margins are in inches.
 */
public class ModelDocumentTemplate
{
	private String qualifiedName;
	private String name;
	private ModelStyle style = new ModelStyle();
	private List<ModelWidget> toplevels = new ArrayList<ModelWidget>();
	private double pageWidth = 8.27;
	private double pageHeight = 11.69;
	/**
	 * The resolution that pixel sizes refer to; the test's Images template sets 300, while Layout
	 * keeps this default of 72.
	 */
	private int ppi = 72;
	/**
	 * Margins default to 0.0; an export action's own margins replace them when set.
	 */
	private double marginTopInInch;
	private double marginBottomInInch;
	private double marginLeftInInch;
	private double marginRightInInch;
	private boolean enableHeader;
	/**
	 * Unlike the style, the header and footer have no default and stay null when the model gives
	 * none.
	 */
	private ModelHeader header;
	private boolean enableFooter;
	private ModelFooter footer;
	private boolean showHeaderFooterFirstPage;

	public String getQualifiedName() {
		return qualifiedName;
	}

	public String getName() {
		return name;
	}

	public ModelStyle getStyle() {
		return style;
	}

	public List<ModelWidget> getToplevels() {
		return toplevels;
	}

	public double getPageWidth() {
		return pageWidth;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public int getPPI() {
		return ppi;
	}

	public double getMarginTopInInch() {
		return marginTopInInch;
	}

	public double getMarginBottomInInch() {
		return marginBottomInInch;
	}

	public double getMarginLeftInInch() {
		return marginLeftInInch;
	}

	public double getMarginRightInInch() {
		return marginRightInInch;
	}

	public boolean getEnableHeader() {
		return enableHeader;
	}

	public ModelHeader getHeader() {
		return header;
	}

	public boolean getEnableFooter() {
		return enableFooter;
	}

	public ModelFooter getFooter() {
		return footer;
	}

	public boolean getShowHeaderFooterFirstPage() {
		return showHeaderFooterFirstPage;
	}
}
