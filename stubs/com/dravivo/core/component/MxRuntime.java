// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// it reads an app folder (model.json, data.json and the files they name) into memory. Model objects
// are made through the classes that components register, by the "$type" each one names.
package com.dravivo.core.component;

import com.dravivo.core.actionmanagement.JavaMicroflow;
import com.dravivo.core.actionmanagement.MicroflowAction;
import com.dravivo.core.actionmanagement.MicroflowActionFactory;
import com.dravivo.m2ee.api.IMxRuntime;
import com.dravivo.model.images.ModelImage;
import com.dravivo.model.microflows.ModelMicroflow;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.model.projects.ModelProject;
import com.dravivo.model.texts.ModelText;
import com.dravivo.modelstorage.ComponentModelStore;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MxRuntime implements IMxRuntime
{
	private final File appFolder;
	private final Configuration configuration;
	private final Map<String, Class<?>> modelClasses = new HashMap<String, Class<?>>();
	private final Map<Class<?>, MicroflowActionFactory> actionFactories = new HashMap<Class<?>, MicroflowActionFactory>();
	private final LocalComponent mainComponent = new LocalComponent(this);
	final Core core = new Core(this);
	ComponentModelStore componentStore;
	private ProjectModelStore projectStore;
	private Gson gson;

	public MxRuntime(File appFolder) {
		this.appFolder = appFolder;
		this.configuration = new Configuration(appFolder);
		modelClasses.put("Microflow", ModelMicroflow.class);
	}

	public void registerModelClasses(Map<String, Class<?>> classes) {
		modelClasses.putAll(classes);
	}

	public void registerMicroflowActionFactory(MicroflowActionFactory factory, Map<String, Class<?>> classes) {
		registerModelClasses(classes);
		for (Class<?> actionClass : classes.values())
			actionFactories.put(actionClass, factory);
	}

	public void registerMicroflow(String name, JavaMicroflow microflow) {
		core.javaMicroflows.put(name, microflow);
	}

	/**
	 * Reads model.json: "languages" (the first is the default), "systemTexts", "images" (name to
	 * file), "entities", "associations", "enumerations" and "modules" with their "documents"; then
	 * data.json. A text is a string or an object of translations by language code.
	 */
	public void loadModel() throws IOException {
		JsonDeserializer<ModelText> texts = (json, type, context) -> {
			Map<String, String> translations = new HashMap<String, String>();
			if (json.isJsonPrimitive())
				translations.put(core.getLanguage(null).getCode(), json.getAsString());
			else
				for (Map.Entry<String, JsonElement> translation : json.getAsJsonObject().entrySet())
					translations.put(translation.getKey(), translation.getValue().getAsString());
			String id = "text" + core.texts.size();
			core.texts.put(id, translations);
			return new ModelText(id);
		};
		gson = new GsonBuilder().registerTypeAdapter(ModelText.class, texts).registerTypeAdapterFactory(new ModelClassFactory()).create();

		JsonObject model = read("model.json").getAsJsonObject();
		core.languages = gson.fromJson(model.get("languages"), new TypeToken<List<Language>>() { }.getType());
		Map<String, String> systemTexts = new HashMap<String, String>();
		for (Map.Entry<String, JsonElement> text : entries(model, "systemTexts"))
			systemTexts.put(text.getKey(), gson.fromJson(text.getValue(), ModelText.class).getId());
		Map<String, ModelImage> images = new HashMap<String, ModelImage>();
		for (Map.Entry<String, JsonElement> image : entries(model, "images")) {
			String file = image.getValue().getAsString();
			images.put(image.getKey(), new ModelImage(file.substring(file.lastIndexOf('.') + 1), Files.readAllBytes(new File(appFolder, file).toPath())));
		}
		core.domain = gson.fromJson(model, DomainModel.class).index();

		List<ModelModule> modules = new ArrayList<ModelModule>();
		for (JsonElement moduleElement : model.getAsJsonArray("modules")) {
			JsonObject module = moduleElement.getAsJsonObject();
			String name = module.get("name").getAsString();
			List<Object> documents = new ArrayList<Object>();
			for (JsonElement documentElement : module.getAsJsonArray("documents")) {
				JsonObject document = documentElement.getAsJsonObject();
				document.addProperty("qualifiedName", name + "." + document.get("name").getAsString());
				documents.add(gson.fromJson(document, modelClass(document)));
			}
			modules.add(new ModelModule(documents));
		}
		projectStore = new ProjectModelStore(new ModelProject(modules), systemTexts);
		componentStore = new ComponentModelStore(images);
		core.loadData(read("data.json").getAsJsonArray(), appFolder);
	}

	private JsonElement read(String fileName) throws IOException {
		try (Reader reader = Files.newBufferedReader(new File(appFolder, fileName).toPath(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		}
	}

	private static Iterable<Map.Entry<String, JsonElement>> entries(JsonObject model, String name) {
		return model.has(name) ? model.getAsJsonObject(name).entrySet() : new JsonObject().entrySet();
	}

	private Class<?> modelClass(JsonObject json) {
		Class<?> modelClass = json.has("$type") ? modelClasses.get(json.get("$type").getAsString()) : null;
		if (modelClass == null)
			throw new JsonParseException("Unknown model type " + json.get("$type"));
		return modelClass;
	}

	MicroflowAction createAction(JsonObject action) {
		Class<?> actionClass = modelClass(action);
		return actionFactories.get(actionClass).create(gson.fromJson(action, actionClass));
	}

	/** Reads a value of a registered class, or of a type such a class extends, as the class its "$type" names. */
	private class ModelClassFactory implements TypeAdapterFactory
	{
		@Override
		public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
			final Class<?> raw = type.getRawType();
			if (raw == Object.class || modelClasses.values().stream().noneMatch(raw::isAssignableFrom))
				return null;
			final TypeAdapter<T> declared = gson.getDelegateAdapter(this, type);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					declared.write(out, value);
				}

				@Override
				@SuppressWarnings("unchecked")
				public T read(JsonReader in) throws IOException {
					JsonElement json = JsonParser.parseReader(in);
					if (!json.isJsonObject() || !json.getAsJsonObject().has("$type"))
						return declared.fromJsonTree(json);
					Class<?> modelClass = modelClass(json.getAsJsonObject());
					return (T) gson.getDelegateAdapter(ModelClassFactory.this, TypeToken.get(modelClass)).fromJsonTree(json);
				}
			};
		}
	}

	public ProjectModelStore getModelProjectStore() {
		return projectStore;
	}

	public LocalComponent getMainComponent() {
		return mainComponent;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/** The file documents whose content was stored since the start. */
	public List<IDravivoObject> getStoredFiles() {
		return core.storedFiles;
	}
}
