// Stand-in for the host's service runtime: an in-process registry of service objects by name,
// filled by the host's part; an operation is the public method of that name taking the args.
package com.allavan.sca.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.reflect.MethodUtils;

public class ServiceRegistry {
	private static final Map<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

	public static void register(String name, Object service) {
		SERVICES.put(name, service);
	}

	/** The invoker of the named service, null when none is registered. */
	public static IServiceInvoker locate(String name) {
		final Object service = SERVICES.get(name);
		if (service == null)
			return null;
		return new IServiceInvoker() {
			public Object[] invoke(String operationName, Object... args) throws Exception {
				return ServiceRegistry.invoke(service.getClass(), service, operationName, args);
			}
		};
	}

	/** Calls the method (static when target is null); a void method gives no outputs, any other one output. */
	public static Object[] invoke(Class<?> cls, Object target, String operationName, Object[] args) throws Exception {
		Method m = MethodUtils.getMatchingAccessibleMethod(cls, operationName, ClassUtils.toClass(args));
		if (m == null)
			throw new NoSuchMethodException(cls.getName() + "." + operationName);
		try {
			Object result = m.invoke(target, args);
			return m.getReturnType() == void.class ? new Object[0] : new Object[] { result };
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
