// Stand-in for the host's dictionary entry: the entry with its names per locale, rank, seqno, sortno and status.
package com.allavan.server.dict.impl;

import com.allavan.server.dict.DictEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DictEntryImpl implements DictEntry {
	private final String dictId;

	private final Map<String, String> names;

	private final int level;

	private final String filter1;

	private final String filter2;

	private final DictEntry parent;

	private final List<DictEntry> children = new ArrayList<DictEntry>();

	private final int rank;

	private final int seqno;

	private final int sortno;

	private final String status;

	/** names: the name per locale string ("zh_CN"), the plain name under "". */
	public DictEntryImpl(String dictId, Map<String, String> names, int level, String filter1, String filter2, DictEntry parent,
			int rank, int seqno, int sortno, String status) {
		this.dictId = dictId;
		this.names = names;
		this.level = level;
		this.filter1 = filter1;
		this.filter2 = filter2;
		this.parent = parent;
		this.rank = rank;
		this.seqno = seqno;
		this.sortno = sortno;
		this.status = status;
	}

	public String getDictId() {
		return dictId;
	}

	/** The name in that locale, else the plain name. */
	public String getDictName(String locale) {
		String name = names.get(locale);
		return name != null ? name : names.get("");
	}

	public int getLevel() {
		return level;
	}

	public String getFilter1() {
		return filter1;
	}

	public String getFilter2() {
		return filter2;
	}

	public DictEntry getParent() {
		return parent;
	}

	public List<DictEntry> getChildren() {
		return children;
	}

	public int getRank() {
		return rank;
	}

	public int getSeqno() {
		return seqno;
	}

	public int getSortno() {
		return sortno;
	}

	public String getStatus() {
		return status;
	}
}
