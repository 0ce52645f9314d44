// Stand-in of the Dravivo runtime (the host program that loads this plug-in), not the runtime itself:
// the id of an object; ids are equal when their numbers are.
package com.dravivo.core.component;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

class DravivoIdentifier implements IDravivoIdentifier
{
	private final long id;
	private final String type;

	DravivoIdentifier(long id, String type) {
		this.id = id;
		this.type = type;
	}

	@Override
	public long toLong() {
		return id;
	}

	@Override
	public String getObjectType() {
		return type;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof IDravivoIdentifier && ((IDravivoIdentifier) other).toLong() == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return type + ":" + id;
	}
}
