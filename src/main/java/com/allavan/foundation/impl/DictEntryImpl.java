/*
 * Stores a dictionary entry as an SDO data object, reading and writing each property by its fixed
 * index in the type rather than by name. Getters convert the raw stored value with DataUtil, and
 * the parent and children properties link entries into a tree.
 */
package com.allavan.foundation.impl;

import com.allavan.foundation.DictEntry;
import com.primeton.ext.data.sdo.DataUtil;
import com.primeton.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

import java.util.List;

/**
 * 字典实现类
 * 
 */
public class DictEntryImpl extends ExtendedDataObjectImpl implements DictEntry {

	private static final long serialVersionUID = -4024765112526567222L;
	/**
	 * These indexes must match the property order of the entry type; if they drift, each accessor
	 * reads or writes the wrong property.
	 */
	private static final int DICT_ID = 0;
	private static final int DICT_NAME = 1;
	private static final int LEVEL = 2;
	private static final int FILTER1 = 3;
	private static final int FILTER2 = 4;
	private static final int PARENT = 5;
	private static final int CHILDREN = 6;

	/**
     * 构造函数
     */
	public DictEntryImpl(Type type) {
		super(type);
	}
	
	/**
	 * Checks that this object has the dictionary entry type.
	 */
	protected void validate() {
		validateType(TYPE);
	}
	
	/**
	 * Creates an entry of the default dictionary entry type.
	 */
	public DictEntryImpl() {
		this(TYPE);
	}

	@SuppressWarnings("unchecked")
	public List<DictEntry> getChildren() {
		// The cast is unchecked, so it holds only if the children list contains DictEntry objects;
		// any other element fails later, when it is read.
		return (List<DictEntry>) getList(CHILDREN,true);
	}

	public String getDictId() {
		return DataUtil.toString(super.getByIndex(DICT_ID,true));
	}

	public String getDictName() {
		return DataUtil.toString(super.getByIndex(DICT_NAME,true));
	}

	public String getFilter1() {
		return DataUtil.toString(super.getByIndex(FILTER1,true));
	}

	public String getFilter2() {
		return DataUtil.toString(super.getByIndex(FILTER2,true));
	}

	public int getLevel() {
		return DataUtil.toInt(super.getByIndex(LEVEL,true));
	}

	public DictEntry getParent() {
		// A plain cast, so a stored value that is not a DictEntry throws ClassCastException here.
		return (DictEntry)super.getByIndex(PARENT,true);
	}

	public void setChildren(List<DictEntry> children) {
		super.setByIndex(CHILDREN, children);
	}

	public void setDictId(String dictId) {
		super.setByIndex(DICT_ID, dictId);
	}

	public void setDictName(String dictName) {
		super.setByIndex(DICT_NAME, dictName);
	}

	public void setFilter1(String filter1) {
		super.setByIndex(FILTER1, filter1);
	}

	public void setFilter2(String filter2) {
		super.setByIndex(FILTER2, filter2);
	}

	public void setLevel(int level) {
		// The int is autoboxed to an Integer before it is stored.
		super.setByIndex(LEVEL, level);
	}

	public void setParent(DictEntry parent) {
		super.setByIndex(PARENT, parent);
	}
}
