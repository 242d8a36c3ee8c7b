// Stand-in for the host's MUO map context factory: gives the session context outside a web request.
package com.allavan.data.datacontext;

public interface IMapContextFactory {

	ISessionMap getSessionMap();
}
