// Stand-in for the host's service invoker: calls one operation of a located service.
package com.allavan.sca.host;

public interface IServiceInvoker {
	Object[] invoke(String operationName, Object... args) throws Exception;
}
