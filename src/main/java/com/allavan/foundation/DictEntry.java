/*
 * Declares a dictionary entry as an SDO DataObject with typed accessors for an id, a name, a
 * level, two filter values and tree links to a parent and children. TYPE is resolved once from the
 * SDO TypeHelper by namespace and type name, and FACTORY builds new instances of that type through
 * DataFactory.
 */
package com.allavan.foundation;

import com.allavan.data.sdo.IObjectFactory;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;

import java.util.List;

/**
 * 字典
 */
public interface DictEntry extends DataObject {

  public final Type TYPE = TypeHelper.INSTANCE.getType("com.allavan.foundation", "DictEntry");
  static final String QNAME="com.allavan.foundation.DictEntry"; 

  /**
   * create() casts whatever DataFactory builds for TYPE, so it throws ClassCastException unless
   * the implementation registered for that type implements this interface.
   */
  static final IObjectFactory<DictEntry> FACTORY = new IObjectFactory<DictEntry>() {
    public DictEntry create() {
      return (DictEntry) DataFactory.INSTANCE.create(DictEntry.TYPE);
    }
  };

  /**
   * 字典ID
   * @return
   */
  String getDictId();
  void setDictId(String dictId);

  /**
   * 字典名称
   * @return
   */
  String getDictName();
  void setDictName(String dictName);

  /**
   * 第几层次
   * @return
   */
  int getLevel();
  void setLevel(int level);

  /**
   * 过滤条件1
   * @return
   */
  String getFilter1();
  void setFilter1(String filter1);

  /**
   * 过滤条件2
   * @return
   */
  String getFilter2();
  void setFilter2(String filter2);

  /**
   * 父级字典
   * @return
   */
  DictEntry getParent();
  void setParent(DictEntry parent);

  /**
   * 子级字典
   * @return
   */
  List<DictEntry> getChildren();
  void setChildren(List<DictEntry> children);
}
