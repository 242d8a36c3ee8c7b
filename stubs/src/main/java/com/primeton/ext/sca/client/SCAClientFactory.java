// Stand-in for the host's client factory: a web service is looked up by its WSDL element in the in-process ServiceRegistry.
package com.primeton.ext.sca.client;

import com.allavan.sca.host.IServiceInvoker;
import com.allavan.sca.host.ServiceRegistry;

public class SCAClientFactory {
	public static IServiceInvoker createWebServiceInvoker(String wsdlElement) {
		return ServiceRegistry.locate(wsdlElement);
	}
}
