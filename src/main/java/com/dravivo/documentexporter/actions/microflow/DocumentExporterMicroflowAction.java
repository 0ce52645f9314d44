/*
 * Runs the generate-document step of a microflow. execute turns each configured argument into a
 * list of objects keyed by widget name. It takes the language and the target file object from the
 * model and the microflow's variables, and passes them, with the template, document type and
 * margins, to the shared DocumentGenerator. Whatever exportToIDravivoObject returns becomes the
 * action's result.
 */
package com.dravivo.documentexporter.actions.microflow;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.actionmanagement.MicroflowAction;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.documentexporter.model.ModelDocumentExportAction;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.ILanguage;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Generates a document from a template into the file document of a microflow variable and returns
 * that file document.
 */
public class DocumentExporterMicroflowAction implements MicroflowAction
{
	/**
	 * The model this action was made from; execute reads its settings on every call and the action
	 * keeps no other state.
	 */
	private final ModelDocumentExportAction action;

	public DocumentExporterMicroflowAction(ModelDocumentExportAction action) {
		this.action = action;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object execute(IContext context, Map<String, Object> variables) throws CoreException {
		// A variable holding one object becomes a list of that object, an empty one an empty list.
		Map<String, List<IDravivoObject>> parameters = Maps.newHashMap();
		// Keys are widget names and values are variable names. For example, order -> Order, with
		// that variable holding one object, gives order -> [that object].
		for (Entry<String, String> argument : action.getArguments().entrySet()) {
			Object value = variables.get(argument.getValue());
			// A list variable is put in as the same list reference, so the generator sees the
			// microflow's own list.
			if (value instanceof List)
				parameters.put(argument.getKey(), (List<IDravivoObject>) value);
			else
				parameters.put(argument.getKey(), value == null ? Lists.<IDravivoObject>newArrayList() : Lists.newArrayList((IDravivoObject) value));
		}

		DocumentGenerator generator = DocumentGenerator.getInstance();
		// The code comes straight from the model, which leaves it unset for the app's default
		// language.
		ILanguage language = generator.getRuntime().getMainComponent().core().getLanguage(action.getLanguageCode());
		// The file variable must hold a single object; a list there fails this cast with a
		// ClassCastException.
		IDravivoObject file = (IDravivoObject) variables.get(action.getFileVariable());

		return generator.exportToIDravivoObject(context, action.getTemplate(), action.getDocumentType(), parameters, file, language,
				action.getMarginTop(), action.getMarginBottom(), action.getMarginLeft(), action.getMarginRight());
	}
}
