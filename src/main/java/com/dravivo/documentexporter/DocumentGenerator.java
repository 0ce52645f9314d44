/*
 * Supplies document export as a component: on activation it registers the document-template model
 * classes and microflow action factory with the runtime. On each model-loaded event it indexes
 * every document template of every module by qualified name. An export looks a template up in that
 * index and picks a renderer for the requested format. It applies any non-null margin overrides,
 * renders to a stream and stores that stream as file content on the given object. The index is
 * filled only by handleEvent, so exports depend on a prior model load; the static instance becomes
 * visible once the component is activated.
 */
package com.dravivo.documentexporter;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.MxRuntime;
import com.dravivo.core.event.EventConstants;
import com.dravivo.documentexporter.actions.microflow.DocumentExporterMicroflowActionFactory;
import com.dravivo.documentexporter.documents.FOBasedDocument;
import com.dravivo.documentexporter.documents.PDFDocument;
import com.dravivo.documentexporter.documents.XFCDocument;
import com.dravivo.documentexporter.documents.XHTMLDocument;
import com.dravivo.documentexporter.focomponents.DocumentTemplateRepresentator;
import com.dravivo.documentexporter.model.ModelClassMap;
import com.dravivo.documentexporter.model.documenttemplates.ModelDocumentTemplate;
import com.dravivo.logging.ILogManager;
import com.dravivo.m2ee.api.IMxRuntime;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The event.topics property subscribes this handler to the model-loaded topic, and handleEvent
 * still checks the topic before acting on it.
 */
@Component(immediate = true, properties = { "event.topics:String=com/dravivo/events/model/loaded" })
public class DocumentGenerator implements EventHandler
{
	// Name of the log node that initialize writes its trace message to.
	public static final String DOCUMENT_EXPORTER = "DocumentExporter";
	private ILogManager logManager;
	private MxRuntime runtime;

	// Maps a template's qualified name to the template; loadDocuments overwrites entries that have
	// the same name and no code here removes entries.
	private final Map<String, ModelDocumentTemplate> documents = Maps.newHashMap();

	// Null until initialize runs, and the component itself afterwards.
	private static DocumentGenerator instance;

	public enum DocType {
		HTML,
		PDF,
		DOC,
		DOCX,
		RTF,
		ODT
	};

	@Reference
	public void setLogManager(ILogManager logManager) {
		this.logManager = logManager;
	}

	// Stored as the concrete MxRuntime type, so an injected runtime that is not an MxRuntime fails
	// here with a ClassCastException.
	@Reference
	public void setMxRuntime(IMxRuntime runtime) {
		this.runtime = (MxRuntime) runtime;
	}

	public ILogManager getLogManager() {
		return this.logManager;
	}

	public MxRuntime getRuntime() {
		return this.runtime;
	} 

	// Publishes the instance first, then registers model classes and microflow actions; both
	// injected references must already be set when this runs.
	@Activate
	public void initialize() {
		instance = this;
		
		logManager.getLogNode(DOCUMENT_EXPORTER).trace("Initialized Document Generator lognode.");
		
		getRuntime().registerModelClasses(ModelClassMap.classes());
		getRuntime().registerMicroflowActionFactory(new DocumentExporterMicroflowActionFactory(), DocumentExporterMicroflowActionFactory.classes());
		
	}
	
	public static DocumentGenerator getInstance() {
		return instance;
	}
	
	@Override
	public void handleEvent(Event event) {
		// Events on any other topic are ignored, so only a model load refreshes the template
		// index.
		if (!EventConstants.ModelLoadedTopic().equals(event.getTopic())) {
			return;
		}
		loadDocuments();
	}

	// Walks every module of the loaded project and records each document template under its
	// qualified name.
	private void loadDocuments() {
		for (ModelModule module : getRuntime().getModelProjectStore().getProject().getModules()) {
			for (ModelDocumentTemplate documentTemplate : module.getDocuments(ModelDocumentTemplate.class)) {
				documents.put(documentTemplate.getQualifiedName(), documentTemplate);
			}
		}
	}

