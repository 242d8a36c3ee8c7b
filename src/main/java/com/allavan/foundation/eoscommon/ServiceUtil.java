package com.allavan.foundation.eoscommon;

import com.allavan.access.client.ServiceContext;
import com.allavan.sca.host.IServiceInvoker;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.utility.StringUtil;
import com.primeton.ext.sca.client.SCAClientFactory;
import com.primeton.ext.sca.wsdl.WebServiceException;

import commonj.sdo.DataObject;

/*
 * 服务调用
 */
@Bizlet("Service operating tools")
public class ServiceUtil {

	/**
	 * invoke remote SCA service
	 * 
	 * @param repositoryHost
	 *            : repository host
	 * @param port
	 *            : repository port
	 * @param webcontext
	 *            : repository web context
	 * @param appName
	 *            : if not blank, the full serviceQName is appName + "$" +
	 *            serviceQName.
	 * @param serviceQName
	 *            the service name
	 * @param operationName
	 *            sca service operationName
	 * @param args
	 *            service input object
	 * @return service return object
	 * @throws Exception
	 */
	@Bizlet("Call remote SCA service")
	@SuppressWarnings("all")
	public static Object[] callScaService(String repositoryHost, int port, String webcontext, String appName,
			String serviceQName, String operationName, Object... args) throws Exception {
		// Same as the local call, except the service is looked up through a ServiceContext bound
		// to the given repository host, port and web context.
		return callService(getScaServiceInvoker(repositoryHost, port, webcontext, appName, serviceQName), operationName, args);
	}
	
    /**
     * Call SCA service
     * 
     * @param appName application name.
     * @param serviceQName the service name
     * @param operationName operation name
     * @param args service input parameters.
     * @return output object array.
     * @throws Exception
     */
	@Bizlet("Call SCA service")
	@SuppressWarnings("all")
	public static Object[] callScaService(String appName, String serviceQName, String operationName,
			Object... args) throws Exception {
		return callService(getScaServiceInvoker(appName, serviceQName), operationName, args);
	}
	
    /**
     * Call web service
     * 
     * @param wsdlElement the wsdl element
     * @param operationName operation name
     * @param args service input parameters.
     * @return output object array.
     * @throws Exception
     */
	@Bizlet("Call SCA service")
	@SuppressWarnings("all")
	public static Object[] callWebService(String wsdlElement, String operationName,
			Object... args) throws Exception {

		// "_eosNullObject" stands for a single null argument; a lone null means no arguments
		if(args != null && args.length == 1 && "_eosNullObject".equals(args[0])){
			// Example: args ["_eosNullObject"] invokes the operation with [null], while args null
			// or [null] invokes it with [].
			args = new Object[1];
			args[0] = null;
		} else if(args == null || (args.length == 1 && args[0] == null)){
			args = new Object[0];
		}
		return callService(getWebServiceInvoker(wsdlElement), operationName, args);
	}
		
	private static IServiceInvoker getScaServiceInvoker(String appName,
			String serviceQName) throws Exception {
		ServiceContext ctx = new ServiceContext();
		// A blank or null appName leaves the name unchanged; otherwise "app" and "com.x.Svc"
		// become "app$com.x.Svc".
		if (StringUtil.isNotNullAndBlank(appName)) {
			serviceQName = StringUtil.concat(appName, "$", serviceQName);
		}
		return ctx.locateService(serviceQName);
	}
	
	private static IServiceInvoker getScaServiceInvoker(String repositoryHost, int port, String webcontext, String appName,
			String serviceQName) throws Exception {
		// The port is passed as a string, for example 8080 becomes "8080"; the fourth constructor
		// argument is always null here.
		ServiceContext ctx = new ServiceContext(repositoryHost, port+"",
				webcontext, null);
		if (StringUtil.isNotNullAndBlank(appName)) {
			serviceQName = StringUtil.concat(appName, "$", serviceQName);
		}
		return ctx.locateService(serviceQName);
	}
	
	private static IServiceInvoker getWebServiceInvoker(String  wsdlElement) throws Exception{
		return SCAClientFactory.createWebServiceInvoker(wsdlElement);
	}
	
	private static Object[]
			callService(IServiceInvoker invoker,
			String operationName, Object... args) throws Exception {
		// When no invoker is returned, the caller gets an empty array instead of an exception,
		// which looks the same as an operation with no outputs.
		if (invoker == null) {
			return new Object[0];
		}
		return invoker.invoke(operationName, args);
	}
	
	/**
	 * @param elementQName
	 *            the fault element QName
	 * @param faultDetail
	 *            the fault detail
	 * @throws WebServiceException
	 */
	@Bizlet("throw ws exception")
	public void throwFault(String elementQName, DataObject faultDetail)
			throws WebServiceException {
		// This method always throws; it never returns normally.
		throw new WebServiceException(elementQName, faultDetail);
	}
	
	/**
	 * @param faultDetail
	 *            the fault detail
	 * @throws WebServiceException
	 */
	@Bizlet("throw ws exception")
	public void throwFault(DataObject faultDetail)
			throws WebServiceException {
		// The fault is built with a null element QName; only the detail object is passed on.
		throw new WebServiceException(null, faultDetail);
	}

}
