/*
 * Checks ServiceUtil's SCA and web-service calls against Calc objects registered in
 * ServiceRegistry, and its fault throwing. Each Calc adds its own base, so a result shows which
 * registration answered: 0 for svc.Calc, 100 for app$svc.Calc and 10 for ws.Calc.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.sca.host.ServiceRegistry;
import com.primeton.ext.sca.wsdl.WebServiceException;

import commonj.sdo.DataObject;

public class ServiceUtilTest {
	public static class Calc {
		private final int base;

		public Calc(int base) {
			this.base = base;
		}

		public int add(int a, int b) {
			return base + a + b;
		}

		public String echo(Object o) {
			return "echo:" + o;
		}

		public String none() {
			return "none";
		}
	}

	@BeforeClass
	public static void register() {
		ServiceRegistry.register("svc.Calc", new Calc(0));
		// The app$ prefix is the name that a call qualified with application app is expected to
		// resolve to.
		ServiceRegistry.register("app$svc.Calc", new Calc(100));
		ServiceRegistry.register("ws.Calc", new Calc(10));
	}

	@Test
	public void callScaService() throws Exception {
		// A blank application name is expected to use the plain name (0+1+2=3), while app selects
		// app$svc.Calc (100+1+2=103), in the remote form with host, port and context as well; an
		// unknown service gives an empty array.
		assertArrayEquals(new Object[] { 3 }, ServiceUtil.callScaService(" ", "svc.Calc", "add", 1, 2));
		assertArrayEquals(new Object[] { 103 }, ServiceUtil.callScaService("app", "svc.Calc", "add", 1, 2));
		assertArrayEquals(new Object[] { 103 }, ServiceUtil.callScaService("host", 8080, "ctx", "app", "svc.Calc", "add", 1, 2));
		assertEquals(0, ServiceUtil.callScaService(null, "svc.Unknown", "add", 1, 2).length);
	}

	@Test
	public void callWebServiceArguments() throws Exception {
		// The _eosNullObject marker is expected to reach echo as null, a null argument array calls
		// the no-argument none, and add gives 10+2+3=15.
		assertArrayEquals(new Object[] { "echo:null" }, ServiceUtil.callWebService("ws.Calc", "echo", "_eosNullObject"));
		assertArrayEquals(new Object[] { "none" }, ServiceUtil.callWebService("ws.Calc", "none", (Object[]) null));
		assertArrayEquals(new Object[] { 15 }, ServiceUtil.callWebService("ws.Calc", "add", 2, 3));
		assertEquals(0, ServiceUtil.callWebService("ws.Unknown", "add", 2, 3).length);
	}

	@Test
	public void throwFault() {
		DataObject detail = DataObjectUtil.createDataObject("com.primeton.das.datatype.AnyType");
		try {
			// The fault name is expected as the exception message and the same detail object as
			// its fault detail; without a name the message is null.
			new ServiceUtil().throwFault("{urn:x}Fault", detail);
			fail();
		} catch (WebServiceException e) {
			assertEquals("{urn:x}Fault", e.getMessage());
			assertSame(detail, e.getFaultDetail());
		}
		try {
			new ServiceUtil().throwFault(detail);
			fail();
		} catch (WebServiceException e) {
			assertNull(e.getMessage());
			assertSame(detail, e.getFaultDetail());
		}
	}
}
