// Stand-in for the host's dictionary entry: id, level, filters and its place in the entry tree.
package com.allavan.server.dict;

import java.util.List;

public interface DictEntry {
	String getDictId();

	int getLevel();

	String getFilter1();

	String getFilter2();

	DictEntry getParent();

	List<DictEntry> getChildren();
}
