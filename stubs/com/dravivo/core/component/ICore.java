// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the core: retrieves, the domain model, texts, files and microflows.
package com.dravivo.core.component;

import com.dravivo.core.CoreException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ICore
{
	IContext createSystemContext();

	/** Runs a microflow of the model, or one registered in Java, with the parameters in order. */
	Object execute(IContext context, String microflowName, Object... parameters) throws CoreException;

	IDravivoObject retrieveId(IContext context, IDravivoIdentifier id) throws CoreException;

	List<IDravivoObject> retrieveIdList(IContext context, List<IDravivoIdentifier> ids) throws CoreException;

	/** The objects reached from the object over the associations of the path, e.g. "Mod.A_B/Mod.B_C", in either direction. */
	List<IDravivoObject> retrieveByPath(IContext context, IDravivoObject object, String associationPath) throws CoreException;

	/** Takes the form //Start[id='1']/Association/Entity/...; sort maps a path to asc or desc, in priority order. */
	List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int amount, int offset, Map<String, String> sort, int depth) throws CoreException;

	IDravivoIdentifier createDravivoIdentifier(long id);

	boolean isSubClassOf(String superClass, String type);

	IMetaObject getMetaObject(String entity);

	String getInternationalizedString(String languageCode, String key, Object... arguments);

	/** The language with that code; the app's default language when the code is null. */
	ILanguage getLanguage(String code);

	InputStream getFileDocumentContent(IContext context, IDravivoObject fileDocument) throws CoreException;

	InputStream getImage(IContext context, IDravivoObject image, boolean thumbnail) throws CoreException;

	/** Stores the content on the file document and sets its Name. */
	void storeFileDocumentContent(IContext context, IDravivoObject fileDocument, String name, InputStream content) throws CoreException;
}
