// Stand-in for the host's xpath locator: sets a value on a data object by path ("a/b[2]/c", 1-based
// indexes), creating the data objects missing along the path.
package com.allavan.data.xpath;

import java.util.List;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataFactory;

public class XPathLocator {

	public static XPathLocator newInstance() {
		return new XPathLocator();
	}

	public void setValue(DataObject root, String xpath, Object value) {
		String[] steps = xpath.split("/");
		DataObject current = root;
		for (int i = 0; i < steps.length - 1; i++) {
			String step = steps[i];
			int bracket = step.indexOf('[');
			String name = bracket < 0 ? step : step.substring(0, bracket);
			int index = bracket < 0 ? 1 : Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
			Property property = current.getInstanceProperty(name);
			if (property == null) {
				throw new IllegalArgumentException("no property " + name + " in " + current.getType().getName());
			}
			if (property.isMany()) {
				List<DataObject> list = current.getList(property);
				while (list.size() < index) {
					list.add(DataFactory.INSTANCE.create(property.getType()));
				}
				current = list.get(index - 1);
			} else {
				DataObject next = current.getDataObject(property);
				if (next == null) {
					next = DataFactory.INSTANCE.create(property.getType());
					current.set(property, next);
				}
				current = next;
			}
		}
		current.set(steps[steps.length - 1], value);
	}
}
