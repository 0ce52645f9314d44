// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// a member of an object holding a plain attribute value.
package com.dravivo.core.objectmanagement.member;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;

import java.util.ArrayList;
import java.util.List;

public class DravivoObjectMember<T> implements IDravivoObjectMember<T>
{
	private final String name;
	private final T value;

	public DravivoObjectMember(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	/** A list value is handed out as a copy, so callers may change it. */
	@Override
	@SuppressWarnings("unchecked")
	public T getValue(IContext context) {
		return value instanceof List ? (T) new ArrayList<Object>((List<?>) value) : value;
	}

	@Override
	public boolean hasReadAccess(IContext context) {
		return true;
	}
}
