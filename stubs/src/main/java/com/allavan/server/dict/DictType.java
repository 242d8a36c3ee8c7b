// Stand-in for the host's dictionary type: its entries (in file order) and the type of their child entries.
package com.allavan.server.dict;

import java.util.ArrayList;
import java.util.List;

public class DictType {
	private final String dictTypeId;

	private final List<DictEntry> dictEntries = new ArrayList<DictEntry>();

	DictType child;

	DictType(String dictTypeId) {
		this.dictTypeId = dictTypeId;
	}

	public String getDictTypeId() {
		return dictTypeId;
	}

	public List<DictEntry> getDictEntries() {
		return dictEntries;
	}

	public DictType getChild() {
		return child;
	}
}
