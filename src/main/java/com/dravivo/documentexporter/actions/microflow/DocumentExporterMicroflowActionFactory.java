/*
 * Ties the model's GenerateDocument action type to its runtime action. classes tells the model
 * reader which class to build for that type name, and create wraps each model that was read in a
 * DocumentExporterMicroflowAction.
 */
package com.dravivo.documentexporter.actions.microflow;

import com.dravivo.core.actionmanagement.MicroflowAction;
import com.dravivo.core.actionmanagement.MicroflowActionFactory;
import com.dravivo.documentexporter.model.ModelDocumentExportAction;

import java.util.Collections;
import java.util.Map;

/**
 * Makes the generate-document action of a microflow from its model.
 */
public class DocumentExporterMicroflowActionFactory implements MicroflowActionFactory
{
	public static Map<String, Class<?>> classes() {
		return Collections.<String, Class<?>>singletonMap("GenerateDocument", ModelDocumentExportAction.class);
	}

	@Override
	public MicroflowAction create(Object actionModel) {
		// The model passed in must be a ModelDocumentExportAction; anything else fails the cast.
		return new DocumentExporterMicroflowAction((ModelDocumentExportAction) actionModel);
	}
}
