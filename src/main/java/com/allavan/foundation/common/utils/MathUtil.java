/*
 * Evaluates arithmetic expressions written as strings, using BigDecimal. calculateWithBracket
 * strips spaces and repeatedly evaluates the innermost bracket with calculateWithoutBracket,
 * splicing the textual result back in. calculateWithoutBracket repeatedly picks one binary
 * operation, extracts its operands with getSubExpressions, getLeftValue and getRightValue,
 * computes it in multiply, divide, add or subtract, and replaces that text with the result.
 * Negative numbers travel as a '$' prefix so that '-' always means subtraction, and
 * convertNegative turns the final '$' markers back into a sign.
 */
package com.allavan.foundation.common.utils;

import com.allavan.system.annotation.Bizlet;

import java.math.BigDecimal;

@Bizlet("")
public class MathUtil {

  /**
   * Replaces the first occurrence of start; if start is absent, indexOf returns -1 and substring
   * throws StringIndexOutOfBoundsException.
   */
  private String replace(String oldstr, String start, String substring)
      throws Exception {
    try {
      int begin = oldstr.indexOf(start);
      return oldstr.substring(0, begin) + substring
          + oldstr.substring(begin + start.length());
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * 两个高精度浮点数相乘
   *
   * @param expressions
   * @return
   * @throws Exception
   */

  private String multiply(String expressions) throws Exception {
    try {
      // The operands are read around the first '*', and '$' is mapped back to '-' so BigDecimal
      // can parse them.
      int index = expressions.indexOf("*");
      BigDecimal result = null;
      BigDecimal leftvalue = new BigDecimal(getLeftValue(expressions, index)
          .replace('$', '-'));
      BigDecimal rightvalue = new BigDecimal(getRightValue(expressions, index)
          .replace('$', '-'));
      result = leftvalue.multiply(rightvalue);
      // A negative result is re-encoded with the marker: "$2*3" gives -6, whose plain text "-6"
      // becomes "$6".
      if (result.floatValue() < 0) {
        return "$" + result.toPlainString().substring(1);
      }
      return result.toPlainString();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 两个高精度浮点数相除,在JAVA中，当两个整数相除时不能整除时结果会进行四舍五入。
   *
   * @param expressions
   * @return
   * @throws Exception
   */
  private String divide(String expressions) throws Exception {
    try {
      int index = expressions.indexOf("/");
      BigDecimal result = null;
      BigDecimal leftvalue = new BigDecimal(getLeftValue(expressions, index)
          .replace('$', '-'));
      BigDecimal rightvalue = new BigDecimal(getRightValue(expressions, index)
          .replace('$', '-'));
      // The quotient is rounded half-up to 10 decimal places, so 2/3 gives 0.6666666667; a zero
      // divisor throws ArithmeticException from BigDecimal.
      result = leftvalue.divide(rightvalue, 10, BigDecimal.ROUND_HALF_UP);
      if (result.floatValue() < 0) {
        return "$" + result.toPlainString().substring(1);
      }
      return result.toPlainString();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 两个高精度浮点数相加
   *
   * @param expressions
   * @return
   * @throws Exception
   */
  private String add(String expressions) throws Exception {
    try {
      int index = expressions.indexOf("+");
      BigDecimal result = null;
      BigDecimal leftvalue = new BigDecimal(getLeftValue(expressions, index)
          .replace('$', '-'));
      BigDecimal rightvalue = new BigDecimal(getRightValue(expressions, index)
          .replace('$', '-'));
      result = leftvalue.add(rightvalue);
      if (result.floatValue() < 0) {
        return "$" + result.toPlainString().substring(1);
      }
      return result.toPlainString();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 两个高精度浮点数相减
   *
   * @param expressions
   * @return
   * @throws Exception
   */
  private String subtract(String expressions) throws Exception {
    try {
      // Because negatives carry '$', the first '-' here is always the subtraction operator.
      int index = expressions.indexOf("-");
      BigDecimal result = null;
      BigDecimal leftvalue = new BigDecimal(getLeftValue(expressions, index)
          .replace('$', '-'));
      BigDecimal rightvalue = new BigDecimal(getRightValue(expressions, index)
          .replace('$', '-'));
      result = leftvalue.subtract(rightvalue);
      if (result.floatValue() < 0) {
        return "$" + result.toPlainString().substring(1);
      }
      return result.toPlainString();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * 只能计算不带括号的加减乘除四则运算表达式
   *
   * @param expressions
   * @return
   * @throws Exception
   */
  public String calculateWithoutBracket(String expressions) throws Exception {
    try {
      // A leading minus becomes '$' so it is not read as subtraction: "-3+5" becomes "$3+5".
      if (expressions.charAt(0) == '-') {
        expressions = "$" + expressions.substring(1);
      }
      int multiplyPos = -1; // *乘
      int dividedPos = -1; // /除
      int addPos = -1; // +加
      int subtractPos = -1; // -减
      while (true) {
        multiplyPos = expressions.trim().indexOf("*");
        dividedPos = expressions.trim().indexOf("/");
        addPos = expressions.trim().indexOf("+");
        subtractPos = expressions.trim().indexOf("-");
        // Only operators after position 0 count, so a lone marked number such as "$3" ends the
        // loop.
        if (multiplyPos > 0 || dividedPos > 0 || addPos > 0 || subtractPos > 0) {
          // '*' is taken only when it comes before any '/', so multiplication and division run
          // left to right before + and -. For "8/4*2" the '/' comes first, giving "2.0000000000*2"
          // and then "4.0000000000".
          if (multiplyPos > 0) {
            if (dividedPos <= 0
                || (dividedPos > 0 && multiplyPos < dividedPos)) {
              String subExpress = getSubExpressions(expressions, "*");
              String tempResult = multiply(subExpress);
              expressions = replace(expressions, subExpress, tempResult);
              continue;
            }
          }
          if (dividedPos > 0) {
            String subExpress = getSubExpressions(expressions, "/");
            String tempResult = divide(subExpress);
            expressions = replace(expressions, subExpress, tempResult);
            continue;
          }
          if (addPos > 0) {
            // + and - also run left to right: "5-2+1" evaluates "5-2" first, giving "3+1", then
            // "4".
            if (subtractPos < 0
                || (subtractPos > 0 && addPos < subtractPos)) {
              String subExpress = getSubExpressions(expressions, "+");
              String tempResult = add(subExpress);
              expressions = replace(expressions, subExpress, tempResult);
              continue;
            }
          }
          if (subtractPos > 0) {
            String subExpress = getSubExpressions(expressions, "-");
            String tempResult = subtract(subExpress);
            expressions = replace(expressions, subExpress, tempResult);
            continue;
          }
        } else {
          break;
        }
      }
    } catch (Exception e) {
      throw e;
    }
    return expressions;
  }

  /**
   * 计算加减乘除四则运算表达式
   *
   * @param expressions
   * @return
   * @throws Exception
   */
  @Bizlet("calculateWithBracket")
  public String calculateWithBracket(String expressions) throws Exception {
    String ret = "";
    expressions = expressions.replaceAll(" ", "");
    try {
      while (true) {
        // The last '(' has no '(' after it, so the first ')' following it closes it; "2*(3+(4-1))"
        // reduces to "2*(3+3)", then to "2*6", then to "12".
        int first = expressions.lastIndexOf("(");
        if (first < 0) {
          ret = calculateWithoutBracket(expressions);
          break;
        }
        int last = expressions.indexOf(")", first);
        if (last < 0) {
          // An unmatched '(' aborts the whole evaluation.
          throw new Exception("miss right bracket ')'");
        }
        String subExpress = expressions.substring(first + 1, last);
        subExpress = calculateWithoutBracket(subExpress);
        expressions = expressions.substring(0, first) + subExpress
            + expressions.substring(last + 1);
      }
      // The '$' encoding is converted only once, on the final result.
      ret = convertNegative(ret);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return ret;
  }

  /**
   * 转换正负数
   *
   * @param value
   * @return
   * @throws Exception
   */
  private String convertNegative(String value) throws Exception {
    // Counts the '$' markers and keeps the text after the last one; an odd count makes the result
    // negative. For "-(2-5)", the inner part gives "$3", the leading minus turns "-$3" into "$$3",
    // and two markers give "3".
    String ret = "";
    try {
      int count = 0;
      for (int i = 0; i < value.length(); i++) {
        if (value.charAt(i) == '$') {
          count++;
        }
      }
      if (count == 0) {
        ret = value;
      } else {
        ret = value.substring(value.lastIndexOf("$") + 1);
        count = (count % 2) == 1 ? -1 : 1;
        if (count < 0) {
          ret = "-" + ret;
        }
      }
    } catch (Exception e) {
      throw e;
    }
    return ret;
  }

  /**
   * Returns the "left operator right" text for the first occurrence of the operator, or "" when
   * the operator is absent; a missing operand on either side raises an Exception.
   */
  private String getSubExpressions(String str, String operator)
      throws Exception {
    String subExpress = "";
    try {
      int pos = str.indexOf(operator);
      if (pos < 0) {
        return "";
      }
      subExpress = operator;
      String leftvalue = getLeftValue(str, pos);
      String rightvalue = getRightValue(str, pos);
      if (leftvalue == null || "".equals(leftvalue) || rightvalue == null
          || "".equals(rightvalue)) {
        throw new Exception("Your calculation express:" + str + "is invalid!");
      }
      subExpress = leftvalue + operator + rightvalue;
    } catch (Exception e) {
      throw e;
    }
    return subExpress;
  }

  /**
   * Scans left from the operator, collecting digits and also '.' once a digit to its right has
   * been seen. It stops at any other character, except that a '$' directly before the digits is
   * kept as the operand's sign. In "3+$2.5*4" the left operand of '*' is "$2.5".
   */
  private String getLeftValue(String expressions, int pos) throws Exception {
    String result = "";
    boolean isContent = false;
    char numberTmp;
    StringBuffer leftValue = new StringBuffer("");
    try {
      for (int i = pos - 1; i >= 0; i--) {
        numberTmp = expressions.charAt(i);
        if (numberTmp == ' ') {
          if (isContent) {
            break;
          } else {
            leftValue.insert(0, numberTmp);
          }
        } else if (numberTmp >= '0' && numberTmp <= '9') {
          isContent = true;
          leftValue.insert(0, numberTmp);
        } else if (isContent && numberTmp == '.') {
          leftValue.insert(0, numberTmp);
        } else if (isContent && numberTmp == '$') {
          leftValue.insert(0, '$');
          break;
        } else {
          break;
        }
      }
      result = leftValue.toString();
    } catch (Exception e) {
      throw e;
    }
    return result;
  }

  /**
   * Scans right from the operator, accepting '$' only before the first digit, so "2*(1-4)" becomes
   * "2*$3" and the right operand is "$3", giving -6 encoded as "$6".
   */
  private String getRightValue(String expressions, int pos) throws Exception {
    String result = "";
    boolean isContent = false;
    char numberTmp;
    StringBuffer rightValue = new StringBuffer("");
    try {
      for (int i = pos + 1; i < expressions.length(); i++) {
        numberTmp = expressions.charAt(i);
        if (numberTmp == ' ') {
          if (isContent) {
            break;
          } else {
            rightValue.append(numberTmp);
          }
        } else if (numberTmp >= '0' && numberTmp <= '9') {
          isContent = true;
          rightValue.append(numberTmp);
        } else if (isContent && numberTmp == '.') {
          rightValue.append(numberTmp);
        } else if (!isContent && numberTmp == '$') {
          rightValue.append('$');
        } else {
          break;
        }
      }
      result = rightValue.toString();
    } catch (Exception e) {
      throw e;
    }
    return result;
  }
}
