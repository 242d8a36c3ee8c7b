// Stand-in for the host's configuration: the values of one config file,
// <module name="..."><group name="..."><configValue key="...">value</configValue></group></module>.
package com.allavan.infra.config;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Configuration {
	private final Map<String, String> values = new HashMap<String, String>();

	/** A missing file gives a configuration without values. */
	public Configuration(File file) {
		if (!file.isFile()) {
			return;
		}
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("configValue");
			for (int i = 0; i < list.getLength(); i++) {
				Element value = (Element) list.item(i);
				Element group = (Element) value.getParentNode();
				Element module = (Element) group.getParentNode();
				values.put(module.getAttribute("name") + '\n' + group.getAttribute("name") + '\n' + value.getAttribute("key"),
						value.getTextContent().trim());
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	public String getConfigValue(String module, String group, String key) {
		return values.get(module + '\n' + group + '\n' + key);
	}
}
