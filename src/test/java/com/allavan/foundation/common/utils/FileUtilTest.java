/*
 * Drives the file helpers against a JUnit temporary folder that is removed after each test,
 * checking both the resulting files and the codes of the errors raised. The filter tests show that
 * a filter string lists name endings to leave out, not ones to keep.
 */
package com.allavan.foundation.common.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.exception.EOSRuntimeException;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private String write(String name, String text) {
		FileUtil.writeFile(path(name), text, "UTF-8");
		return path(name);
	}

	/**
	 * Only EOSRuntimeException is caught, so any other exception escapes and fails the test;
	 * BasicsTest reuses this helper.
	 */
	static void assertCode(String code, Runnable call) {
		try {
			call.run();
			fail("expected " + code);
		} catch (EOSRuntimeException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void readAndWrite() {
		// The parent folders a/b do not exist yet, so the write has to create them.
		String f = write("a/b/t.txt", "héllo");
		assertEquals("héllo", FileUtil.readFile(f, "UTF-8"));
		// Writing null text leaves an empty file, and a null encoding is accepted both when
		// writing and when reading.
		FileUtil.writeFile(f, null, null);
		assertEquals("", FileUtil.readFile(f, null));
	}

	@Test
	public void copyFilesAndFolders() {
		String f = write("src/x.txt", "x");
		write("src/y.log", "y");
		write("src/sub/z.txt", "z");
		// d1 does not exist, and the file lands inside it as d1/x.txt.
		FileUtil.smartCopyFile(f, path("d1"));
		assertEquals("x", FileUtil.readFile(path("d1/x.txt"), null));
		write("d2.txt", "old");
		// When the target is an existing file, it is overwritten instead of being treated as a
		// folder.
		FileUtil.smartCopyFile(f, path("d2.txt"));
		assertEquals("x", FileUtil.readFile(path("d2.txt"), null));
		FileUtil.copyFile(f, path("c/copy.txt"));
		FileUtil.copyFileToDir(f, path("c2"));
		FileUtil.copyLargeFile(f, path("big/x.txt"));
		FileUtil.copyLargeFileToDir(f, path("big2"));
		for (String p : new String[] { "c/copy.txt", "c2/x.txt", "big/x.txt", "big2/x.txt" })
			assertEquals("x", FileUtil.readFile(path(p), null));
		FileUtil.copyFilesByFilter(path("src"), path("flt"), "log");
		// Only x.txt arrives: y.log matches the excluded ending, and the sub folder is not copied.
		assertArrayEquals(new String[] { "x.txt" }, new File(path("flt")).list());
		FileUtil.copyDir(path("src"), path("all"));
		assertTrue(new File(path("all/sub/z.txt")).isFile());
		FileUtil.copyDirToDir(path("src"), path("into"));
		// copyDir copies the folder's contents, while copyDirToDir puts the folder itself, src,
		// inside the target.
		assertTrue(new File(path("into/src/sub/z.txt")).isFile());
	}

	@Test
	public void moveFilesAndFolders() {
		write("m/a.txt", "a");
		write("m/b.log", "b");
		FileUtil.moveFilesByFilter(path("m"), path("m2"), "log");
		// As with copying, the filter keeps the matching b.log behind and moves everything else.
		assertArrayEquals(new String[] { "b.log" }, new File(path("m")).list());
		FileUtil.moveFileToDir(path("m/b.log"), path("m2"));
		FileUtil.moveDir(path("m2"), path("m3"));
		FileUtil.moveDirToDir(path("m3"), path("m4"));
		String[] names = new File(path("m4/m3")).list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a.txt", "b.log" }, names);
		assertFalse(new File(path("m2")).exists() || new File(path("m3")).exists());
	}

	@Test
	public void deleteFilesAndFolders() {
		write("d/a.txt", "a");
		write("d/b.log", "b");
		write("d/s/c.txt", "c");
		FileUtil.deleteFilesByFilter(path("d"), "log");
		String[] names = new File(path("d")).list();
		Arrays.sort(names);
		// Only the file that does not end in log is deleted; b.log and the sub folder s stay.
		assertArrayEquals(new String[] { "b.log", "s" }, names);
		FileUtil.delete(path("d/b.log"));
		// Deleting a missing file is expected to pass without an error.
		FileUtil.deleteFile(path("d/missing"));
		FileUtil.delete(path("d/s"));
		assertEquals(0, new File(path("d")).list().length);
		FileUtil.deleteDir(path("d"));
		assertFalse(new File(path("d")).exists());
	}

	@Test
	public void listAndRename() {
		write("l/a.txt", "a");
		write("l/catalog", "c");
		write("l/e. tmp", "e");
		write("l/f.tmp", "f");
		write("l/s/x", "x");
		String[] names = FileUtil.listFilesByFilter(path("l"), "log, tmp");
		Arrays.sort(names);
		// The endings are matched without a dot and are not trimmed: catalog ends in log and e.
		// tmp ends in " tmp", so both are left out, while f.tmp stays. The folder s never appears
		// in the listing.
		assertArrayEquals(new String[] { "a.txt", "f.tmp" }, names);
		// Empty entries in the filter exclude nothing, so all four files are listed and the folder
		// is not.
		assertEquals(4, FileUtil.listFilesByFilter(path("l"), ",,").length);
		FileUtil.renameFile(path("l/a.txt"), "b.txt");
		assertEquals("a", FileUtil.readFile(path("l/b.txt"), null));
		// A folder named s already exists, so renaming onto that name fails.
		assertCode("24000006", () -> FileUtil.renameFile(path("l/b.txt"), "s"));
	}

	@Test
	public void errorCodes() {
		String f = write("e.txt", "e");
		assertCode("24000001", () -> FileUtil.readFile(" ", null));
		assertCode("24000003", () -> FileUtil.readFile(path("none.txt"), null));
		// A file path is given where a folder is expected, both for listing and as the copy
		// target.
		assertCode("24000002", () -> FileUtil.listFilesByFilter(f, null));
		assertCode("24000002", () -> FileUtil.copyFileToDir(f, f));
		// The target is an existing folder, where copyFile expects a file path.
		assertCode("24000005", () -> FileUtil.copyFile(f, tmp.getRoot().getPath()));
	}
}
