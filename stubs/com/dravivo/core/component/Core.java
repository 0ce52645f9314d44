// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the core over the objects of the app's data file, held in memory.
package com.dravivo.core.component;

import com.dravivo.core.CoreException;
import com.dravivo.core.actionmanagement.JavaMicroflow;
import com.dravivo.model.microflows.ModelMicroflow;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Core implements ICore
{
	private static final Pattern XPATH = Pattern.compile("//([^\\[/]+)\\[id='(\\d+)'\\](?:/(.+))?");

	private final MxRuntime runtime;
	private final Map<Long, DravivoObject> objects = new LinkedHashMap<Long, DravivoObject>();
	private final Map<Long, byte[]> contents = new ConcurrentHashMap<Long, byte[]>();
	final Map<String, Map<String, String>> texts = new HashMap<String, Map<String, String>>();
	final Map<String, JavaMicroflow> javaMicroflows = new HashMap<String, JavaMicroflow>();
	final List<IDravivoObject> storedFiles = Collections.synchronizedList(new ArrayList<IDravivoObject>());
	List<Language> languages;
	DomainModel domain;

	Core(MxRuntime runtime) {
		this.runtime = runtime;
	}

	/**
	 * Reads the data file: objects with "$id", "$type", attribute values, association values (an id,
	 * or a list of ids for a reference set) and, for files and images, "$content" (a file of the app folder).
	 */
	void loadData(JsonArray data, File appFolder) throws IOException {
		for (JsonElement element : data) {
			JsonObject object = element.getAsJsonObject();
			long id = object.get("$id").getAsLong();
			String type = object.get("$type").getAsString();
			DomainModel.MetaObject metaObject = (DomainModel.MetaObject) getMetaObject(type);
			objects.put(id, new DravivoObject(new DravivoIdentifier(id, type), metaObject));
		}
		for (JsonElement element : data) {
			JsonObject json = element.getAsJsonObject();
			DravivoObject object = objects.get(json.get("$id").getAsLong());
			// FileID is an autonumber; here it is the object's id unless the data gives one.
			if (isSubClassOf("System.FileDocument", object.getType()))
				object.values.put("FileID", object.getId().toLong());
			for (Map.Entry<String, JsonElement> value : json.entrySet()) {
				String name = value.getKey();
				if (name.equals("$content"))
					contents.put(object.getId().toLong(), java.nio.file.Files.readAllBytes(new File(appFolder, value.getValue().getAsString()).toPath()));
				else if (!name.startsWith("$"))
					object.values.put(name, convert(object, name, value.getValue()));
			}
		}
	}

	private Object convert(DravivoObject object, String name, JsonElement value) {
		if (value.isJsonNull())
			return null;
		DomainModel.Association association = object.getMetaObject().getMetaAssociationParent(name);
		if (association != null && association.isReferenceSet()) {
			List<IDravivoIdentifier> ids = new ArrayList<IDravivoIdentifier>();
			for (JsonElement id : value.getAsJsonArray())
				ids.add(identifier(id.getAsLong()));
			return ids;
		}
		if (association != null)
			return identifier(value.getAsLong());
		String type = object.getMetaObject().attributeType(name);
		if (type == null)
			throw new DravivoRuntimeException("Entity " + object.getType() + " has no member " + name);
		switch (type) {
			case "Integer":
				return value.getAsInt();
			case "Long":
				return value.getAsLong();
			case "Decimal":
				return value.getAsBigDecimal();
			case "Boolean":
				return value.getAsBoolean();
			case "DateTime":
				String text = value.getAsString();
				LocalDateTime time = text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);
				return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
			default:
				return value.getAsString();
		}
	}

	private IDravivoIdentifier identifier(long id) {
		if (!objects.containsKey(id))
			throw new DravivoRuntimeException("No object with id " + id);
		return objects.get(id).getId();
	}

	@Override
	public IContext createSystemContext() {
		return new IContext() {
		};
	}

	@Override
	public Object execute(IContext context, String microflowName, Object... parameters) throws CoreException {
		JavaMicroflow javaMicroflow = javaMicroflows.get(microflowName);
		if (javaMicroflow != null)
			return javaMicroflow.execute(context, parameters);
		for (ModelModule module : runtime.getModelProjectStore().getProject().getModules())
			for (ModelMicroflow microflow : module.getDocuments(ModelMicroflow.class))
				if (microflow.getQualifiedName().equals(microflowName)) {
					Map<String, Object> variables = new HashMap<String, Object>();
					for (int i = 0; i < microflow.getParameters().size() && i < parameters.length; i++)
						variables.put(microflow.getParameters().get(i), parameters[i]);
					Object result = null;
					for (JsonObject action : microflow.getActions())
						result = runtime.createAction(action).execute(context, variables);
					return result;
				}
		throw new CoreException("Unknown microflow " + microflowName);
	}

	@Override
	public IDravivoObject retrieveId(IContext context, IDravivoIdentifier id) throws CoreException {
		return objects.get(id.toLong());
	}

	@Override
	public List<IDravivoObject> retrieveIdList(IContext context, List<IDravivoIdentifier> ids) throws CoreException {
		List<IDravivoObject> result = new ArrayList<IDravivoObject>();
		for (IDravivoIdentifier id : ids)
			if (objects.containsKey(id.toLong()))
				result.add(objects.get(id.toLong()));
		return result;
	}

	@Override
	public List<IDravivoObject> retrieveByPath(IContext context, IDravivoObject object, String associationPath) throws CoreException {
		List<IDravivoObject> result = Collections.singletonList(object);
		for (String association : associationPath.split("/"))
			result = follow(result, association, null);
		return result;
	}

	/** The objects over the association from the given ones, forward or reverse, of the entity when one is given. */
	@SuppressWarnings("unchecked")
	private List<IDravivoObject> follow(List<IDravivoObject> from, String association, String entity) {
		if (!domain.associationsByName.containsKey(association))
			throw new DravivoRuntimeException("Unknown association " + association);
		Set<IDravivoObject> result = new LinkedHashSet<IDravivoObject>();
		for (IDravivoObject object : from) {
			if (object.getMetaObject().getMetaAssociationParent(association) != null) {
				for (IDravivoIdentifier id : ids(((DravivoObject) object).values.get(association)))
					result.add(objects.get(id.toLong()));
			} else {
				for (DravivoObject candidate : objects.values())
					if (candidate.getMetaObject().getMetaAssociationParent(association) != null && ids(candidate.values.get(association)).contains(object.getId()))
						result.add(candidate);
			}
		}
		if (entity != null)
			result.removeIf(object -> !isSubClassOf(entity, object.getType()));
		return new ArrayList<IDravivoObject>(result);
	}

	@SuppressWarnings("unchecked")
	private static List<IDravivoIdentifier> ids(Object value) {
		return value == null ? Collections.<IDravivoIdentifier>emptyList()
				: value instanceof List ? (List<IDravivoIdentifier>) value : Collections.singletonList((IDravivoIdentifier) value);
	}

	@Override
	public List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int amount, int offset, Map<String, String> sort, int depth) throws CoreException {
		Matcher matcher = XPATH.matcher(xpath);
		if (!matcher.matches())
			throw new CoreException("Unsupported XPath query " + xpath);
		DravivoObject start = objects.get(Long.valueOf(matcher.group(2)));
		List<IDravivoObject> result = new ArrayList<IDravivoObject>();
		if (start != null && isSubClassOf(matcher.group(1), start.getType()))
			result.add(start);
		String[] steps = matcher.group(3) == null ? new String[0] : matcher.group(3).split("/");
		for (int i = 0; i + 1 < steps.length; i += 2)
			result = follow(result, steps[i], steps[i + 1]);
		Comparator<IDravivoObject> order = (a, b) -> 0;
		for (Map.Entry<String, String> key : sort.entrySet()) {
			// Each object's value is worked out once, not on every comparison.
			Map<IDravivoObject, Comparable<Object>> values = new HashMap<IDravivoObject, Comparable<Object>>();
			for (IDravivoObject object : result)
				values.put(object, sortValue(object, key.getKey()));
			Comparator<IDravivoObject> byKey = Comparator.comparing(values::get, Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()));
			order = order.thenComparing(key.getValue().toLowerCase().startsWith("desc") ? byKey.reversed() : byKey);
		}
		result.sort(order);
		int from = Math.min(Math.max(offset, 0), result.size());
		return result.subList(from, amount < 0 ? result.size() : Math.min(result.size(), from + amount));
	}

	@SuppressWarnings("unchecked")
	private Comparable<Object> sortValue(IDravivoObject object, String path) {
		String[] parts = path.split("/");
		for (int i = 0; i + 1 < parts.length && object != null; i += 2) {
			List<IDravivoObject> next = follow(Collections.singletonList(object), parts[i], parts[i + 1]);
			object = next.isEmpty() ? null : next.get(0);
		}
		return object == null ? null : (Comparable<Object>) object.getValue(null, parts[parts.length - 1]);
	}

	@Override
	public IDravivoIdentifier createDravivoIdentifier(long id) {
		return objects.containsKey(id) ? objects.get(id).getId() : new DravivoIdentifier(id, null);
	}

	@Override
	public boolean isSubClassOf(String superClass, String type) {
		return domain.isSubClassOf(superClass, type);
	}

	@Override
	public IMetaObject getMetaObject(String entity) {
		if (!domain.entitiesByName.containsKey(entity))
			throw new DravivoRuntimeException("Unknown entity " + entity);
		return domain.entitiesByName.get(entity);
	}

	/** The translation in that language, else in the default language, else empty. */
	@Override
	public String getInternationalizedString(String languageCode, String key, Object... arguments) {
		Map<String, String> translations = texts.getOrDefault(key, Collections.<String, String>emptyMap());
		String text = translations.getOrDefault(languageCode, translations.get(getLanguage(null).getCode()));
		return text == null ? "" : text;
	}

	@Override
	public ILanguage getLanguage(String code) {
		for (Language language : languages)
			if (code == null || language.getCode().equals(code))
				return language;
		throw new DravivoRuntimeException("Unknown language " + code);
	}

	@Override
	public InputStream getFileDocumentContent(IContext context, IDravivoObject fileDocument) throws CoreException {
		byte[] content = contents.get(fileDocument.getId().toLong());
		if (content == null)
			throw new CoreException("File document " + fileDocument + " has no contents");
		return new ByteArrayInputStream(content);
	}

	@Override
	public InputStream getImage(IContext context, IDravivoObject image, boolean thumbnail) throws CoreException {
		return getFileDocumentContent(context, image);
	}

	@Override
	public void storeFileDocumentContent(IContext context, IDravivoObject fileDocument, String name, InputStream content) throws CoreException {
		try {
			contents.put(fileDocument.getId().toLong(), content.readAllBytes());
		} catch (IOException e) {
			throw new DravivoRuntimeException(e);
		}
		((DravivoObject) fileDocument).values.put("Name", name);
		storedFiles.add(fileDocument);
	}
}
