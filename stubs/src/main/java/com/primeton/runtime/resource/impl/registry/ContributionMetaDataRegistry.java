// Stand-in for the host's contribution registry: the contributions of contributions.xml in the config folder,
// keyed by the path of each contribution's folder (<config>/contributions/<name>).
package com.primeton.runtime.resource.impl.registry;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.resource.ContributionMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContributionMetaDataRegistry {
	private static final ContributionMetaDataRegistry INSTANCE = new ContributionMetaDataRegistry();

	private final Map<String, ContributionMetaData> metaDatas = new LinkedHashMap<String, ContributionMetaData>();

	private ContributionMetaDataRegistry() {
		File config = new File(ApplicationContext.getInstance().getApplicationConfigPath()).getAbsoluteFile();
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(config, "contributions.xml")).getElementsByTagName("contribution");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				String name = e.getAttribute("name");
				File location = new File(config, "contributions/" + name);
				metaDatas.put(location.getPath(), new ContributionMetaData(name, location, attributes(e, "model", "folder"),
						attributes(e, "component", "name")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read contributions.xml in " + config, e);
		}
	}

	private static List<String> attributes(Element parent, String tag, String attribute) {
		List<String> values = new ArrayList<String>();
		NodeList list = parent.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			values.add(((Element) list.item(i)).getAttribute(attribute));
		}
		return values;
	}

	public static ContributionMetaDataRegistry getInstance() {
		return INSTANCE;
	}

	public Map<String, ContributionMetaData> getContributionMetaDatas() {
		return metaDatas;
	}
}
