/*
 * Resolves business dictionary IDs to display names through DictManager and either copies those
 * names into SDO DataObjects or exposes dictionary entries as DataObjects of the entity
 * com.allavan.foundation.DictEntry. All the fill methods end in fill, which reads an ID property,
 * looks up the name via getDictName and writes it to a target property. Name lookups go through
 * getDictNameI18n, which uses the current data context's locale when one is set. Tree results are
 * built by handleEntries, which recurses through child entries and child dictionary types.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.foundation.common.utils.StringUtil;
import com.allavan.foundation.data.DataContextUtil;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.server.dict.DictEntry;
import com.allavan.server.dict.DictManager;
import com.allavan.server.dict.DictType;
import com.allavan.server.dict.impl.DictEntryImpl;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Bizlet("Business dict operating tools")
public class BusinessDictUtil {
	/**
	 * These are the entity name and property names set on every DataObject this class builds.
	 */
	private final static String ENTITY_DICT_ENTRY = "com.allavan.foundation.DictEntry";
	private final static String PROPERTY_DICT_ID = "dictID";
	private final static String PROPERTY_DICT_NAME = "dictName";
	private final static String PROPERTY_LEVEL = "level";
	private final static String PROPERTY_FILTER1 = "filter1";
	private final static String PROPERTY_FILTER2 = "filter2";
	private final static String PROPERTY_PARENT = "parent";
	private final static String PROPERTY_CHILDREN = "children";
	private final static String PROPERTY_RANK = "rank";
	private final static String PROPERTY_STATUS = "status";
	private final static String PROPERTY_SORT_NO = "sortNo";
	private final static String PROPERTY_SEQ_NO = "seqNo";

	@Bizlet(value = "Reload business dict", params = {})
	public static void reLoad() {
		DictManager.reloadAllDict();
	}
	
	/**
	 * Accepts an array or a List of DataObjects and fills each element. Null returns at once, and
	 * any other type throws EOSRuntimeException "24000008" with the class name. Array elements are
	 * cast to DataObject, so other element types fail with ClassCastException.
	 */
	@Bizlet(value = "Fill the property of the dataObject  with business dict ", params={@BizletParam(index=1,type=ParamType.CONSTANT),
			@BizletParam(index=2,type=ParamType.CONSTANT),@BizletParam(index=3,type=ParamType.CONSTANT)})
	public static void fillPropertyWithDictValue(Object dataObjects, String dictTypeId, String dictIdPropertyName,
			String filledPropertyName) {
		if (dataObjects == null) {
			return;
		}
		if (dataObjects.getClass().isArray()) {
			int len = Array.getLength(dataObjects);
			for (int i = 0; i < len; i++) {
				DataObject dataObject = (DataObject) Array.get(dataObjects, i);
				fill(dataObject, dictTypeId, dictIdPropertyName, filledPropertyName);
			}
		} else if (dataObjects instanceof List) {
			List<DataObject> list = (List<DataObject>) dataObjects;
			for (DataObject dataObject : list) {
				fill(dataObject, dictTypeId, dictIdPropertyName, filledPropertyName);
			}
		} else {
			throw new EOSRuntimeException("24000008", new String[] { dataObjects.getClass().getName() });
		}
	}
	
	@Bizlet(value = "Get the value of business dict")
	public static String getDictName(String dictTypeId, String dictId) {
		// A blank type or ID is rejected with code "24000001", naming the blank argument.
		checkStringParams(new String[] { "dictTypeId", "dictId" }, new String[] { dictTypeId, dictId });
		try {
			return getDictNameI18n(dictTypeId, dictId);
		} catch (NullPointerException e) {
			throw new EOSRuntimeException("24000024", new String[] { dictTypeId, dictId });
		}
	}
	
	/**
	 * Does nothing for a null or empty array or when no params are given; otherwise it applies the
	 * same triples to every element.
	 */
	@Bizlet(value = "Fill the property of the dataObjects  with business dict ", params={@BizletParam(index=1,type=ParamType.CONSTANT)})
	public static void fillEntitiesWithDictValues(DataObject[] dataObjects, String... params) {
		if (dataObjects == null || dataObjects.length == 0)
			return;
		if (params.length == 0)
			return;
		for (DataObject dataObject : dataObjects)
			fillEntityWithDictValues(dataObject, params);
	}
	
	@Bizlet(value = "Fill the property of dataObject with business dict ", params={@BizletParam(index=1,type=ParamType.CONSTANT)})
	public static void fillEntityWithDictValues(DataObject dataObject, String... params) {
		if (dataObject == null)
			return;
		if (params.length == 0)
			return;
		int paramLength = params.length;
		// params are triples of (dictIdPropertyName, dictTypeId, filledPropertyName)
		if (paramLength % 3 != 0)
			throw new EOSRuntimeException("24000015",
					new String[] { StringUtil.collectionToString(params, ",") });

		// Each triple is reordered for fill. For example, ("sexId", "SEX", "sexName") calls
		// fill(obj, "SEX", "sexId", "sexName"), which reads sexId, looks it up in dict type SEX
		// and writes the name to sexName.
		for (int i = 0; i < paramLength; i = i + 3) {
			fill(dataObject, params[i + 1], params[i], params[i + 2]);
		}
	}

	/**
	 * Blank names are skipped silently. For a closed type the target property must already exist,
	 * otherwise EOSRuntimeException "24000022" is thrown; open types accept new properties. A
	 * blank ID leaves the target untouched; otherwise the target is overwritten with the name from
	 * getDictName.
	 */
	private static void fill(DataObject dataObject, String dictTypeId, String dictIdPropertyName,
			String filledPropertyName) {
		if (dataObject == null)
			return;

		if (StringUtil.isBlank(filledPropertyName) || StringUtil.isBlank(dictTypeId)
				|| StringUtil.isBlank(dictIdPropertyName))
			return;
		if (!dataObject.getType().isOpen() && dataObject.getInstanceProperty(filledPropertyName) == null)
			throw new EOSRuntimeException("24000022",
					new String[] { filledPropertyName, DataObjectUtil.getEntityName(dataObject) });
		String dictId = dataObject.getString(dictIdPropertyName);
		if (StringUtil.isBlank(dictId))
			return;
		String dictValue = getDictName(dictTypeId, dictId);
		dataObject.set(filledPropertyName, dictValue);
	}

	/**
	 * Names and values are parallel arrays, and the first blank value throws "24000001" with its
	 * matching name.
	 */
	private static void checkStringParams(String[] paramNames, String[] paramValues) {
		for (int i = 0; i < paramValues.length; i++) {
			if (StringUtil.isBlank(paramValues[i])) {
				throw new EOSRuntimeException("24000001",
						new String[] { paramNames[i] });
			}
		}
	}

	@Bizlet(value = "Get child dict according to the child dict type and parent dict's id")
	public static DataObject[] getChildDictInfo(String childDictTypeId, String parentDictId) {
		if (StringUtil.isBlank(childDictTypeId)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "childDictTypeId" });
		}
		List<DictEntry> dictEntries = DictManager.getDictEntries(childDictTypeId);
		List<DataObject> results = new ArrayList<DataObject>();
		for (int i = 0; i < dictEntries.size(); i++) {
			DictEntry child = dictEntries.get(i);
			// An entry without a parent matches only when parentDictId is null. Otherwise its
			// parent's ID must equal parentDictId, so a null parentDictId never matches an entry
			// that has a parent.
			if (child.getParent() == null ? parentDictId == null : (child.getParent().getDictId()
					.equals(parentDictId))) {
				// Only dictID and the localized dictName are set on these results.
				DataObject dictObj = DataObjectUtil.createDataObject(ENTITY_DICT_ENTRY);
				dictObj.set(PROPERTY_DICT_ID, child.getDictId());
				dictObj.set(PROPERTY_DICT_NAME, getDictNameI18n(childDictTypeId, child.getDictId()));
				results.add(dictObj);
			}
		}
		return results.toArray(new DataObject[0]);
	}
	
	@Bizlet(value = "Get Current business dict")
	public static DataObject[] getCurrentDictInfoByType(String dictTypeId) {
		if (StringUtil.isBlank(dictTypeId)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "dictTypeId" });
		}
		// Lists every entry of the type in the order DictManager returns them, with only the ID
		// and the localized name set.
		List<DictEntry> dictEntries = DictManager.getDictEntries(dictTypeId);
		DataObject[] results = new DataObject[dictEntries.size()];
		for (int i = 0; i < dictEntries.size(); i++) {
			DictEntry entry = dictEntries.get(i);
			DataObject dictObj = DataObjectUtil.createDataObject(ENTITY_DICT_ENTRY);
			dictObj.set(PROPERTY_DICT_ID, entry.getDictId());
			dictObj.set(PROPERTY_DICT_NAME, getDictNameI18n(dictTypeId, entry.getDictId()));
			results[i] = dictObj;
		}
		return results;
	}

	@Bizlet(value = "Get  bussiness dict information according to the dict type", params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static DataObject[] getDictInfoByType(String dictTypeId) {
		if (StringUtil.isBlank(dictTypeId)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "dictTypeId" });
		}
		DictType type = DictManager.getDictType(dictTypeId);
		// An unknown type yields an empty array rather than an error. Otherwise the result keeps
		// the full tree, unsorted.
		if (type == null) {
			return new DataObject[0];
		}
		List<DataObject> lsSDO = handleEntries(type.getDictEntries(), null, null, type);
		return lsSDO.toArray(new DataObject[lsSDO.size()]);
	}
	
	@Bizlet(value = "Get business dict information according to the dict type and sort by specified property", params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static DataObject[] getDictInfoByTypeAndSort(String dictTypeId, String orderPropertyName, boolean asc) {
		if (StringUtil.isBlank(dictTypeId)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "dictTypeId" });
		}
		if (StringUtil.isBlank(orderPropertyName)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "orderPropertyName" });
		}
		DictType type = DictManager.getDictType(dictTypeId);
		if (type == null) {
			return new DataObject[0];
		}
		// The comparator is passed down the recursion, so each level of siblings is sorted by
		// orderPropertyName on its own and children stay under their parent.
		List<DataObject> lsSDO = handleEntries(type.getDictEntries(), null, new DataContextUtil.DataObjectComparator(
				orderPropertyName, asc), type);
		return lsSDO.toArray(new DataObject[lsSDO.size()]);
	}

	/**
	 * Converts one level of entries, then recurses into each entry's children with
	 * dicttype.getChild(), so names at depth n are looked up in the n-th nested type. Each child
	 * gets a link to its parent DataObject. When c is given, sorting runs after the whole level is
	 * built.
	 */
	private static List<DataObject> handleEntries(List<DictEntry> entries, DataObject parent, Comparator<DataObject> c,
			DictType dicttype) {
		List<DataObject> sdoes = new ArrayList<DataObject>();
		for (DictEntry dictEntry : entries) {
			DataObject sdoEntry = DataObjectUtil.createDataObject(ENTITY_DICT_ENTRY);
			sdoEntry.set(PROPERTY_DICT_ID, dictEntry.getDictId());
			sdoEntry.set(PROPERTY_DICT_NAME, getDictNameI18n(dicttype.getDictTypeId(), dictEntry.getDictId()));
			sdoEntry.set(PROPERTY_LEVEL, dictEntry.getLevel());
			sdoEntry.set(PROPERTY_FILTER1, dictEntry.getFilter1());
			sdoEntry.set(PROPERTY_FILTER2, dictEntry.getFilter2());
			// Rank, sequence number, sort number and status exist only on DictEntryImpl, so other
			// implementations leave these properties unset.
			if (dictEntry instanceof DictEntryImpl) {
				DictEntryImpl impl = (DictEntryImpl) dictEntry;
				sdoEntry.set(PROPERTY_RANK, impl.getRank());
				sdoEntry.set(PROPERTY_SEQ_NO, impl.getSeqno());
				sdoEntry.set(PROPERTY_SORT_NO, impl.getSortno());
				sdoEntry.set(PROPERTY_STATUS, impl.getStatus());
			}
			if (null != parent)
				sdoEntry.set(PROPERTY_PARENT, parent);
			List<DictEntry> children = dictEntry.getChildren();
			// The children property is set only when getChildren returns a list; a null list
			// leaves it unset.
			if (null != children) {
				List<DataObject> sdoChildren = handleEntries(children, sdoEntry, c, dicttype.getChild());
				sdoEntry.set(PROPERTY_CHILDREN, sdoChildren);
			}
			sdoes.add(sdoEntry);
		}
		if (c != null)
			Collections.sort(sdoes, c);
		return sdoes;
	}

	/**
	 * Behaves as fillPropertyWithDictValue, with the ID property named valueField and the target
	 * named newField.
	 */
	public static void appendFieldByDictID(Object dataObjs, String dictTypeId, String valueField, String newField) {
		fillPropertyWithDictValue(dataObjs, dictTypeId, valueField, newField);
	}

	/**
	 * Delegates unchanged to fillEntitiesWithDictValues, with the same triple format.
	 */
	public static void getEntitiesDesc(DataObject[] dataObjects, String... params) {
		fillEntitiesWithDictValues(dataObjects, params);
	}

	/**
	 * Delegates unchanged to fillEntityWithDictValues, with the same triple format.
	 */
	public static void getEntityDesc(DataObject dataObject, String... params) {
		fillEntityWithDictValues(dataObject, params);
	}

	/**
	 * Passes the locale to DictManager in its toString form, such as "zh_CN". With no locale in
	 * the current data context, it falls back to the plain name lookup.
	 */
	private static String getDictNameI18n(String dictTypeId, String dictId) {
		Locale currentLocale = DataContextManager.current().getCurrentLocale();
		if (currentLocale != null) {
			return DictManager.getDictNameI18n(dictTypeId, dictId, currentLocale.toString());
		}
		return DictManager.getDictName(dictTypeId, dictId);
	}

}
