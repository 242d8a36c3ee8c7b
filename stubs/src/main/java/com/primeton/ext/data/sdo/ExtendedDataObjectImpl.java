// Stand-in for the host's extended data object: index access, type check, and a set by path that
// creates missing containment objects on the way.
package com.primeton.ext.data.sdo;

import java.util.List;

import com.allavan.data.xpath.XPathLocator;
import com.primeton.data.sdo.impl.BasicDataObjectImpl;

import org.eclipse.persistence.sdo.SDOConstants;
import org.eclipse.persistence.sdo.SDOType;
import org.eclipse.persistence.sdo.helper.SDOTypeHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

public class ExtendedDataObjectImpl extends BasicDataObjectImpl implements ExtendedDataObject {

	private static final long serialVersionUID = 1L;

	public ExtendedDataObjectImpl() {
	}

	public ExtendedDataObjectImpl(Type type) {
		super(type);
	}

	/** Hook run by the index getters when asked to validate; subclasses check their type here. */
	protected void validate() {
	}

	public void validateType(Type type) {
		if (getType() != type) {
			throw new ClassCastException(getType().getURI() + "." + getType().getName() + " is not " + type.getURI() + "." + type.getName());
		}
	}

	public Object getByIndex(int index, boolean validate) {
		if (validate) {
			validate();
		}
		return get(index);
	}

	public void setByIndex(int index, Object value) {
		set(index, value);
	}

	public List getList(int index, boolean validate) {
		if (validate) {
			validate();
		}
		return getList(index);
	}

	public void set(Property property, Object value) {
		if (value != null && property.getType().isDataType() && !property.isMany()) {
			value = DataUtil.toSDOValue(property.getType(), value);
		}
		super.set(property, value);
	}

	public void set(String path, Object value) {
		if (path.indexOf('/') >= 0) {
			XPathLocator.newInstance().setValue(this, path, value);
		} else {
			Property p = getInstanceProperty(path);
			if (p != null) {
				set(p, value);
			} else if (getType().isOpen() && path.indexOf('[') < 0) {
				set(defineOpenContentProperty(path, value), value);
			} else {
				super.set(path, value);
			}
		}
	}

	/** An open property of the value's type (a data object's type, a basic type, else Object), many for a list. */
	public Property defineOpenContentProperty(String name, Object value) {
		SDOTypeHelper helper = (SDOTypeHelper) getType().getHelperContext().getTypeHelper();
		Type type = value instanceof DataObject ? ((DataObject) value).getType() : value == null ? null : helper.getTypeForSimpleJavaType(value.getClass());
		ExtendedProperty property = new ExtendedProperty(getType().getHelperContext(), name, (SDOType) (type != null ? type : helper.getType(SDOConstants.SDO_URL, "Object")));
		property.setMany(value instanceof List);
		return property;
	}

	public void setList(String path, List value) {
		set(path, value);
	}
}
