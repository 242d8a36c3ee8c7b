// Stand-in for the host's session context: a data context over the session root object (an HttpSession in the web).
package com.allavan.data.datacontext;

public interface ISessionMap extends IDataContext {

	Object getRootObject();
}
