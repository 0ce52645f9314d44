/*
 * Builds the XSL-FO root element for a document template: two page masters are defined, the
 * template's top-level widgets are split into a first-page section and a main-page section at the
 * first page break, and each non-empty section becomes a page sequence with optional header and
 * footer and a flow of rendered widgets. Each widget is rendered by a representator chosen from
 * its model type. Representators call back into this object for the data cache, images, metadata
 * and other settings. The language sets the number locale and the right-to-left writing mode, and
 * the last emitted section is closed by a block with id "terminator".
 */
package com.dravivo.documentexporter.focomponents;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.DocumentGenerator.DocType;
import com.dravivo.documentexporter.dataretrieval.DocumentDataCache;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelDataView;
import com.dravivo.documentexporter.model.documenttemplates.ModelDocumentTemplate;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicImageViewer;
import com.dravivo.documentexporter.model.documenttemplates.ModelDynamicLabel;
import com.dravivo.documentexporter.model.documenttemplates.ModelLineBreak;
import com.dravivo.documentexporter.model.documenttemplates.ModelPageBreak;
import com.dravivo.documentexporter.model.documenttemplates.ModelStaticImageViewer;
import com.dravivo.documentexporter.model.documenttemplates.ModelStaticLabel;
import com.dravivo.documentexporter.model.documenttemplates.ModelTable;
import com.dravivo.documentexporter.model.documenttemplates.ModelTemplateGrid;
import com.dravivo.documentexporter.model.documenttemplates.ModelTitle;
import com.dravivo.documentexporter.model.documenttemplates.ModelWidget;
import com.dravivo.model.images.ModelImage;
import com.dravivo.model.texts.ModelText;
import com.dravivo.modelstorage.ComponentModelStore;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentTemplateRepresentator extends FOComponent
{
	private final ModelDocumentTemplate documentTemplate;

	/**
	 * The locale and decimal formatter come from the language code in the constructor and stay the
	 * same for every widget rendered through this object.
	 */
	protected Locale locale;
	protected IContext context;
	protected DecimalFormat decimalFormatter;

	/**
	 * These names serve as the fo master-name values and as the section keys in
	 * getWidgetsPerSection, so createSequencesForSections can look one up by the other; both
	 * places must use the same constants.
	 */
	private static final String FIRST_PAGE = "FirstPage";
	private static final String MAIN_PAGE = "MainPage";

	private final ProjectModelStore modelProjectStore;
	private final ComponentModelStore componentModelStore;
	private final DocumentDataCache documentDataCache;
	private final ILanguage language;
	private final double widthInInch;
	private final double heightInInch;
	private final double marginTopInInch;
	private final double marginBottomInInch;
	private final double marginLeftInInch;
	private final double marginRightInInch;
	private final LocalComponent component;

	public DocumentTemplateRepresentator(LocalComponent component, final FOBasedDocument dravivoDocument,
			final ModelDocumentTemplate documentTemplate, final IContext context, final Map<String, List<IDravivoObject>> parameters,
			ILanguage language, double top, double bottom, double left,
			double right)
	{
		super(dravivoDocument);
		this.component = component;
		modelProjectStore = component.runtime().getModelProjectStore();
		componentModelStore = component.store();
		this.language = language;
		// Only the part before the first underscore is used, so a code like "en_US" gives the
		// locale "en".
		locale = new Locale(this.language.getCode().split("_")[0]);
		decimalFormatter = (DecimalFormat)NumberFormat.getInstance(locale);

		this.documentTemplate = documentTemplate;
		this.context = context;
		// The page size in inches comes from the template, while the four margins come from the
		// constructor arguments; all six end up in the page masters.
		heightInInch = Double.valueOf(documentTemplate.getPageHeight());
		widthInInch = Double.valueOf(documentTemplate.getPageWidth());
		marginTopInInch = top;
		marginBottomInInch = bottom;
		marginLeftInInch = left;
		marginRightInInch = right;
		// One data cache is built per representator and handed to every widget through
		// getDocumentDataCache, so all widgets of one generation share the same parameters and
		// context.
		documentDataCache = new DocumentDataCache(component, context, parameters);
	}

	/**
	 * The layout-master-set is appended to fo:root before any page sequence, and the page
	 * sequences are attached only after they are filled, which keeps the order that XSL-FO
	 * requires.
	 */
	public Element generate() throws CoreException
	{
		Document document = foBasedDocument.getXmlDocument();
		Element root = document.createElementNS("http://www.w3.org/1999/XSL/Format", "fo:root");

		Element layoutMasterSet = document.createElement("fo:layout-master-set");
		LinkedHashMap<String, Element> simplePageMasters = getSectionsByName(document);
		for (Element m : simplePageMasters.values())
			layoutMasterSet.appendChild(m);
		root.appendChild(layoutMasterSet);

		// Both sections always exist as keys here even when empty, which
		// createSequencesForSections relies on when it calls sections.get(name).size().
		Map<String, List<ModelWidget>> sections = getWidgetsPerSection(documentTemplate.getToplevels());
		LinkedHashMap<String, Element> pageSequences = createSequencesForSections(document,
				simplePageMasters, sections);
		Iterator<Entry<String, Element>> pageSequencesIterator = pageSequences.entrySet().iterator();
		
		// If the template has no widgets, no page sequence exists, this name is null and the loop
		// below never runs, so the null is never compared.
		String lastSectionName = getLastSectionName(pageSequences);

		// The flag carries over from one section to the next, so a page break that ends the
		// first-page section still counts when the main section starts with another page break.
		boolean stateAfterPageBreak = false;
		while (pageSequencesIterator.hasNext()) {
			Entry<String, Element> pageSequenceEntry = pageSequencesIterator.next();
			String sectionName = pageSequenceEntry.getKey();
			
			Element pageSequence = pageSequenceEntry.getValue();
			// Static content is appended before the flow because an fo:page-sequence must list its
			// static-content before its flow. The header and footer are skipped on the first-page
			// sequence unless getShowHeaderFooterFirstPage is set, while the main-page sequence
			// gets them whenever they are enabled.
			if (!sectionName.equals(FIRST_PAGE) || documentTemplate.getShowHeaderFooterFirstPage()) {
				if (documentTemplate.getEnableHeader())
					pageSequence.appendChild(createHeader(document));
				if (documentTemplate.getEnableFooter())
					pageSequence.appendChild(createFooter(document));
			}

			Element flow = document.createElement("fo:flow");
			flow.setAttribute("flow-name", "xsl-region-body");

			Element containerBlock = foBasedDocument.getXmlDocument().createElement("fo:block");
			addCSSStyleToFOElement(containerBlock,
					rewriteCSSAttribute(documentTemplate.getStyle().getStyleAsString(),
							documentTemplate.getName()), documentTemplate.getName());

			List<ModelWidget> sectionWidgets = sections.get(sectionName);
			for (ModelWidget widget : sectionWidgets)
			{
				// This runs before the widget is rendered, so any filler table ends up in front of
				// the page-break element.
				stateAfterPageBreak = checkSpecialCaseForBlankPages(widget, containerBlock, stateAfterPageBreak);
				// Top-level widgets have no enclosing data object, so they get a null context
				// object id.
				Element element = render(widget, null);
				if (element != null)
					containerBlock.appendChild(element);
			}
			
			//if this is the last section (the last area) to get added, then we also add a hidden marker to indicate it's the last widget that can be rendered 
			if (lastSectionName.equals(sectionName)) {
				Element block = foBasedDocument.getXmlDocument().createElement("fo:block");
				block.setAttribute("id", "terminator");
				containerBlock.appendChild(block);
			}			

			flow.appendChild(containerBlock);
			pageSequence.appendChild(flow);
		}
		// Page sequences keep the master order, FirstPage then MainPage, because both maps are
		// LinkedHashMaps filled in that order.
		for (Element pageSequence : pageSequences.values())
			root.appendChild(pageSequence);
		return root;
	}

	/**
	 * Returns the key of the last entry in insertion order, or null for an empty map. With the
	 * sections [FirstPage, MainPage] it returns "MainPage", and with only FirstPage it returns
	 * "FirstPage".
	 */
	private String getLastSectionName(LinkedHashMap<String, Element> pageSequences) {
		String lastSectionName = null;
		Iterator<Entry<String, Element>> pageSequencesIterator = pageSequences.entrySet().iterator();
		while (pageSequencesIterator.hasNext()) {
			Entry<String, Element> pageSequenceEntry = pageSequencesIterator.next();
			lastSectionName = pageSequenceEntry.getKey();
		}
		return lastSectionName;
	}
	
	/**
	 * The before and after regions take the top and bottom margins as their extents, so the header
	 * and footer sit inside the body's margin area. For example, a top margin of 1.0 gives
	 * "margin-top=1.0in" on the body and "extent=1.0in" on the header region.
	 */
	private Element createSimplePageMaster(Document doc, String name)
	{
		Element simplePageMaster = doc.createElement("fo:simple-page-master");
		simplePageMaster.setAttribute("master-name", name);
		// Right-to-left languages get the rl-tb writing mode on both page masters, which mirrors
		// the start and end regions.
		if (language.isRightToLeft())
			simplePageMaster.setAttribute("writing-mode", "rl-tb");
		simplePageMaster.setAttribute("page-width", widthInInch + "in");
		simplePageMaster.setAttribute("page-height", heightInInch + "in");

		Element regionBody = doc.createElement("fo:region-body");
		regionBody.setAttribute("margin-top", marginTopInInch + "in");
		regionBody.setAttribute("margin-bottom", marginBottomInInch + "in");
		regionBody.setAttribute("margin-left", marginLeftInInch + "in");
		regionBody.setAttribute("margin-right", marginRightInInch + "in");
		simplePageMaster.appendChild(regionBody);

		Element regionBefore = doc.createElement("fo:region-before");
		regionBefore.setAttribute("display-align", "before");
		regionBefore.setAttribute("region-name", "xsl-region-before");
		regionBefore.setAttribute("extent", marginTopInInch + "in");
		simplePageMaster.appendChild(regionBefore);

		Element regionAfter = doc.createElement("fo:region-after");
		regionAfter.setAttribute("display-align", "after");
		regionAfter.setAttribute("region-name", "xsl-region-after");
		regionAfter.setAttribute("extent", marginBottomInInch + "in");
		simplePageMaster.appendChild(regionAfter);

		Element regionStart = doc.createElement("fo:region-start");
		regionStart.setAttribute("extent", marginLeftInInch + "in");
		simplePageMaster.appendChild(regionStart);

		Element regionEnd = doc.createElement("fo:region-end");
		regionEnd.setAttribute("extent", marginRightInInch + "in");
		simplePageMaster.appendChild(regionEnd);

		return simplePageMaster;
	}

	/**
	 * Both masters are built the same way and differ only in name, and their insertion order sets
	 * the order of the page sequences.
	 */
	private LinkedHashMap<String, Element> getSectionsByName(Document document)
	{
		LinkedHashMap<String, Element> result = Maps.newLinkedHashMap();

		result.put(FIRST_PAGE, createSimplePageMaster(document, FIRST_PAGE));
		result.put(MAIN_PAGE, createSimplePageMaster(document, MAIN_PAGE));

		return result;
	}

	/**
	 * A master gets a page sequence only when its section has at least one widget. For example, a
	 * template with no page break yields only a FirstPage sequence.
	 */
	private LinkedHashMap<String, Element> createSequencesForSections(Document document,
			Map<String, Element> simplePageMasters, Map<String, List<ModelWidget>> sections)
	{
		LinkedHashMap<String, Element> result = Maps.newLinkedHashMap();
		for (Entry<String, Element> entry : simplePageMasters.entrySet())
		{
			String name = entry.getKey();
			if (sections.get(name).size() > 0)
			{
				Element pageSequence = document.createElement("fo:page-sequence");
				pageSequence.setAttribute("master-reference", name);
				result.put(name, pageSequence);
			}
		}

		return result;
	}

	/**
	 * Widgets up to and including the first page break go to FirstPage, and everything after goes
	 * to MainPage. For example, [A, PageBreak, B, PageBreak, C] gives FirstPage [A, PageBreak] and
	 * MainPage [B, PageBreak, C].
	 */
	private LinkedHashMap<String, List<ModelWidget>> getWidgetsPerSection(
			List<ModelWidget> widgets)
	{
		LinkedHashMap<String, List<ModelWidget>> result = Maps.newLinkedHashMap();

		List<ModelWidget> firstPageWidgets = Lists.newArrayList();
		result.put(FIRST_PAGE, firstPageWidgets);
		List<ModelWidget> mainPageWidgets = Lists.newArrayList();
		result.put(MAIN_PAGE, mainPageWidgets);

		boolean firstPage = true;
		for (ModelWidget widget : widgets)
		{
			if (firstPage)
			{
				firstPageWidgets.add(widget);
				if (widget instanceof ModelPageBreak)
					firstPage = false;
			}
			else mainPageWidgets.add(widget);
		}
		return result;
	}

	/**
	 * The static-content element is returned even when the footer widget renders to null, in which
	 * case it is empty. The space-after with conditionality "retain" keeps the footer's bottom
	 * margin at the end of the region instead of letting it be discarded there.
	 */
	private Element createFooter(Document document) throws CoreException
	{
		Element footerStaticContent = document.createElement("fo:static-content");
		footerStaticContent.setAttribute("flow-name", "xsl-region-after");

		Element footerElement = render(documentTemplate.getFooter().getWidget(), null);
		if (footerElement != null)
		{
			final Element footerBlock = document.createElement("fo:block");
			addCSSStyleToFOElement(footerBlock,
					rewriteCSSAttribute(documentTemplate.getStyle().getStyleAsString(), documentTemplate.getName()),
					documentTemplate.getName());
			footerBlock.setAttribute("space-after", documentTemplate.getFooter().getBottomMargin() + "in");
			footerBlock.setAttribute("space-after.conditionality", "retain");
			footerBlock.appendChild(footerElement);

			footerStaticContent.appendChild(footerBlock);
		}
		return footerStaticContent;
	}

	/**
	 * This mirrors createFooter: it returns empty static content when the header widget renders
	 * nothing, and a retained space-before applies the header's top margin at the start of the
	 * region.
	 */
	private Element createHeader(Document document) throws CoreException
	{
		Element headerStaticContent = document.createElement("fo:static-content");
		headerStaticContent.setAttribute("flow-name", "xsl-region-before");

		Element headerElement = render(documentTemplate.getHeader().getWidget(), null);
		if (headerElement != null)
		{
			Element headerBlock = document.createElement("fo:block");
			addCSSStyleToFOElement(headerBlock,
					rewriteCSSAttribute(documentTemplate.getStyle().getStyleAsString(), documentTemplate.getName()),
					documentTemplate.getName());
			headerBlock.setAttribute("space-before", documentTemplate.getHeader().getTopMargin() + "in");
			headerBlock.setAttribute("space-before.conditionality", "retain");
			headerBlock.appendChild(headerElement);

			headerStaticContent.appendChild(headerBlock);
		}
		return headerStaticContent;
	}

	/**
	 * A new representator is created for each call. Only data-bound widgets receive
	 * contextObjectId; static labels, titles, breaks and static images do not. Any other model
	 * type throws a runtime exception rather than being skipped.
	 */
	protected Element render(ModelWidget item, Long contextObjectId) throws CoreException
	{
		WidgetRepresentator representator = null;
		if (item instanceof ModelDataView)
			representator = new Dataview(component, foBasedDocument, item, contextObjectId);
		else if (item instanceof ModelDataGrid)
			representator = new Datagrid(component, foBasedDocument, item, contextObjectId);
		else if (item instanceof ModelTemplateGrid)
			representator = new TemplateGrid(component, foBasedDocument, item, contextObjectId);
		else if (item instanceof ModelTable)
			representator = new Table(component, foBasedDocument, item, contextObjectId);
		else if (item instanceof ModelStaticLabel)
			representator = new StaticLabel(component, foBasedDocument, item);
		else if (item instanceof ModelDynamicLabel)
			representator = new DynamicLabel(component, foBasedDocument, item, contextObjectId);
		else if (item instanceof ModelTitle)
			representator = new FormTitle(component, foBasedDocument, item);
		else if (item instanceof ModelPageBreak)
			representator = new PageBreak(component, foBasedDocument, item);
		else if (item instanceof ModelLineBreak)
			representator = new LineBreak(component, foBasedDocument, item);
		else if (item instanceof ModelStaticImageViewer)
			representator = new StaticImage(component, foBasedDocument, item);
		else if (item instanceof ModelDynamicImageViewer)
			representator = new DynamicImage(component, foBasedDocument, item, contextObjectId);
		else throw new DravivoRuntimeException(item.getClass().getSimpleName()
				+ " is currently not supported.");
		return representator.generateFO();
	}

	/**
	 * The full language code, not the locale prefix, is passed together with the text's id as the
	 * key of the internationalized string.
	 */
	public String getLanguageDependentContent(final ModelText contents)
	{
		final String languageCode = language.getCode();
		
		return component.core().getInternationalizedString(languageCode, contents.getId().toString(), new Object[0]);
	}
	
	/**
	 * For DOC, DOCX, RTF and ODT output, a page break that directly follows another page break
	 * gets an empty one-column table placed in front of it. The method returns true for every page
	 * break in those formats and false for anything else, which is how the caller's flag is built.
	 * For example, in DOCX the sequence [PageBreak, PageBreak] adds one table before the second
	 * break, while in PDF the flag is always false.
	 */
	public boolean checkSpecialCaseForBlankPages(ModelWidget widget, Element containerBlock, boolean stateAfterPageBreak) {
		if ((widget instanceof ModelPageBreak) && (hasIssueWithWhiteSpaces())) {
			if (stateAfterPageBreak) {
				Document document = foBasedDocument.getXmlDocument();
				List<Integer> widths = Lists.newArrayList();
				widths.add(100);

				// The single-entry width list gives a table with one column, holding one empty
				// row.
				Element table = Table.setupTable(document, widths);

				Element tableRowGroup = document.createElement("fo:table-body");
				Element tableRow = document.createElement("fo:table-row");

				tableRowGroup.appendChild(tableRow);
				table.appendChild(tableRowGroup);
				
				containerBlock.appendChild(table);				
			}
			
			return true;
		}
		return false;
	}
	
    /**
     * Returns true for exactly these four word-processor formats; any other doc type gets no
     * filler tables.
     */
    private boolean hasIssueWithWhiteSpaces() {
    	DocType doctype = foBasedDocument.getDocType();
		return ((doctype == DocType.DOC) || (doctype == DocType.DOCX) || (doctype == DocType.RTF) || (doctype == DocType.ODT));    	
    }
	

	public double getMarginLeftInInch()
	{
		return marginLeftInInch;
	}

	public double getMarginRightInInch()
	{
		return marginRightInInch;
	}

	public double getMarginTopInInch()
	{
		return marginTopInInch;
	}

	public double getMarginBottomInInch()
	{
		return marginBottomInInch;
	}

	/**
	 * The PPI comes straight from the template.
	 */
	public int getPPI()
	{
		return documentTemplate.getPPI();
	}

	public double getHeightInInch()
	{
		return heightInInch;
	}

	public double getWidthInInch()
	{
		return widthInInch;
	}
	
	public String getDocumentTemplateName() {
		return documentTemplate.getName();
	}

	public String getLanguageCode() {
		return language.getCode();
	}

	public DocumentDataCache getDocumentDataCache() {
		return documentDataCache;
	}

	public IMetaObject getMetaObject(final String entity) {
		return component.core().getMetaObject(entity);
	}

	public Map<String, String> getSystemTextKeyMapping() {
		return modelProjectStore.getSystemTextKeyMapping();
	}
	
	public Map<String,ModelImage> getImages() {
		return componentModelStore.getImages();
	}
}
