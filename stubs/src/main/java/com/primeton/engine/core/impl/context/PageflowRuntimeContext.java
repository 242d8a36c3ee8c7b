// Stand-in for the host's page-flow runtime context: a data context on the context stack with its flow context.
package com.primeton.engine.core.impl.context;

import com.allavan.data.datacontext.IDataContext;
import com.allavan.data.datacontext.MapDataContext;

public class PageflowRuntimeContext extends MapDataContext {

	private final IDataContext flowContext = new MapDataContext();

	public IDataContext getFlowContext() {
		return flowContext;
	}
}
