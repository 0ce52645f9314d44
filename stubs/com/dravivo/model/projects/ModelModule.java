// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a module of the app model and the documents it holds.
package com.dravivo.model.projects;

import java.util.ArrayList;
import java.util.List;

public class ModelModule
{
	private final List<Object> documents;

	public ModelModule(List<Object> documents) {
		this.documents = documents;
	}

	public <T> List<T> getDocuments(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object document : documents)
			if (type.isInstance(document))
				result.add(type.cast(document));
		return result;
	}
}