	// Renders the template to a stream, derives a file name from the object's Name attribute and
	// the format, stores the stream as that object's file content and returns the same object.
	public IDravivoObject exportToIDravivoObject(IContext context, String type, DocType doctype, Map<String, List<IDravivoObject>> parameters, IDravivoObject delegetee, ILanguage language, Double overrideTopMargin, Double overrideBottomMargin, Double overrideLeftMargin, Double overrideRightMargin) throws CoreException {
		InputStream is = exportToInputStream(context, type, doctype, parameters, language, overrideTopMargin, overrideBottomMargin, overrideLeftMargin, overrideRightMargin);
		String name = (String) delegetee.getValue(context, "Name");
		
		// The extension is the lower-cased enum name, so DOCX gives ".docx".
		String extension = '.' + doctype.toString().toLowerCase();
		
		// The extension is appended unless the name already ends with it, ignoring case:
		// "Report.DOCX" is kept, while "Report" becomes "Report.docx"; a name shorter than the
		// extension always gets it.
		if (name != null) {
			if (name.length() < extension.length())
			name = name + extension;
			else if (!name.substring(name.length() - extension.length(), name.length()).equalsIgnoreCase(extension)) {
				name = name + extension;
			}			
		} else {
			// Without a Name the FileID value is used instead, so FileID 42 exported as PDF is
			// stored as "42.pdf".
			name = delegetee.getValue(context, "FileID") + extension;
		}
		
		this.getRuntime().getMainComponent().core().storeFileDocumentContent(context, delegetee, name, is);
		return delegetee;
	}

	/**
	 * Export the specified template with the specified context into the specified format to produce an InputStream.
	 *  
	 * @param context The context to run the retrieves in
	 * @param type The qualified name of the document template
	 * @param doctype The {@link DocType} to render the template to
	 * @param parameters Map containing the input parameters. The key of the map is the name of the DataView or DataGrid to which the List of {@link IDravivoObject}s relate.
	 * @return An InputStream containing the data
	 * @throws CoreException When the export fails for some reason
	 */	
	private InputStream exportToInputStream(IContext context, String type, DocType doctype, Map<String, List<IDravivoObject>> parameters, ILanguage language, Double overrideTopMargin, Double overrideBottomMargin, Double overrideLeftMargin, Double overrideRightMargin) throws CoreException {

		FOBasedDocument doc;

		// HTML and PDF each have their own renderer; the four word-processor formats share
		// XFCDocument, which receives the requested type.
		switch (doctype) {
			case HTML:
				doc = new XHTMLDocument();
				break;
			case PDF:
				doc = new PDFDocument();
				break;
			case DOC:
			case DOCX:
			case RTF:
			case ODT:
				doc = new XFCDocument(doctype);
				break;
			default:
				throw new DravivoRuntimeException("Unknown document type " + doctype);
		}

		// type must be a qualified name loaded by loadDocuments; otherwise this is null.
		ModelDocumentTemplate documentTemplate = this.documents.get(type);

		// Each margin is the caller's override when non-null, otherwise the template's own margin
		// in inches.
		double topMargin = (overrideTopMargin != null ? overrideTopMargin : documentTemplate.getMarginTopInInch());
		double bottomMargin = (overrideBottomMargin != null ? overrideBottomMargin : documentTemplate.getMarginBottomInInch());
		double leftMargin = (overrideLeftMargin != null ? overrideLeftMargin : documentTemplate.getMarginLeftInInch());
		double rightMargin = (overrideRightMargin != null ? overrideRightMargin : documentTemplate.getMarginRightInInch());

		// The representator bundles the template, data context, parameters, language and final
		// margins, and the chosen document renders it to the returned stream.
		return doc.exportToInputStream(new DocumentTemplateRepresentator(this.getRuntime().getMainComponent(), doc, documentTemplate, context, parameters, language, topMargin, bottomMargin, leftMargin, rightMargin));	
	}

}
