// Stand-in for the host's extended data object: the data object type that the bizlets cast to.
package com.primeton.ext.data.sdo;

import commonj.sdo.DataObject;

public interface ExtendedDataObject extends DataObject {
}
