// Stand-in for the host's extended data object: property access by index, typed check.
package com.primeton.ext.data.sdo;

import java.util.List;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

public interface ExtendedDataObject extends DataObject {

	Object getByIndex(int index, boolean validate);

	void setByIndex(int index, Object value);

	List getList(int index, boolean validate);

	void validateType(Type type);
}
