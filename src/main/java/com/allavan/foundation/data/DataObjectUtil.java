/*
 * Static helpers for SDO DataObjects, each marked @Bizlet so it can be called as a business
 * function. createDataObject finds a type by its full name through ExtendedTypeHelper, and
 * convertDataObject, convertDataObjects and the Excel import all build their objects with it.
 * getEntityName feeds checkEntityName and several error messages. convertDataObjects walks an
 * array or List using getSizeOrLength and the private element accessor, converting each item by
 * property name. importExcelToDataObject reads every sheet of an HSSF workbook row by row and
 * writes mapped cells into one new object per row through an XPath locator.
 */
package com.allavan.foundation.data;

import com.allavan.data.xpath.XPathLocator;
import com.allavan.foundation.common.utils.StringUtil;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;
import com.primeton.ext.das.common.DataObjectHelper;
import com.primeton.ext.data.sdo.DataUtil;
import com.primeton.ext.data.sdo.ExtendedDataObject;
import com.primeton.ext.data.sdo.ExtendedProperty;
import com.primeton.ext.data.sdo.ExtendedType;
import com.primeton.ext.data.sdo.helper.ExtendedTypeHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

@Bizlet("Data Object operating tools")
public class DataObjectUtil {

	/**
	 * Returns the element count for an array, Collection or Map, and 0 for null or any other
	 * object; arrays are counted by reflection, so primitive arrays work too.
	 */
	@Bizlet(" Get length of the list or map")
	public static int getSizeOrLength(Object object) {
		if (object == null) {
			return 0;
		}
		int count = 0;
		if (object.getClass().isArray()) {
			count = Array.getLength(object);
		} 
		if (object instanceof Collection<?>) {
			count = ((Collection<?>) object).size();
		} 
		if (object instanceof Map) {
			count = ((Map<?, ?>) object).size();
		}
		return count;
	}

	/**
	 * A blank name gives null rather than an error, while a name with no registered type throws
	 * 24000021 with that name as argument.
	 */
	@Bizlet(value = "Use the dataObject's full name to ctreate it", params = { @BizletParam(index = 0, type = ParamType.CONSTANT) })
	public static DataObject createDataObject(String entityName) {
		if (StringUtil.isBlank(entityName)) {
			return null;
		}
		ExtendedType type = (ExtendedType) ExtendedTypeHelper.eINSTANCE.getType(entityName);
		if (type == null) {
			throw new EOSRuntimeException("24000021", new String[] { entityName });
		}
		return DataFactory.INSTANCE.create(type);
	}

	@Bizlet("Get the name of dataObject")
	public static String getEntityName(DataObject entity) {
		return entity == null ? null : DataObjectHelper.getEntityName(entity);
	}

