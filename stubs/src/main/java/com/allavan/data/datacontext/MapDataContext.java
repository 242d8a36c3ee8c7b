// Stand-in for the host's data context implementation: named values in a map, reached by the xpaths "name",
// "name[i]" (1-based, into an array or a list) and "name[i]/path" (into the data object found there).
package com.allavan.data.datacontext;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.allavan.data.xpath.XPathLocator;
import com.primeton.ext.data.sdo.DataUtil;

import commonj.sdo.DataObject;

public class MapDataContext implements IDataContext {

	private final Map<String, Object> values = new HashMap<String, Object>();

	private static String head(String xpath) {
		int slash = xpath.indexOf('/');
		return slash < 0 ? xpath : xpath.substring(0, slash);
	}

	private static String rest(String xpath) {
		int slash = xpath.indexOf('/');
		return slash < 0 ? null : xpath.substring(slash + 1);
	}

	private static String name(String head) {
		int bracket = head.indexOf('[');
		return bracket < 0 ? head : head.substring(0, bracket);
	}

	/** The 0-based index of "name[i]", or -1 without brackets. */
	private static int index(String head) {
		int bracket = head.indexOf('[');
		return bracket < 0 ? -1 : Integer.parseInt(head.substring(bracket + 1, head.indexOf(']')).trim()) - 1;
	}

	public Object get(String xpath) {
		String head = head(xpath);
		Object value = values.get(name(head));
		int i = index(head);
		if (i >= 0 && value instanceof List) {
			value = i < ((List<?>) value).size() ? ((List<?>) value).get(i) : null;
		} else if (i >= 0 && value != null && value.getClass().isArray()) {
			value = i < Array.getLength(value) ? Array.get(value, i) : null;
		} else if (i > 0) {
			value = null;
		}
		String rest = rest(xpath);
		return rest == null || value == null ? value : ((DataObject) value).get(rest);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void set(String xpath, Object value) {
		String head = head(xpath);
		String rest = rest(xpath);
		if (rest != null) {
			XPathLocator.newInstance().setValue((DataObject) get(head), rest, value);
			return;
		}
		String name = name(head);
		int i = index(head);
		Object collection = values.get(name);
		if (i < 0) {
			values.put(name, value);
		} else if (collection instanceof List) {
			List list = (List) collection;
			while (list.size() <= i) {
				list.add(null);
			}
			list.set(i, value);
		} else {
			if (collection == null || !collection.getClass().isArray()) {
				collection = Array.newInstance(value instanceof DataObject ? DataObject.class : Object.class, 0);
			}
			int length = Array.getLength(collection);
			if (i >= length) {
				Object longer = Array.newInstance(collection.getClass().getComponentType(), i + 1);
				System.arraycopy(collection, 0, longer, 0, length);
				collection = longer;
			}
			Array.set(collection, i, value);
			values.put(name, collection);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void add(String xpath, Object value) {
		Object collection = get(xpath);
		if (collection instanceof List) {
			((List) collection).add(value);
		} else if (collection != null && collection.getClass().isArray()) {
			int length = Array.getLength(collection);
			Object longer = Array.newInstance(collection.getClass().getComponentType(), length + 1);
			System.arraycopy(collection, 0, longer, 0, length);
			Array.set(longer, length, value);
			set(xpath, longer);
		} else if (collection == null) {
			set(xpath, new ArrayList<Object>(Collections.singletonList(value)));
		} else {
			throw new IllegalArgumentException(xpath + " is not an array or a list");
		}
	}

	public void deleteObject(String xpath) {
		String head = head(xpath);
		String rest = rest(xpath);
		if (rest != null) {
			DataObject target = (DataObject) get(head);
			Object value = target.get(rest);
			if (value instanceof DataObject && ((DataObject) value).getContainer() == target) {
				((DataObject) value).detach();
			} else {
				target.unset(rest);
			}
			return;
		}
		String name = name(head);
		int i = index(head);
		Object collection = values.get(name);
		if (i < 0) {
			values.remove(name);
		} else if (collection instanceof List && i < ((List<?>) collection).size()) {
			((List<?>) collection).remove(i);
		} else if (collection != null && collection.getClass().isArray() && i < Array.getLength(collection)) {
			int length = Array.getLength(collection);
			Object shorter = Array.newInstance(collection.getClass().getComponentType(), length - 1);
			System.arraycopy(collection, 0, shorter, 0, i);
			System.arraycopy(collection, i + 1, shorter, i, length - i - 1);
			values.put(name, shorter);
		}
	}

	public String getString(String xpath) {
		return DataUtil.toString(get(xpath));
	}

	public short getShort(String xpath) {
		return (Short) DataUtil.toType(short.class, get(xpath));
	}

	public long getLong(String xpath) {
		return (Long) DataUtil.toType(long.class, get(xpath));
	}

	public List getList(String xpath) {
		Object value = get(xpath);
		if (value == null || value instanceof List) {
			return (List) value;
		}
		List<Object> list = new ArrayList<Object>();
		if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
		} else {
			list.add(value);
		}
		return list;
	}

	public int getInt(String xpath) {
		return DataUtil.toInt(get(xpath));
	}

	public float getFloat(String xpath) {
		return (Float) DataUtil.toType(float.class, get(xpath));
	}

	public double getDouble(String xpath) {
		return (Double) DataUtil.toType(double.class, get(xpath));
	}

	public Date getDate(String xpath) {
		return (Date) DataUtil.toType(Date.class, get(xpath));
	}

	public DataObject getDataObject(String xpath) {
		return (DataObject) get(xpath);
	}

	public char getChar(String xpath) {
		return (Character) DataUtil.toType(char.class, get(xpath));
	}

	public byte[] getBytes(String xpath) {
		return (byte[]) DataUtil.toType(byte[].class, get(xpath));
	}

	public byte getByte(String xpath) {
		return (Byte) DataUtil.toType(byte.class, get(xpath));
	}

	public boolean getBoolean(String xpath) {
		return (Boolean) DataUtil.toType(boolean.class, get(xpath));
	}

	public BigInteger getBigInteger(String xpath) {
		return (BigInteger) DataUtil.toType(BigInteger.class, get(xpath));
	}

	public BigDecimal getBigDecimal(String xpath) {
		return (BigDecimal) DataUtil.toType(BigDecimal.class, get(xpath));
	}
}
