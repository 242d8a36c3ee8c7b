// Stand-in for the host's service client context: locates services in the in-process ServiceRegistry.
// The remote form (repository host, port, web context) resolves in the same registry.
package com.allavan.access.client;

import com.allavan.sca.host.IServiceInvoker;
import com.allavan.sca.host.ServiceRegistry;

public class ServiceContext {
	public ServiceContext() {
	}

	public ServiceContext(String host, String port, String webContext, String appName) {
	}

	public IServiceInvoker locateService(String serviceQName) {
		return ServiceRegistry.locate(serviceQName);
	}
}
