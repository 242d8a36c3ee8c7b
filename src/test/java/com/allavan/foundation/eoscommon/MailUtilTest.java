/*
 * Tests MailUtil sending plain text mail and HTML mail with inline and attached files to a
 * GreenMail SMTP server. The server runs on a dynamic local port and is started before and stopped
 * after each test. mailInfo builds a MailInfo with host, port, sender and subject, then applies
 * alternating name and value pairs.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.foundation.data.DataObjectUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import commonj.sdo.DataObject;

public class MailUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Port 0 with dynamicPort lets the server pick a free port. mailInfo reads the real port after
	 * start().
	 */
	private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());

	@Before
	public void start() {
		smtp.start();
	}

	@After
	public void stop() {
		smtp.stop();
	}

	/**
	 * Arguments at even indexes are property names, and each is followed by its value.
	 */
	private DataObject mailInfo(Object... kv) {
		DataObject o = DataObjectUtil.createDataObject("com.allavan.foundation.eoscommon.MailInfo");
		o.set("smtpHost", "127.0.0.1");
		o.setInt("smtpPort", smtp.getSmtp().getPort());
		o.set("from", "from@x.test");
		o.set("subject", "Hello");
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		return o;
	}

	@Test
	public void sendText() throws Exception {
		MailUtil.sendMail(mailInfo("to", Arrays.asList("a@x.test", "b@x.test"), "cc", Arrays.asList("c@cc.test"), "bcc",
				Arrays.asList("d@bcc.test"), "replyTo", Arrays.asList("r@x.test"), "message", "plain body"));
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(4, got.length); // a, b, c and the bcc d
		MimeMessage m = got[0];
		assertArrayEquals(InternetAddress.parse("a@x.test, b@x.test"), m.getRecipients(RecipientType.TO));
		assertArrayEquals(InternetAddress.parse("c@cc.test"), m.getRecipients(RecipientType.CC));
		// The delivered copy carries no Bcc header, even though d was sent a copy.
		assertNull(m.getRecipients(RecipientType.BCC));
		assertArrayEquals(InternetAddress.parse("r@x.test"), m.getReplyTo());
		assertEquals("Hello", m.getSubject());
		// The charset is matched without regard to case.
		assertTrue(m.getContentType(), m.getContentType().matches("text/plain; charset=(?i)utf-8"));
		assertEquals("plain body", GreenMailUtil.getBody(m));
	}

	@Test
	public void sendHtmlWithEmbeddedFileAndAttachment() throws Exception {
		File pic = tmp.newFile("pic.png"), note = tmp.newFile("note.txt");
		Files.write(note.toPath(), "attached note".getBytes());
		// The messageFormat " HTM ", with its spaces, still produces text/html. The inline files
		// go under the property inclineFilePaths, spelled as shown.
		MailUtil.sendMail(mailInfo("to", Arrays.asList("a@x.test"), "messageFormat", " HTM ", "charset", "ISO-8859-1",
				"message", "<b>hi</b>", "inclineFilePaths", Arrays.asList(pic.getPath()), "attachFilePaths",
				Arrays.asList(note.getPath())));
		String raw = GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]);
		assertTrue(raw, raw.contains("text/html; charset=ISO-8859-1") && raw.contains("<b>hi</b>"));
		assertTrue(raw, raw.contains("inline; filename=pic.png") && raw.contains("attachment; filename=note.txt"));
		assertTrue(raw, raw.contains("attached note"));

		MailUtil.sendMail(mailInfo("to", Arrays.asList("b@x.test"), "messageFormat", "text", "attachFilePaths",
				Arrays.asList(note.getPath())));
		raw = GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[1]);
		// A text-format mail with an attachment is still sent as multipart.
		assertTrue(raw, raw.contains("multipart/") && raw.contains("attachment; filename=note.txt"));
	}
}