	/**
	 * Gives false for a blank name; a null entity also gives false, because getEntityName returns
	 * null and equals(null) is false.
	 */
	@Bizlet(value = "Compare the name of the dataObject", params = { @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static boolean checkEntityName(DataObject entity, String entityName) {
		if (StringUtil.isBlank(entityName)) {
			return false;
		}
		return entityName.equals(getEntityName(entity));
	}

	/**
	 * The entity must be an ExtendedDataObject because of the cast. A null entity gives false,
	 * while a blank or unknown property name throws; the unknown case reports both the property
	 * and the entity name.
	 */
	@Bizlet(value = "Get whether the attribute of databoject is basci type", params = { @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static boolean isDataType(DataObject entity, String propertyName) {
		if (entity == null) {
			return false;
		}
		if (StringUtil.isBlank(propertyName)) {
			throw new EOSRuntimeException("24000001", new String[] { propertyName });
		}
		ExtendedProperty property = (ExtendedProperty) ((ExtendedDataObject) entity).getInstanceProperty(propertyName);
		if (property == null) {
			throw new EOSRuntimeException("24000022", new String[] { propertyName, getEntityName(entity) });
		}
		return property.getType().isDataType();
	}

	/**
	 * Copies only the set properties, matching them by name. Single data-type values are converted to
	 * the target property's type, and other values, lists among them, are assigned as they are.
	 */
	@Bizlet(value = "Convert the dataobject to specified dataOjbect", params = { @BizletParam(index = 1, type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static DataObject convertDataObject(DataObject srcDataObject, String entityName, boolean convertAll) {
		if (srcDataObject == null) {
			return null;
		}
		if (StringUtil.isBlank(entityName)) {
			throw new EOSRuntimeException("24000001", new String[] { "entityName" });
		}

		// Throws when entityName names no registered type, so an unknown name fails before
		// anything is copied.
		DataObject targetDataObject = createDataObject(entityName);
		for (Iterator<?> p = ((ExtendedDataObject) srcDataObject).getInstanceProperties().iterator(); p.hasNext();) {
			Property srcProp = (Property) p.next();
			// Unset source properties are skipped, so the target keeps its own defaults for them.
			if (srcDataObject.isSet(srcProp)) {
				Object value = srcDataObject.get(srcProp);
				String propertyName = srcProp.getName();
				Property targetProp = targetDataObject.getInstanceProperty(propertyName);
				if (null != targetProp) {
					if (targetProp.getType().isDataType() && !targetProp.isMany()) {
						targetDataObject.set(propertyName, DataUtil.toSDOValue(targetProp.getType(), value));
					} else {
						targetDataObject.set(propertyName, value);
					}
				} else {
					// A property the target type lacks is dropped unless convertAll is true and
					// the target type is open, in which case it is set by name as an extra
					// instance property.
					if (convertAll && targetDataObject.getType().isOpen()) {
						targetDataObject.set(propertyName, value);
					}
				}
			}
		}
		return targetDataObject;
	}

	/**
	 * Only arrays and Lists are accepted, because elements must be reachable by index; other
	 * Collections and Maps are rejected by convertDataObjects.
	 */
	private static boolean isArrayOrList(Object object) {
		return object.getClass().isArray() || object instanceof List;
	}

	/**
	 * Each element is cast to DataObject, so an element of any other type raises
	 * ClassCastException.
	 */
	private static DataObject getArrayOrListElement(Object objects, int index) {
		if (objects.getClass().isArray()) {
			return (DataObject) Array.get(objects, index);
		} else {
			return (DataObject) ((List<?>) objects).get(index);
		}
	}

	/**
	 * Null input gives an empty array, not null, and input that is neither an array nor a List
	 * throws 24000008 with its class name. Output keeps input order and length; a null element
	 * becomes a null entry, since convertDataObject returns null for it.
	 */
	@Bizlet(value = "Convert dataObject array to specified dataObject array", params = { @BizletParam(index = 1, type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static DataObject[] convertDataObjects(Object objs, String entityName, boolean convertAll) {
		if (objs == null) {
			return new DataObject[0];
		}
		if (StringUtil.isBlank(entityName)) {
			throw new EOSRuntimeException("24000001", new String[] { "entityName" });
		}
		if (!(isArrayOrList(objs))) {
			throw new EOSRuntimeException("24000008", new String[] { objs.getClass().getName() });
		}
		int len = getSizeOrLength(objs);
		DataObject[] newObjs = new DataObject[len];
		for (int i = 0; i < len; i++) {
			DataObject oldObj = getArrayOrListElement(objs, i);
			newObjs[i] = convertDataObject(oldObj, entityName, convertAll);
		}
		return newObjs;
	}

	/**
	 * Each value is wrapped in roundString and values are separated by joinString, defaulting to a
	 * single quote and a comma. Example: values a, null, b give 'a','','b' when ignoreNullValue is
	 * false and 'a','b' when true. A null entity counts as a null value. Null input returns null
	 * and an empty array returns "" before propertyName is checked.
	 */
	@Bizlet(value = "Join the specified attribute of entities to string", params = { @BizletParam(index = 1, type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT), @BizletParam(index = 3, type = ParamType.CONSTANT), @BizletParam(index = 4, type = ParamType.CONSTANT) })
	public static String concatPropertyValues(DataObject[] entities, String propertyName, String roundString, String joinString, boolean ignoreNullValue) {
		if (entities == null) {
			return null;
		}
		if (entities.length == 0) {
			return "";
		}

		if (StringUtil.isBlank(propertyName)) {
			throw new EOSRuntimeException("24000001", new String[] { "propertyName" });
		}
		if (roundString == null) {
			roundString = "'";
		}
		if (joinString == null) {
			joinString = ",";
		}

		StringBuffer result = new StringBuffer();
		int length = entities.length;
		// separator goes only between values actually written
		boolean appended = false;
		for (int i = 0; i < length; i++) {
			String value = (entities[i] == null) ? null : entities[i].getString(propertyName);
			if (value == null) {
				if (ignoreNullValue) {
					continue;
				} else {
					value = "";
				}
			}
			if (appended) {
				result.append(joinString);
			}
			result.append(roundString).append(value).append(roundString);
			appended = true;
		}
		return result.toString();
	}

	/**
	 * propertyList is a comma-separated list of property paths, each optionally followed by ':'
	 * and a 1-based column number. startLine is the 1-based first row read on every sheet, and
	 * values below 1 are raised to 1. A blank entity name falls back to AnyType, and a blank list
	 * returns an empty array without opening the file.
	 */
	@Bizlet(value = "Import from excel file  to an SDO object", params = { @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static DataObject[] importExcelToDataObject(String filePath, String entityName, String propertyList, int startLine) {
		if (StringUtil.isBlank(filePath)) {
			throw new EOSRuntimeException("24000001", new String[] { "filePath" });
		}
		if (StringUtil.isBlank(entityName)) {
			entityName = "com.primeton.das.datatype.AnyType";
		}
		if (StringUtil.isBlank(propertyList)) {
			return new DataObject[0];
		}

		HSSFWorkbook workbook = null;
		FileInputStream is = null;
		ArrayList<DataObject> dataList = new ArrayList<DataObject>();
		try {
			is = new FileInputStream(filePath);
			workbook = new HSSFWorkbook(is);
			if (startLine < 1) {
				startLine = 1;
			}

			String[] properties = propertyList.split("\\,");
			ArrayList<String> alPty = new ArrayList<String>();
			ArrayList<Integer> alColIdx = new ArrayList<Integer>();
			// An entry without a column number takes the column after the previous one. Example:
			// "name,age:5,city" maps name to column 1, age to 5 and city to 6. Empty entries are
			// skipped without advancing the column, and a non-numeric column fails in the Integer
			// conversion.
			int index, preIdx = 1;
			for (String property : properties) {
				if ("".equals(property)) {
					continue;
				}
				index = property.indexOf(':');
				if (index < 0) {
					alPty.add(property);
				} else {
					preIdx = new Integer(property.substring(index + 1));
					alPty.add(property.substring(0, index));
				}
				alColIdx.add(preIdx);
				preIdx++;
			}

			XPathLocator locator = XPathLocator.newInstance();
			DataObject obj;
			HSSFSheet sheet;
			HSSFRow row;
			HSSFCell cell;
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				sheet = workbook.getSheetAt(i);
				int rowCount = sheet.getLastRowNum();
				// getLastRowNum is a zero-based index, so a sheet whose last row index is 0 is
				// skipped entirely.
				if (rowCount == 0) {
					continue;
				}

				// The same startLine and column mapping apply to every sheet, and the rows of all
				// sheets go into one list in sheet order.
				for (int j = startLine - 1; j <= rowCount; j++) {// get all row
					row = sheet.getRow(j);
					obj = DataObjectUtil.createDataObject(entityName);
					// A missing row still yields an object with nothing set, so the output has one
					// entry for each row index read.
					if (row == null) {// empty row
						dataList.add(obj);
						continue;
					}
					for (int k = 0; k < alPty.size(); k++) {
						String propertyXpath = alPty.get(k);
						int cellIdx = alColIdx.get(k) - 1;// index start at 0
						cell = row.getCell(cellIdx);
						if (cell == null) {// empty cell
							continue;
						}

						// A formula cell is read by the type of its cached result.
						int cellType = cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
						Object cellValue = null;
						switch (cellType) {
							case HSSFCell.CELL_TYPE_BOOLEAN:
								cellValue = cell.getBooleanCellValue();
								break;
							case HSSFCell.CELL_TYPE_ERROR:
								cellValue = cell.getErrorCellValue();
								break;
							case HSSFCell.CELL_TYPE_FORMULA:
							case HSSFCell.CELL_TYPE_STRING:
								cellValue = cell.getRichStringCellValue().getString();
								break;
							case HSSFCell.CELL_TYPE_NUMERIC:
								short cellDataFormat = cell.getCellStyle().getDataFormat();
								// Numeric cells whose style format index falls in these ranges are
								// read as Date; all other numeric cells are read as plain numbers.
								if ((cellDataFormat >= 14 && cellDataFormat <= 22) || (cellDataFormat >= 45 && cellDataFormat <= 47)) {// 日期/时间格式
									cellValue = cell.getDateCellValue();
								} else {
									double d = cell.getNumericCellValue();
									// Whole numbers become Integer and fractions stay Double: 3.0
									// gives 3, while 2.5 gives 2.5.
									if (Math.abs(d - (int) d) < Double.MIN_VALUE) {
										cellValue = (int) d;
									} else {
										cellValue = cell.getNumericCellValue();
									}
								}
								break;
							default:
								cellValue = cell.getRichStringCellValue().getString();
								break;
						}
						// Values are written through the XPath locator, so each propertyList entry
						// is used as a path into obj rather than as a plain property name.
						locator.setValue(obj, propertyXpath, cellValue);
					}
					dataList.add(obj);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing file, an unreadable workbook or a bad column number,
			// is rethrown as 24000023 with the original message and cause, and no partial result
			// is returned.
			throw new EOSRuntimeException("24000023", e.getMessage(), e);
		} finally {
			// The stream is closed on every path; an error while closing is ignored so that it
			// cannot replace the result or the exception already in flight.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}

		return dataList.toArray(new DataObject[dataList.size()]);
	}

}
