// Stand-in for the host's data context: named values reached by xpath ("name", "name[i]", "name[i]/path").
package com.allavan.data.datacontext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import commonj.sdo.DataObject;

public interface IDataContext {

	Object get(String xpath);

	void set(String xpath, Object value);

	void add(String xpath, Object value);

	void deleteObject(String xpath);

	String getString(String xpath);

	short getShort(String xpath);

	long getLong(String xpath);

	List getList(String xpath);

	int getInt(String xpath);

	float getFloat(String xpath);

	double getDouble(String xpath);

	Date getDate(String xpath);

	DataObject getDataObject(String xpath);

	char getChar(String xpath);

	byte[] getBytes(String xpath);

	byte getByte(String xpath);

	boolean getBoolean(String xpath);

	BigInteger getBigInteger(String xpath);

	BigDecimal getBigDecimal(String xpath);
}
