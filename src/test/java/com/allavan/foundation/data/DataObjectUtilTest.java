/*
 * Checks entity creation and inspection, conversion between entity types, joining property values,
 * importing rows from an Excel sheet, and the generated DictEntry type. The fails and person
 * helpers are static so that the context and criteria tests can reuse them.
 */
package com.allavan.foundation.data;

import static org.junit.Assert.*;

import com.allavan.foundation.DictEntry;
import com.allavan.foundation.impl.DictEntryImpl;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import org.apache.poi.hssf.usermodel.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataObjectUtilTest {

	static final String PERSON = "com.allavan.test.Person", ANY = "com.primeton.das.datatype.AnyType";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only EOSRuntimeException is caught, so any other exception fails the test instead of passing
	 * for the wrong reason.
	 */
	public static void fails(String code, Runnable r) {
		try {
			r.run();
			fail("no " + code);
		} catch (EOSRuntimeException e) {
			assertEquals(code, e.getCode());
		}
	}

	public static DataObject person(String name, int age) {
		DataObject p = DataObjectUtil.createDataObject(PERSON);
		p.set("name", name);
		p.set("age", age);
		return p;
	}

	@Test
	public void createAndInspect() {
		DataObject p = person("Ann", 30);
		assertEquals(PERSON, DataObjectUtil.getEntityName(p));
		assertTrue(DataObjectUtil.checkEntityName(p, PERSON));
		assertFalse(DataObjectUtil.checkEntityName(p, ANY));
		assertTrue(DataObjectUtil.isDataType(p, "age"));
		// parent on a DictEntry holds another entity, not a plain value, so it is not a data type.
		assertFalse(DataObjectUtil.isDataType(DataObjectUtil.createDataObject(DictEntry.QNAME), "parent"));
		assertEquals(2, DataObjectUtil.getSizeOrLength(new int[2]));
		assertEquals(1, DataObjectUtil.getSizeOrLength(Collections.singletonMap(1, 2)));
		// A data object has no size or length, so 0 is returned.
		assertEquals(0, DataObjectUtil.getSizeOrLength(p));
		// A blank name gives null, while an unknown entity name fails with a code.
		assertNull(DataObjectUtil.createDataObject(" "));
		fails("24000021", () -> DataObjectUtil.createDataObject("no.such.Entity"));
	}

	@Test
	public void convert() {
		DataObject staff = DataObjectUtil.convertDataObject(person("Ann", 30), "com.allavan.test.Staff", false);
		// Staff declares age as text, so the int 30 is converted to "30".
		assertEquals("30", staff.get("age"));
		assertEquals("Ann", staff.get("name"));
		DataObject p = person("Bob", 7);
		// With false, only declared properties are copied and the open type declares none, so name
		// stays unset. With true, the set values are copied across, and the unset birthday stays
		// unset.
		assertFalse(DataObjectUtil.convertDataObject(p, ANY, false).isSet("name"));
		DataObject any = DataObjectUtil.convertDataObject(p, ANY, true);
		assertEquals("Bob", any.get("name"));
		assertEquals(7, any.get("age"));
		assertFalse(any.isSet("birthday"));
		String mailInfo = "com.allavan.foundation.eoscommon.MailInfo";
		DataObject mail = DataObjectUtil.createDataObject(mailInfo);
		mail.setList("to", Arrays.asList("a@x.org", "b@x.org"));
		// A many-valued property is copied as a whole list.
		assertEquals(Arrays.asList("a@x.org", "b@x.org"), DataObjectUtil.convertDataObject(mail, mailInfo, false).getList("to"));
		// Null elements stay null in the result, at the same position.
		DataObject[] all = DataObjectUtil.convertDataObjects(Arrays.asList(p, null), ANY, true);
		assertEquals(7, all[0].get("age"));
		assertNull(all[1]);
		// A Set is not accepted as the source, unlike the List above.
		fails("24000008", () -> DataObjectUtil.convertDataObjects(new HashSet<Object>(), ANY, true));
	}

	@Test
	public void concatPropertyValues() {
		DataObject[] ps = { person("a", 1), DataObjectUtil.createDataObject(PERSON), null, person("b", 2) };
		assertEquals("'a','b'", DataObjectUtil.concatPropertyValues(ps, "name", null, null, true));
		// Empty and null names still take a slot between the separators (a, empty, null, b gives
		// a|||b), and false leaves the values unquoted. With true and null arguments, only set
		// names are kept and each is wrapped in single quotes.
		assertEquals("a|||b", DataObjectUtil.concatPropertyValues(ps, "name", "", "|", false));
		assertNull(DataObjectUtil.concatPropertyValues(null, "name", null, null, true));
		// A null array gives null, while an empty one gives an empty string.
		assertEquals("", DataObjectUtil.concatPropertyValues(new DataObject[0], null, null, null, true));
	}

	@Test
	public void importExcel() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("name");
		HSSFRow row = sheet.createRow(1);
		row.createCell(0).setCellValue("Ann");
		row.createCell(1).setCellValue(30);
		Date day = new GregorianCalendar(2020, 0, 31).getTime();
		HSSFCellStyle style = book.createCellStyle();
		// Built-in format 14 is a date format, so the cell is read back as a Date instead of a
		// number.
		style.setDataFormat((short) 14);
		row.createCell(2).setCellValue(day);
		row.getCell(2).setCellStyle(style);
		row.createCell(4).setCellValue(3.5);
		row.createCell(5).setCellValue(-2.5);
		sheet.createRow(3).createCell(0).setCellValue("Bob");
		sheet.getRow(3).createCell(1).setCellFormula("20+11");
		// Evaluating the formulas stores their results in the file, so 20+11 is read as 31.
		book.getCreationHelper().createFormulaEvaluator().evaluateAll();
		File file = tmp.newFile("in.xls");
		try (FileOutputStream out = new FileOutputStream(file)) {
			book.write(out);
		}
		// The start row counts from 1, so the header in sheet row 0 is skipped and reading starts
		// at Ann. The empty entry maps no column, so birthday takes column 2. score:5 names the
		// fifth column (index 4), and loss takes the one after it.
		DataObject[] rows = DataObjectUtil.importExcelToDataObject(file.getPath(), null, "name,age,,birthday,score:5,loss", 2);
		assertEquals(3, rows.length);
		assertEquals("Ann", rows[0].get("name"));
		assertEquals(30, rows[0].get("age"));
		assertEquals(day, rows[0].get("birthday"));
		assertEquals(3.5, rows[0].get("score"));
		assertEquals(-2.5, rows[0].get("loss"));
		// The missing sheet row 2 still produces an object, one that has no properties.
		assertTrue(rows[1].getInstanceProperties().isEmpty());
		assertEquals("Bob", rows[2].get("name"));
		// With no entity name given, the rows are created as the open AnyType.
		assertEquals(ANY, DataObjectUtil.getEntityName(rows[2]));
		// Starting at row 4 reads only Bob's row, mapped onto the declared Person type.
		DataObject[] people = DataObjectUtil.importExcelToDataObject(file.getPath(), PERSON, "name,age", 4);
		assertEquals("Bob", people[0].get("name"));
		assertEquals(31, people[0].get("age"));
		assertEquals(1, people.length);
		// A column given as x is not a number.
		fails("24000023", () -> DataObjectUtil.importExcelToDataObject(file.getPath(), PERSON, "name:x", 1));
	}

	@Test
	public void dictEntry() {
		DictEntry parent = (DictEntry) DataObjectUtil.createDataObject(DictEntry.QNAME);
		// The factory creates the generated implementation class, which the typed getters below
		// share with the generic get calls.
		DictEntry child = DictEntry.FACTORY.create();
		assertTrue(child instanceof DictEntryImpl);
		child.setDictId("01");
		child.setDictName("one");
		child.setLevel(2);
		child.setFilter1("f1");
		child.setFilter2("f2");
		child.setParent(parent);
		parent.setChildren(new ArrayList<DictEntry>(Arrays.asList(child)));
		assertEquals("01", child.getDictId());
		assertEquals("one", child.getString("dictName"));
		assertEquals(2, child.getLevel());
		assertEquals("f1", child.getFilter1());
		assertEquals("f2", child.get("filter2"));
		assertSame(parent, child.getParent());
		assertSame(child, parent.getChildren().get(0));
	}
}
