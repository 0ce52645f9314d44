// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an entity path: a start entity, then association/entity steps,
// e.g. "Mod.Order/Mod.Order_Customer/Mod.Customer". An empty path has no start and no steps.
package com.dravivo.util.paths;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class MetaObjectPath
{
	private final String path;
	private final String start;
	private final List<MetaObjectPathStep> steps = new ArrayList<MetaObjectPathStep>();

	public MetaObjectPath(String path) {
		this.path = path;
		String[] parts = path.isEmpty() ? new String[0] : path.split("/");
		if (parts.length % 2 == 0 && parts.length > 0)
			throw new DravivoRuntimeException("Invalid entity path '" + path + "'");
		start = parts.length > 0 ? parts[0] : "";
		for (int i = 1; i + 1 < parts.length; i += 2)
			steps.add(new MetaObjectPathStep(parts[i], parts[i + 1]));
	}

	public String getStartMetaObjectName() {
		return start;
	}

	public String getEndMetaObjectName() {
		return steps.isEmpty() ? start : steps.get(steps.size() - 1).getMetaObjectName();
	}

	public List<MetaObjectPathStep> getSteps() {
		return steps;
	}

	public boolean isReferencePath() {
		return !steps.isEmpty();
	}

	/** The associations of the steps, e.g. "Mod.Order_Customer/Mod.Customer_Country". */
	public String getAssociationPath() {
		List<String> associations = new ArrayList<String>();
		for (MetaObjectPathStep step : steps)
			associations.add(step.getAssociationName());
		return String.join("/", associations);
	}

	/** The path without its start, e.g. "Mod.Order_Customer/Mod.Customer". */
	public String getStepsPath() {
		return path.substring(start.length()).replaceFirst("^/", "");
	}

	@Override
	public String toString() {
		return path;
	}
}
