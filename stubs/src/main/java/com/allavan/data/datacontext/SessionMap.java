// Stand-in for the host's session context implementation: a map data context with its root object.
package com.allavan.data.datacontext;

public class SessionMap extends MapDataContext implements ISessionMap {

	private final Object rootObject;

	public SessionMap(Object rootObject) {
		this.rootObject = rootObject;
	}

	public Object getRootObject() {
		return rootObject;
	}
}
