/*
 * Builds the lookup from model type names to the template model classes. Each name is derived from
 * the class's simple name, so adding a widget type only means adding its class to the array.
 */
package com.dravivo.documentexporter.model;

import com.google.common.collect.Maps;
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

import java.util.Map;

/**
 * The model classes the runtime needs to read document templates from the app model, by the type
 * name the model gives them: the class name without "Model", e.g. "DataGrid".
 */
public class ModelClassMap
{
	public static Map<String, Class<?>> classes() {
		// A new map is made on each call, so a caller that changes it affects no other caller.
		Map<String, Class<?>> classes = Maps.newHashMap();
		// Twelve classes. Each simple name must start with Model, or the substring below yields a
		// wrong key.
		for (Class<?> modelClass : new Class<?>[] { ModelDocumentTemplate.class, ModelDataView.class, ModelDataGrid.class,
				ModelTemplateGrid.class, ModelTable.class, ModelStaticLabel.class, ModelDynamicLabel.class, ModelTitle.class,
				ModelPageBreak.class, ModelLineBreak.class, ModelStaticImageViewer.class, ModelDynamicImageViewer.class }) {
			// Strips the five-letter prefix, so ModelStaticImageViewer becomes StaticImageViewer.
			// Two classes with the same simple name would overwrite each other's entry.
			classes.put(modelClass.getSimpleName().substring("Model".length()), modelClass);
		}
		return classes;
	}
}
