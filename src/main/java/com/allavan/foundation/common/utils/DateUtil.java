/*
 * Static helpers turn a Date into text and text into a Date, building a fresh SimpleDateFormat on
 * every call, and also return the current JVM time. A bad pattern or unparsable text surfaces as
 * an EOSRuntimeException carrying a message code.
 */
package com.allavan.foundation.common.utils;

import com.allavan.system.annotation.Bizlet;
import com.allavan.system.exception.EOSRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Bizlet("Date operating tools")
public class DateUtil {

  @Bizlet("Formatted date string into a specified format")
  public static String format(Date date, String pattern) {
    if (date == null) {
      return null;
    }

    SimpleDateFormat sdf = null;

    // A null pattern falls back to the default-locale SimpleDateFormat pattern.
    if (pattern == null) {
      sdf = new SimpleDateFormat();
    } else {
      try {
        sdf = new SimpleDateFormat(pattern);
      } catch (IllegalArgumentException e) {
        //请求时间格式无效
        throw new EOSRuntimeException("24000009",new String[]{pattern});
      }
    }

    // Leniency only affects parsing, so this changes nothing for formatting.
    sdf.setLenient(false);

    return sdf.format(date);
  }
  
  @Bizlet(" Convert a string to date.")
  public static Date parse(String date, String pattern){
	// Blank input yields null instead of an error.
	if (StringUtil.isBlank(date)) {
      return null;
    }
    SimpleDateFormat sdf = null;
    if (pattern == null) {
      sdf = new SimpleDateFormat();
    } else {
      try {
        sdf = new SimpleDateFormat(pattern);
      } catch (IllegalArgumentException e) {
        //请求时间格式无效
        throw new EOSRuntimeException("24000009",new String[]{pattern});
      }
    }

    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
    // into the next year.
    sdf.setLenient(false);
    
    try {
      // parse(String) may stop before the end of the text, so trailing characters after a complete
      // match are not rejected.
      return sdf.parse(date);
    } catch (ParseException e) {
      //[{0}]不满足[{1}]时间格式要求，无法转换
      throw new EOSRuntimeException("24000010", new String[]{date, pattern});
    }
  }
  
  @Bizlet("Get the current time form JVM")
  public static Date getJVMDate(){
	  return new Date();
  }
  
  @Bizlet("Returns the current time in milliseconds. ")
  public static long getJVMTimeMillis(){
	  return System.currentTimeMillis();
  }
  
  public DateUtil() {
    super();
  }

}
