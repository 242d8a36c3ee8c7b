/*
 * Tests AttachmentsUtil saving request and response attachments from the current data context into
 * a folder. attachments supplies three in-memory DataHandlers under the keys a, b and c. check
 * verifies each saved AttachmentObject's key, MIME type, file extension and file name against the
 * bytes of the written file.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;
import com.allavan.runtime.core.ApplicationContext;
import com.primeton.ext.infra.wsclient.AttachmentObject;

public class AttachmentsUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The tests store the attachment maps in this context under _attachments and
	 * _responseAttachments.
	 */
	private final IDataContext ctx = DataContextManager.current().getDefaultContext();

	private static Map<String, DataHandler> attachments() {
		// A LinkedHashMap keeps the order a, b, c, so saved[i] lines up with the expected values
		// at index i.
		Map<String, DataHandler> map = new LinkedHashMap<String, DataHandler>();
		map.put("a", new DataHandler(new ByteArrayDataSource("hello".getBytes(), "text/plain; charset=UTF-8")));
		map.put("b", new DataHandler(new ByteArrayDataSource("png".getBytes(), "image/png")));
		map.put("c", new DataHandler(new ByteArrayDataSource("jpg".getBytes(), "image/jpeg")));
		return map;
	}

	private static void check(AttachmentObject[] saved, File dir) throws Exception {
		String[] exts = { "txt", "png", "jpg" };
		String[] types = { "text/plain", "image/png", "image/jpeg" };
		assertEquals(3, saved.length);
		for (int i = 0; i < 3; i++) {
			AttachmentObject a = saved[i];
			// getContented is expected to return the map key, so 'a' + i gives a, b, c.
			assertEquals(String.valueOf((char) ('a' + i)), a.getContented());
			// The charset parameter is dropped, so "text/plain; charset=UTF-8" is recorded as
			// text/plain.
			assertEquals(types[i], a.getMimeType());
			assertEquals(exts[i], a.getFileExt());
			// The file name must be digits followed by the extension.
			assertTrue(a.getFilename().matches("\\d+\\." + exts[i]));
			assertArrayEquals(a.getValue().readAllBytes(), Files.readAllBytes(new File(dir, a.getFilename()).toPath()));
		}
	}

	@Test
	public void saveRequestAttachmentToFolder() throws Exception {
		ctx.set("_attachments", attachments());
		// The folder "in" does not exist beforehand, so saving has to create it.
		File dir = new File(tmp.getRoot(), "in");
		check(new AttachmentsUtil().saveRequestAttachment(dir.getPath()), dir);
	}

	@Test
	public void saveResponseAttachmentToDefaultFolderAndEmptyMaps() throws Exception {
		ctx.set("_responseAttachments", attachments());
		// With no path argument, the files go to "upload" under the application work path.
		check(new AttachmentsUtil().saveResponseAttachment(),
				new File(ApplicationContext.getInstance().getApplicationWorkPath(), "upload"));
		// An empty request map and a null response map both yield empty arrays.
		ctx.set("_attachments", Collections.emptyMap());
		assertEquals(0, new AttachmentsUtil().saveRequestAttachment().length);
		ctx.set("_responseAttachments", null);
		assertEquals(0, new AttachmentsUtil().saveResponseAttachment(tmp.getRoot().getPath()).length);
	}
}
