// Stand-in for the host's dictionary manager: the types and entry trees of dicts.xml in the config folder:
// <dictType id child><entry id name filter1 filter2 rank seqno sortno status><name locale>..</name><entry../></entry></dictType>,
// entries nested in an entry being of the child type, one level deeper.
package com.allavan.server.dict;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.server.dict.impl.DictEntryImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class DictManager {
	private static volatile Map<String, DictType> types = load();

	public static void reloadAllDict() {
		types = load();
	}

	public static DictType getDictType(String dictTypeId) {
		return types.get(dictTypeId);
	}

	public static List<DictEntry> getDictEntries(String dictTypeId) {
		return types.get(dictTypeId).getDictEntries();
	}

	public static String getDictName(String dictTypeId, String dictId) {
		return getDictNameI18n(dictTypeId, dictId, "");
	}

	/** Throws NullPointerException for an unknown type or id. */
	public static String getDictNameI18n(String dictTypeId, String dictId, String locale) {
		for (DictEntry entry : types.get(dictTypeId).getDictEntries()) {
			if (entry.getDictId().equals(dictId)) {
				return ((DictEntryImpl) entry).getDictName(locale);
			}
		}
		throw new NullPointerException("no entry " + dictId + " in " + dictTypeId);
	}

	private static Map<String, DictType> load() {
		File file = new File(ApplicationContext.getInstance().getApplicationConfigPath(), "dicts.xml");
		Map<String, DictType> loaded = new LinkedHashMap<String, DictType>();
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("dictType");
			for (int i = 0; i < list.getLength(); i++) {
				String id = ((Element) list.item(i)).getAttribute("id");
				loaded.put(id, new DictType(id));
			}
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				DictType type = loaded.get(e.getAttribute("id"));
				type.child = loaded.get(e.getAttribute("child"));
				for (Element entry : children(e, "entry")) {
					read(entry, type, null, 1);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		return loaded;
	}

	private static DictEntryImpl read(Element e, DictType type, DictEntry parent, int level) {
		Map<String, String> names = new HashMap<String, String>();
		names.put("", e.getAttribute("name"));
		for (Element name : children(e, "name")) {
			names.put(name.getAttribute("locale"), name.getTextContent().trim());
		}
		DictEntryImpl entry = new DictEntryImpl(e.getAttribute("id"), names, level, attribute(e, "filter1"),
				attribute(e, "filter2"), parent, number(e, "rank"), number(e, "seqno"), number(e, "sortno"), attribute(e, "status"));
		type.getDictEntries().add(entry);
		for (Element child : children(e, "entry")) {
			entry.getChildren().add(read(child, type.child, entry, level + 1));
		}
		return entry;
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static int number(Element e, String name) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> found = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag)) {
				found.add((Element) n);
			}
		}
		return found;
	}
}
