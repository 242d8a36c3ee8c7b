/*
 * Resolves prefixed xpath strings to one of several data contexts, then reads, writes, deletes,
 * sorts or edits arrays and lists of DataObjects held there. Every public method first passes its
 * xpath to prepare, which splits off the text before the first colon, picks a context from that
 * text's first character in getDataContext, and returns a Triplet holding the stripped path and
 * the context. The getters call prepare in throwing mode, so a blank path raises an error; the
 * mutators use the quiet form and do nothing on a blank path. Array edits build a new array and
 * set it back under the same path, while list edits change the list the context returned. The
 * class keeps no state between calls.
 */
package com.allavan.foundation.data;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;
import com.allavan.foundation.common.utils.StringUtil;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;
import com.primeton.engine.core.impl.context.PageflowRuntimeContext;
import com.primeton.ext.data.common.ClassHelper;
import com.primeton.ext.data.sdo.DataUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.List;

/**
 * 备注：所有方法的xpath表达式，只能为以下两种格式
 * 1.dataObjectXpath ：表示操作当前数据上下文中的DataObject，无前缀
 * 示例 ：customer;         // 获取当前上下文中的"customer"对象集合
 *        customer[1];      // 获取当前上下文中的"customer"集合的第1个元素
 * 2.xpathPrefix:dataObjectXpath ：xpathPrefix的首字符决定所使用的数据上下文
 *       r   表示requestContext
 *       s   表示sessionContext
 *       f   表示flowContext（仅当当前上下文为页面流上下文时可用）
 *       m   表示MUO数据上下文
 *       其它首字符使用当前数据上下文
 * 示例 r:customer;      // 获取请求上下文中的"customer"对象集合
 *      f:res[1];        // 获取流程上下文中的"res"集合的第1个元素
 */
@Bizlet("DataContext operating tools")
public class DataContextUtil {

    /**
     * Only the first character of the prefix is matched against these constants, so "sess:x"
     * resolves to the session context just like "s:x". Any other character falls through to the
     * current context.
     */
    private static final char REQUEST_CONTEXT_PREFIX = 'r';
    private static final char SESSION_CONTEXT_PREFIX = 's';
    private static final char MUO_CONTEXT_PREFIX = 'm';
    private static final char FLOW_CONTEXT_PREFIX = 'f';
    /**
     * Only the first colon splits the string: "r:a:b" gives prefix "r" and path "a:b". A colon at
     * position 0 is not treated as a separator, as prepare shows.
     */
    private static final char PREFIX_SEPARATOR_CHAR = ':';

