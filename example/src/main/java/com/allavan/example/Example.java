/*
 * Runs one sample order through the foundation utilities from start to finish. It first gives the
 * config and work paths a default only when no system property already sets them. It then loads
 * the SDO type helper and sets the locale, a context on the stack and a logger component name, all
 * before any data object is built. After that it inserts an order with two items in one cascade
 * and reads back a counted page of that customer's orders. Last, it fills a dictionary label for
 * the status and prints a configuration value and a bracketed calculation.
 */
package com.allavan.example;

import java.util.Date;
import java.util.Locale;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.MapDataContext;
import com.allavan.foundation.common.utils.MathUtil;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.foundation.database.DatabaseExt;
import com.allavan.foundation.eoscommon.BusinessDictUtil;
import com.allavan.foundation.eoscommon.ConfigurationUtil;
import com.primeton.common.logging.impl.LoggerInfoHelper;
import com.primeton.ext.data.sdo.helper.ExtendedTypeHelper;

import commonj.sdo.DataObject;

/**
 * Does the host's part for the bizlets: points the stand-ins at a config folder (system property
 * app.config.path, example/config by default), sets up the data contexts and the current
 * component, then calls a few bizlets as a logic flow would and prints what they return.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The value is set only when absent, so a -D option on the command line takes precedence
		// over the default folder.
		if (System.getProperty("app.config.path") == null) {
			System.setProperty("app.config.path", "example/config");
		}
		if (System.getProperty("app.work.path") == null) {
			System.setProperty("app.work.path", "target/work");
		}
		// a host loads its SDO types when it starts, before anything uses them
		Class.forName(ExtendedTypeHelper.class.getName());
		DataContextManager.current().setCurrentLocale(Locale.US);
		// The stack gets a fresh map context on top, as the tests' setup also does before calling
		// the context utilities.
		DataContextManager.current().getContextStack().push(new MapDataContext());
		LoggerInfoHelper.getCurrentLoggerContext().setContextQName("com.allavan.example.ExampleComponent");

		DataObject order = DataObjectUtil.createDataObject("com.allavan.example.Order");
		order.set("customer", "ACME");
		order.set("amount", "25.50");
		order.set("status", "NEW");
		order.set("created", new Date());
		// Each item is added to the order's own items list, so the cascade insert below sees both
		// children through the parent.
		for (String product : new String[] { "pen", "ink" }) {
			DataObject item = DataObjectUtil.createDataObject("com.allavan.example.OrderItem");
			item.set("product", product);
			item.set("quantity", 2);
			order.getList("items").add(item);
		}
		// The cascade insert fills in the missing keys on the same objects, so orderId and each
		// itemId are read straight back from them. SDO paths index from 1, so items[1] is the pen
		// and items[2] the ink.
		DatabaseExt.insertEntityCascade("default", order);
		System.out.println("inserted order " + order.get("orderId") + " for " + order.get("customer")
				+ " with items " + order.getDataObject("items[1]").get("itemId") + ", " + order.getDataObject("items[2]").get("itemId"));

		DataObject template = DataObjectUtil.createDataObject("com.allavan.example.Order");
		template.set("customer", "ACME");
		// With isCount set, the total number of matches is written back into this same pageCond as
		// count (as Pagination.doQueryPageCond does), and the print reads it from there.
		DataObject pageCond = DataObjectUtil.createDataObject("com.allavan.foundation.PageCond");
		pageCond.set("begin", 0);
		pageCond.set("length", 10);
		pageCond.set("isCount", true);
		DataObject[] page = DatabaseExt.queryEntitiesByTemplateWithPage("default", template, pageCond);
		// page[0] is assumed to exist: the order inserted above has customer ACME, so it matches
		// the template.
		System.out.println("page of orders: " + page.length + " of " + pageCond.get("count") + ", first amount "
				+ page[0].get("amount"));

		// An AnyType object takes properties of any name, so both status and the statusName filled
		// from the OrderStatus dictionary can be set on it.
		DataObject view = DataObjectUtil.createDataObject("com.primeton.das.datatype.AnyType");
		view.set("status", order.get("status"));
		BusinessDictUtil.fillEntityWithDictValues(view, "status", "OrderStatus", "statusName");
		System.out.println("status " + view.get("status") + " reads " + view.get("statusName"));

		System.out.println("currency: " + ConfigurationUtil.getUserConfigSingleValue("Order", "limits", "currency"));
		// The result comes back as text; the bracket is evaluated first, so this is 25.50*1.2.
		System.out.println("25.50*(1+0.2) = " + new MathUtil().calculateWithBracket("25.50*(1+0.2)"));
	}
}
