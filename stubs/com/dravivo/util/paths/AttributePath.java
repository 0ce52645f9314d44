// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an attribute path: an entity path, then the attribute,
// e.g. "Mod.Order/Mod.Order_Customer/Mod.Customer/Name", or just "Name".
package com.dravivo.util.paths;

public class AttributePath
{
	private final MetaObjectPath metaObjectPath;
	private final String attributeName;

	public AttributePath(String path) {
		int slash = path.lastIndexOf('/');
		metaObjectPath = new MetaObjectPath(slash < 0 ? "" : path.substring(0, slash));
		attributeName = path.substring(slash + 1);
	}

	public MetaObjectPath getMetaObjectPath() {
		return metaObjectPath;
	}

	public String getAttributeName() {
		return attributeName;
	}

	/** The path as a sort key of a query on the start entity, e.g. "Mod.Order_Customer/Mod.Customer/Name". */
	public String getSortOrderPath() {
		String steps = metaObjectPath.getStepsPath();
		return steps.isEmpty() ? attributeName : steps + "/" + attributeName;
	}
}