    /**
     * Each path is resolved and deleted on its own, in argument order. A null array, a blank path,
     * or a path that is blank after its prefix is skipped. A prefix whose context cannot be found
     * still throws 24000018 from prepare, and the paths after it are not processed.
     */
    @Bizlet(value="Delete object from data context", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static void deleteObject(String... xpath) {
        if(xpath == null) return;
        Triplet triplet;
        for(String path : xpath) {
            triplet = prepare(path);
            if (triplet == null || StringUtil.isBlank(triplet.xpath)) continue;
            triplet.ctx.deleteObject(triplet.xpath);
        }
    }

    /**
     * Sorts the object that ctx.get returns in place and does not set it back into the context.
     * Lists go through Collections.sort and arrays are cast to DataObject[]. Any other value, or
     * nothing at the path, is left unchanged.
     */
    @Bizlet(value="Sort dataObject in array or collection in current data context by specified property", params={@BizletParam(index=0, type=ParamType.CONSTANT),
            @BizletParam(index=1, type=ParamType.CONSTANT),
            @BizletParam(index=2, defaultValue="true", type = ParamType.CONSTANT)})
    public static void sort(String xpath,
                            String property,
                            boolean isAsc) {
        Triplet triplet = prepare(xpath);
        if (triplet == null) return;
        Object originalObject = triplet.ctx.get(triplet.xpath);
        if (originalObject == null) return;
        if (originalObject instanceof List) {
            List list = (List) originalObject;
            Collections.sort(list, new DataObjectComparator(property, isAsc));
        } else if (originalObject.getClass().isArray()) {
            Arrays.sort((DataObject[]) originalObject, new DataObjectComparator(property, isAsc));
        }
    }

    /**
     * If nothing exists at the path, a one-element DataObject array holding the new object is
     * stored and no type check runs. Otherwise the optional check runs against every existing
     * element before ctx.add, so a mismatch throws and the collection stays unchanged.
     */
    @Bizlet(value="Add dataObject into the array or collection in current data context", params={@BizletParam(index=0, type=ParamType.CONSTANT),
            @BizletParam(index=2, defaultValue="false", type=ParamType.CONSTANT)})
    public static void appendObject(String xpath,
                                    DataObject dataObject,
                                    boolean isCheckEntityType) {
        Triplet triplet = prepare(xpath);
        if (triplet == null) return;
        Object collection = triplet.ctx.get(triplet.xpath);
        if(collection == null){
            triplet.ctx.set(triplet.xpath, new DataObject[] { dataObject });
            return;
        }
        if (isCheckEntityType) {
            int size = DataObjectUtil.getSizeOrLength(collection);
            if (size > 0) {
                Object element = null;
                for (int i = 0; i < size; i++) {
                    // Xpath indexes are 1-based. For a size of 3 this reads path[1], path[2] and
                    // path[3], and it skips null elements.
                    element = triplet.ctx.get(triplet.xpath + "[" + (i + 1) + "]");
                    if(element != null){
                        checkCompatible(element, dataObject);
                    }
                }
            }
        }
        triplet.ctx.add(triplet.xpath, dataObject);
    }

    /**
     * A null candidate always passes. A null or non-DataObject reference element throws 24000019
     * with both type names. Otherwise the candidate must satisfy checkEntityName against the
     * reference element's entity name.
     */
    private static void checkCompatible(Object standard, DataObject checked) {
        if(null == checked) {
            return;
        }
        if(null == standard){
            throw new EOSRuntimeException("24000019", new String[]{null, DataObjectUtil.getEntityName(checked)});
        }
        if (! (standard instanceof DataObject) ) {
            throw new EOSRuntimeException("24000019", new String[]{standard.getClass().getName(), DataObjectUtil.getEntityName(checked)});
        }
        String entityName = DataObjectUtil.getEntityName((DataObject) standard);
        boolean result = DataObjectUtil.checkEntityName(checked, entityName);
        if(! result) {
            throw new EOSRuntimeException("24000019", new String[]{DataObjectUtil.getEntityName((DataObject) standard), DataObjectUtil.getEntityName(checked)});
        }
    }

    /**
     * The caller must pass a non-null object, because getClass is called unguarded.
     */
    private static boolean isArrayOrList(Object object) {
        return object.getClass().isArray() || object instanceof List;
    }

    /**
     * The index is zero-based and a negative index is silently ignored. The optional entity check
     * works as in appendObject and runs before any change.
     */
    @Bizlet(value="Insert dataObject into the array or collection in current data context", params={@BizletParam(index=0, type=ParamType.CONSTANT),
            @BizletParam(index=2, type=ParamType.CONSTANT),
            @BizletParam(index=3, defaultValue="false", type=ParamType.CONSTANT)})
    public static void insertObject(String xpath,
                                    DataObject dataObject,
                                    int index,
                                    boolean isCheckEntityType) {
        Triplet triplet = prepare(xpath);
        if (triplet == null) return;
        if (index < 0) {
            return;
        }
        Object collection = triplet.ctx.get(triplet.xpath);
        if(null == collection){
            // When the path is empty, an empty array is stored first and the object is then set
            // through the 1-based xpath position index + 1. For example, index 0 sets path[1].
            triplet.ctx.set(triplet.xpath, new DataObject[0]);
            triplet.ctx.set(triplet.xpath + "[" + (index + 1) + "]", dataObject);
            return;
        }
        if (isCheckEntityType) {
            int size = DataObjectUtil.getSizeOrLength(collection);
            if (size > 0) {
                Object element = null;
                for (int i = 0; i < size; i++) {
                    element = triplet.ctx.get(triplet.xpath + "[" + (i + 1) + "]");
                    if(element != null){
                        checkCompatible(element, dataObject);
                    }
                }
            }
        }

        if (collection instanceof List) {
            int srcLength = ((List) collection).size();
            // An index equal to the current size appends at the end, while a larger one throws
            // 24000050 with the index and size. With size 3, index 3 appends and index 4 throws.
            if (index > srcLength) {
                throw new EOSRuntimeException("24000050", new Integer[]{index, srcLength});
            }
            ((List) collection).add(index, dataObject);
        } else if (collection.getClass().isArray()) {
            int srcLength = Array.getLength(collection);
            if (index > srcLength) {
                throw new EOSRuntimeException("24000050", new Integer[]{index, srcLength});
            }

            // An array cannot grow, so a copy one slot longer with the same component type is
            // built and set back. For length 3 and index 1, old slot 0 is copied, the new object
            // goes to slot 1, and old slots 1 and 2 move to slots 2 and 3.
            Object newArray = Array.newInstance(collection.getClass().getComponentType(), srcLength + 1);
            System.arraycopy(collection, 0, newArray, 0, index);
            Array.set(newArray, index, dataObject);
            System.arraycopy(collection, index, newArray, index + 1, srcLength - index);
            triplet.ctx.set(triplet.xpath, newArray);
        } else {
            // Values at the path that are neither List nor array are rejected with 24000008 and
            // the class name.
            throw new EOSRuntimeException("24000008", new String[]{collection.getClass().getName()});
        }
    }

    /**
     * Keeps an element if it has no instance property of that name or if its value matches none of
     * the given values. Null elements are never copied into the survivors, so they are removed
     * too. The array result is a new DataObject[]. A list is cleared and refilled in place, then
     * set back under the same path.
     */
    @Bizlet(value="According to dataObject's property,remove dataObject from the array or list in current data context", params={@BizletParam(index=0, type=ParamType.CONSTANT),
            @BizletParam(index=1, type=ParamType.CONSTANT)})
    public static void removeObjectByPropertyValues(String xpath,
                                                    String property,
                                                    Object... values) {
        if(StringUtil.isBlank(property)) return;
        if(values == null) return;
        Triplet triplet = prepare(xpath);
        if (triplet == null) return;
        Object collection = triplet.ctx.get(triplet.xpath);
        if ( collection == null ) return;
        if (! isArrayOrList(collection) )
            throw new EOSRuntimeException("24000008", new String[]{collection.getClass().getName()});

        int len = DataObjectUtil.getSizeOrLength(collection);
        if (len == 0) return;
        ArrayList<DataObject> newCollection = new ArrayList<DataObject>();
        if (collection.getClass().isArray()) {
            int length = Array.getLength(collection);
            for (int i=0; i<length; i++) {
                DataObject dataObject = (DataObject) Array.get(collection, i);
                if (dataObject == null) continue;
                if(dataObject.getInstanceProperty(property) == null) {
                    newCollection.add(dataObject);
                } else {
                    Object propertyValue = dataObject.get(property);
                    if (! assertInclude(propertyValue, values)) {
                        newCollection.add(dataObject);
                    }
                }
            }
            triplet.ctx.set(triplet.xpath, newCollection.toArray(new DataObject[newCollection.size()]));
        } else {
            List<DataObject> list = (List<DataObject>) collection;
            for (int i=0; i< list.size(); i++) {
                if (list.get(i) == null) continue;
                if(list.get(i).getInstanceProperty(property) == null) {
                    newCollection.add(list.get(i));
                } else {
                    Object propertyValue = list.get(i).get(property);
                    if (! assertInclude(propertyValue, values)) {
                        newCollection.add(list.get(i));
                    }
                }
            }
            list.clear();
            list.addAll(newCollection);
            triplet.ctx.set(triplet.xpath, list);
        }
    }

    /**
     * A null value matches only a null candidate. Otherwise each candidate is converted to the
     * value's runtime class with DataUtil.toType before equals is called, so a candidate of
     * another type can still match after conversion. The method returns on the first match, and an
     * empty values array matches nothing.
     */
    private static boolean assertInclude(Object value, Object[] values) {
        for (Object v : values) {
            if (value == null) {
                if (v == null) return true;
                else continue;
            }
            Object obj = DataUtil.toType(value.getClass(), v);
            if ( value.equals(obj) )
                return true;
        }
        return false;
    }

    /**
     * 对集合中的每个数据对象设置属性值，遇到null元素时停止
     * @param xpath
     * @param property
     * @param value
     */
    @Bizlet(value="Set value to dataObject in the array or list in current data context", params={@BizletParam(index=0, type=ParamType.CONSTANT),
            @BizletParam(index=1, type=ParamType.CONSTANT)})
    public static void setValueByProperty(String xpath,
                                    String property,
                                    Object value) {
        // A null or empty collection returns without error, and a non-collection throws 24000008.
        // The array branch casts to DataObject[]. The new value is converted separately for each
        // element, because each element's declared property type or current value drives the
        // conversion.
        if(StringUtil.isBlank(property)) return;
        Triplet triplet = prepare(xpath);
        if (triplet == null) return;
        Object collection = triplet.ctx.get(triplet.xpath);
        if ( collection == null ) return;
        if (! isArrayOrList(collection) )
            throw new EOSRuntimeException("24000008", new String[]{collection.getClass().getName()});

        int len = DataObjectUtil.getSizeOrLength(collection);
        if (len == 0) return;
        if (collection.getClass().isArray()) {
            DataObject[] array = (DataObject[]) collection;
            for (int i=0; i<array.length; i++) {
                if (array[i] == null) break;
                Object propertyValue = array[i].get(property);
                Object v = convert(propertyValue, value, array[i].getInstanceProperty(property));
                array[i].set(property, v);
            }
        } else {
            List<DataObject> list = (List<DataObject>) collection;
            for (int i=0; i< list.size(); i++) {
                if (list.get(i) == null) break;
                Object propertyValue = list.get(i).get(property);
                Object v = convert(propertyValue, value, list.get(i).getInstanceProperty(property));
                list.get(i).set(property, v);
            }
        }
    }

    /**
     * A null new value is stored as null. A declared SDO data type wins and the value is converted
     * to its instance class. Otherwise, if the old value is of a basic class, the value is
     * converted to that class. In every other case the value is stored as given.
     */
    private static Object convert(Object oldPropertyValue, Object newPropertyValue, Property property) {
        if (newPropertyValue == null) return null;
        Type propertyType = property != null ? property.getType() : null;
        if ( propertyType != null && propertyType.isDataType())
            return DataUtil.toType(propertyType.getInstanceClass(), newPropertyValue);
        else if(oldPropertyValue != null && ClassHelper.isBasicType(oldPropertyValue.getClass()))
            return DataUtil.toType(oldPropertyValue.getClass(), newPropertyValue);
        else
            return newPropertyValue;
    }

    /**
     * Looks at the top of the current context stack without removing it. An empty stack yields
     * null, which prepare turns into error 24000018.
     */
    private static IDataContext getCurrentContext(){
        IDataContext ctx = null;
        try {
            ctx = DataContextManager.current().getContextStack().peek();
        } catch (EmptyStackException e) {
            ctx = null;
        }
        return ctx;
    }

    /*
        values[0]为destXpath对应的值，其后的参数依次为 xpath、值 成对出现
        values只有一个元素时，仅对destXpath赋值；元素个数为其它偶数时抛出异常
        */
    @Bizlet(value="Batch Assignment", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static void setObjectBatch(String destXpath, Object... values) {
        // A blank destXpath or a null values array does nothing. An empty array has even length
        // and so throws 24000020. For five values, values[0] goes to destXpath, then the pairs
        // (1,2) and (3,4) are set in order. Each pair's path is cast to String, and a blank path
        // is skipped by set.
        if(StringUtil.isBlank(destXpath)) return;
        if(values == null) return;
        int len = values.length;
        if (len == 1) {
            set(destXpath, values[0]);
        } else if (len % 2 == 0) {
            throw new EOSRuntimeException("24000020");
        } else {
            set(destXpath, values[0]);
            String xpath;
            Object obj;
            for (int i = 1; i < len; i = i + 2) {
                xpath = (String) values[i];
                obj = values[i + 1];
                set(xpath, obj);
            }
        }
    }

    /**
     * Uses the quiet prepare, so a blank path, or one that is blank after its prefix, is ignored
     * rather than reported.
     */
    private static void set(String xpath, Object value) {
        if (StringUtil.isBlank(xpath)) return;
        Triplet triplet = prepare(xpath);
        if (triplet == null) return;
        triplet.ctx.set(triplet.xpath, value);
    }

    /**
     * This getter and the typed ones below call prepare in throwing mode. A blank xpath, or a
     * blank path after the prefix, throws 24000001, and the value conversion is left to the
     * context's typed accessor.
     */
    @Bizlet(value="According to the xpath,get object from  current data context", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static Object get(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.get(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get string from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static String getString(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getString(triplet.xpath);
    }

    @Bizlet(value=" According to the xpath,get short from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static short getShort(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getShort(triplet.xpath);
    }

    @Bizlet(value=" According to the xpath,get long from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static long getLong(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getLong(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get list from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static List getList(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getList(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get int from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static int getInt(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getInt(triplet.xpath);
    }

    @Bizlet(value=" According to the xpath,get float from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static float getFloat(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getFloat(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get double from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static double getDouble(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getDouble(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get date from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static Date getDate(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getDate(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get dataObject from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static DataObject getDataObject(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getDataObject(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get char from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static char getChar(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getChar(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get byte array from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static byte[] getBytes(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getBytes(triplet.xpath);
    }

    @Bizlet(value=" According to the xpath,get byte from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static byte getByte(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getByte(triplet.xpath);
    }

    @Bizlet(value=" According to the xpath,get boolean from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static boolean getBoolean(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getBoolean(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get bigInteger from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static BigInteger getBigInteger(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getBigInteger(triplet.xpath);
    }

    @Bizlet(value="According to the xpath,get BigDecimal from  current data context.", params=@BizletParam(index=0, type=ParamType.CONSTANT))
    public static BigDecimal getBigDecimal(String xpath) {
        Triplet triplet = prepare(xpath, true);
        return triplet.ctx.getBigDecimal(triplet.xpath);
    }


    /**
     * Orders DataObjects by a single property. Null objects and null property values sort after
     * the others when ascending and before them when descending.
     */
    public static class DataObjectComparator implements Comparator<DataObject> {

        private String propertyName;
        private boolean asc;

        public DataObjectComparator(String propertyName, boolean asc) {
            this.propertyName = propertyName;
            this.asc = asc;
        }

        public int compare(DataObject o1, DataObject o2) {
            if (o1 == null || o2 == null) {
                // Example: with asc true and only o1 null, (o1 == null) == asc is true, so 1 is
                // returned and o1 sorts last. With asc false, -1 is returned and o1 sorts first.
                return o1 == o2 ? 0 : (o1 == null) == asc ? 1 : -1;
            }
            Object value1 = o1.get(propertyName);
            Object value2 = o2.get(propertyName);
            if (value1 == null || value2 == null) {
                return value1 == value2 ? 0 : (value1 == null) == asc ? 1 : -1;
            } else {
                // Values whose strings parse as doubles are compared numerically, so "10" sorts
                // after "9" because Double.compare(10, 9) is 1. Other values fall back to
                // compareTo. Values that are not Comparable make the sort throw.
                if (StringUtil.isDouble(value1.toString()) && StringUtil.isDouble(value2.toString())) {
                    int x = Double.compare(Double.parseDouble(value1.toString()), Double.parseDouble(value2.toString()));
                    return asc ? x : -x;
                } else if (value1 instanceof Comparable && value2 instanceof Comparable) {
                    int x = ((Comparable<Object>) value1).compareTo(value2);
                    return asc ? x : -x;
                } else {
                    throw new RuntimeException("cannot compare the property'" + propertyName + "'s value not implements Comparable");
                }
            }
        }

    }

    /**
     * Carries the result of prepare. Callers read only ctx and xpath, while xpathPrefix serves the
     * context lookup and error messages.
     */
    private static class Triplet {
        /**
         * xpath 前缀
         */
        public String xpathPrefix;

        /**
         * 剥离前缀以后的xpath串
         */
        public String xpath;

        /**
         * xpathPrefix 对应的 IDataContext
         */
        public IDataContext ctx;
    }

    private static Triplet prepare(String xpath) {
        return prepare(xpath, false);
    }

    /**
     * For example, "r:customer[1]" gives prefix "r" and path "customer[1]", while "customer" gives
     * a null prefix and uses the current context. In quiet mode, a path that is blank after its
     * prefix still returns a Triplet, which is why deleteObject re-checks it. A missing context
     * throws 24000018 in both modes.
     */
    private static Triplet prepare(String xpath, boolean throwException) {
        if (StringUtil.isBlank(xpath)) {
            if (throwException) throw new EOSRuntimeException("24000001", new String[]{"xpath"});
            return null;
        }
        Triplet result = new Triplet();
        int separatorPos = xpath.indexOf(PREFIX_SEPARATOR_CHAR);
        result.xpathPrefix = separatorPos > 0 ? xpath.substring(0, separatorPos) : null;
        result.xpath = separatorPos > 0 ? xpath.substring(separatorPos + 1) : xpath;
        if(StringUtil.isBlank(result.xpath) && throwException)
            throw new EOSRuntimeException("24000001", new String[]{"Triplet.xpath"});
        result.ctx = getDataContext(result.xpathPrefix);
        if (result.ctx == null) {
            throw new EOSRuntimeException("24000018", new String[]{result.xpathPrefix});
        }
        return result;
    }

    /**
     * A blank or null prefix becomes a space, which matches no constant and so selects the current
     * context.
     */
    private static IDataContext getDataContext(String prefix) {
        IDataContext ctx = null;
        char prefixChar = ' ';
        if(! StringUtil.isBlank(prefix)) {
            prefixChar = prefix.charAt(0);
        }
        switch (prefixChar) {
            case SESSION_CONTEXT_PREFIX:
                ctx = DataContextManager.current().getSessionCtx();
                break;
            // The flow prefix needs the top of the context stack to be a PageflowRuntimeContext,
            // otherwise it throws 24000018. That context's flow context is returned, cast to
            // IDataContext.
            case FLOW_CONTEXT_PREFIX:
                ctx = getCurrentContext();
                if(ctx == null || !(ctx instanceof PageflowRuntimeContext)) {
                    throw new EOSRuntimeException("24000018", new String[]{prefix});
                }
                ctx = (IDataContext) ((PageflowRuntimeContext) ctx).getFlowContext();
                break;
            case MUO_CONTEXT_PREFIX:
                ctx = DataContextManager.current().getMUODataContext();
                break;
            case REQUEST_CONTEXT_PREFIX:
                ctx = DataContextManager.current().getRequestCtx();
                break;
            default:
                ctx = getCurrentContext();
                break;
        }
        return ctx;
    }

}
