// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// an object of the app's data: attribute values and the associations it owns.
package com.dravivo.core.component;

import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.core.objectmanagement.member.DravivoObjectMember;
import com.dravivo.core.objectmanagement.member.DravivoObjectReference;
import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DravivoObject implements IDravivoObject
{
	private final DravivoIdentifier id;
	private final DomainModel.MetaObject metaObject;
	final Map<String, Object> values = new HashMap<String, Object>();

	DravivoObject(DravivoIdentifier id, DomainModel.MetaObject metaObject) {
		this.id = id;
		this.metaObject = metaObject;
	}

	@Override
	public IDravivoIdentifier getId() {
		return id;
	}

	@Override
	public String getType() {
		return id.getObjectType();
	}

	@Override
	public DomainModel.MetaObject getMetaObject() {
		return metaObject;
	}

	@Override
	@SuppressWarnings("unchecked")
	public IDravivoObjectMember<?> getMember(IContext context, String memberName) {
		DomainModel.Association association = metaObject.getMetaAssociationParent(memberName);
		if (association != null)
			return association.isReferenceSet()
					? new DravivoObjectReferenceSet(memberName, (List<IDravivoIdentifier>) values.get(memberName))
					: new DravivoObjectReference(memberName, (IDravivoIdentifier) values.get(memberName));
		IMetaPrimitive primitive = metaObject.getMetaPrimitive(memberName);
		if (primitive == null)
			throw new DravivoRuntimeException("Entity " + getType() + " has no member " + memberName);
		IMetaEnumeration enumeration = primitive.getEnumeration();
		return enumeration != null ? new DravivoEnum(memberName, (String) values.get(memberName), enumeration)
				: new DravivoObjectMember<Object>(memberName, values.get(memberName));
	}

	@Override
	public Object getValue(IContext context, String memberName) {
		return getMember(context, memberName).getValue(context);
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
