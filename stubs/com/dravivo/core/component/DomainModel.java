// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the domain model read from the app model: entities, associations and enumerations.
package com.dravivo.core.component;

import com.dravivo.model.texts.ModelText;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DomainModel
{
	private List<MetaObject> entities = new ArrayList<MetaObject>();
	private List<Association> associations = new ArrayList<Association>();
	private List<Enumeration> enumerations = new ArrayList<Enumeration>();

	final transient Map<String, MetaObject> entitiesByName = new LinkedHashMap<String, MetaObject>();
	final transient Map<String, Association> associationsByName = new LinkedHashMap<String, Association>();
	final transient Map<String, Enumeration> enumerationsByName = new LinkedHashMap<String, Enumeration>();

	/** Indexes what was read, with the system entities for files and images. */
	DomainModel index() {
		entities.add(new MetaObject("System.FileDocument", null, "Name", "FileID"));
		entities.add(new MetaObject("System.Image", "System.FileDocument"));
		for (MetaObject entity : entities) {
			entity.model = this;
			entitiesByName.putIfAbsent(entity.name, entity);
		}
		for (Association association : associations)
			associationsByName.put(association.name, association);
		for (Enumeration enumeration : enumerations)
			enumerationsByName.put(enumeration.name, enumeration);
		return this;
	}

	boolean isSubClassOf(String superClass, String type) {
		for (MetaObject entity = entitiesByName.get(type); entity != null; entity = entitiesByName.get(entity.generalization))
			if (entity.name.equals(superClass))
				return true;
		return false;
	}

	static class MetaObject implements IMetaObject
	{
		private String name;
		private String generalization;
		private boolean persistable = true;
		/** Attribute name to type: String, Integer, Long, Decimal, Boolean, DateTime or an enumeration's name. */
		private Map<String, String> attributes = new LinkedHashMap<String, String>();
		private transient DomainModel model;

		MetaObject() {
		}

		MetaObject(String name, String generalization, String... stringAttributes) {
			this.name = name;
			this.generalization = generalization;
			for (String attribute : stringAttributes)
				attributes.put(attribute, attribute.equals("FileID") ? "Long" : "String");
		}

		@Override
		public boolean isPersistable() {
			return persistable;
		}

		@Override
		public Association getMetaAssociationParent(String associationName) {
			Association association = model.associationsByName.get(associationName);
			return association != null && model.isSubClassOf(association.parent, name) ? association : null;
		}

		@Override
		public IMetaPrimitive getMetaPrimitive(String attributeName) {
			final String type = attributeType(attributeName);
			return type == null ? null : () -> model.enumerationsByName.get(type);
		}

		/** The type of the attribute here or in a generalization, else null. */
		String attributeType(String attributeName) {
			String type = attributes.get(attributeName);
			MetaObject parent = generalization == null ? null : model.entitiesByName.get(generalization);
			return type != null || parent == null ? type : parent.attributeType(attributeName);
		}
	}

	static class Association implements IMetaAssociation
	{
		private String name;
		/** The entity that owns the association and holds its value. */
		private String parent;
		/** Reference or ReferenceSet. */
		private String type = "Reference";

		boolean isReferenceSet() {
			return "ReferenceSet".equals(type);
		}
	}

	static class Enumeration implements IMetaEnumeration
	{
		private String name;
		private List<EnumValue> values = new ArrayList<EnumValue>();

		@Override
		public Map<String, IMetaEnumValue> getEnumValues() {
			Map<String, IMetaEnumValue> result = new LinkedHashMap<String, IMetaEnumValue>();
			for (EnumValue value : values)
				result.put(value.name, value);
			return result;
		}
	}

	static class EnumValue implements IMetaEnumValue
	{
		private String name;
		private ModelText caption;
		private String image;

		@Override
		public String getI18NCaptionKey() {
			return caption.getId();
		}

		@Override
		public String getImage() {
			return image;
		}
	}
}
