/*
 * Builds and sends one email with Apache Commons Email from fields of a data object: format,
 * inline and attachment file paths, SMTP host, port and credentials, sender, recipient lists,
 * charset, subject and body. An HTML email is chosen when the format contains "htm" or when any
 * inline or attachment path is given; otherwise a simple email is used. Optional fields are
 * applied only when present, and the message is then sent.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.common.mail.MailFactory;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.utility.StringUtil;

import commonj.sdo.DataObject;

import java.io.File;
import java.util.List;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/*
 * 功能: Email发送工具.
 */
@Bizlet("Email operating tools")
public class MailUtil {
	public static final String HTML_FORMAT = "html";
	public static final String TEXT_FORMAT = "text";

	@Bizlet("send Email")
	public static void sendMail(DataObject mailInfo) throws EmailException {
		// A null format becomes "". Any other value is lower-cased and trimmed, so " HTML" becomes
		// "html" and passes the "htm" test below.
		String messageFormat = mailInfo.getString("messageFormat");
		if (messageFormat == null)
			messageFormat = "";
		else {
			messageFormat = messageFormat.toLowerCase().trim();
		}
		Email email = null;

		List inclineFilePaths = mailInfo.getList("inclineFilePaths");
		List attachFilePaths = mailInfo.getList("attachFilePaths");
		// 有内嵌文件或附件时也需使用HTML邮件
		if (messageFormat.indexOf("htm") != -1) {
			email = (Email) MailFactory.getHtmlEmailInstance();
		} else if (((inclineFilePaths != null) && (inclineFilePaths.size() > 0))|| ((attachFilePaths != null) && (attachFilePaths.size() > 0)))
			email = (Email) MailFactory.getHtmlEmailInstance();
		else {
			email = (Email) MailFactory.getSimpleEmailInstance();
		}
		// The casts to HtmlEmail rely on the branch above: a non-empty path list always selects
		// the HTML instance, and an empty list loops zero times.
		if (inclineFilePaths != null) {
			for(Object incline : inclineFilePaths){
				((HtmlEmail) email).embed(new File((String)incline));
			}
		}

		// Each path becomes one EmailAttachment that refers to the file by path.
		if (attachFilePaths != null) {
			for(Object attache : attachFilePaths){
				EmailAttachment att = new EmailAttachment();
				att.setPath((String)attache);
				((HtmlEmail) email).attach(att);
			}
		}

		if (StringUtil.isNotNullAndBlank(mailInfo.getString("smtpHost"))) {
			email.setHostName(mailInfo.getString("smtpHost"));
		}

		// An unset port reads as 0 here, which leaves the email's own default port in place.
		if (mailInfo.getInt("smtpPort") != 0) {
			email.setSmtpPort(mailInfo.getInt("smtpPort"));
		}

		// The password is paired with the user name as given, even when it is null or blank.
		if (StringUtil.isNotNullAndBlank(mailInfo.getString("userName"))) {
			email.setAuthentication(mailInfo.getString("userName"), mailInfo.getString("password"));
		}

		if (StringUtil.isNotNullAndBlank(mailInfo.getString("from"))) {
			email.setFrom(mailInfo.getString("from"));
		}

		// Recipient lists hold address strings. Each entry is cast to String and added in list
		// order.
		List toList = mailInfo.getList("to");
		if ((toList != null) && (toList.size() > 0)) {
			for(Object e : toList){
				email.addTo((String)e);
			}
		}

		List replyToList = mailInfo.getList("replyTo");
		if ((replyToList != null) && (replyToList.size() > 0)) {
			for(Object e : replyToList){
				email.addReplyTo((String)e);
			}
		}

		List ccList = mailInfo.getList("cc");
		if ((ccList != null) && (ccList.size() > 0)) {
			for(Object e : ccList){
				email.addCc((String)e);
			}
		}

		List bccList = mailInfo.getList("bcc");
		if ((bccList != null) && (bccList.size() > 0)) {
			for(Object e : bccList){
				email.addBcc((String)e);
			}
		}

		// The charset falls back to UTF-8 when none is given.
		if (StringUtil.isNotNullAndBlank(mailInfo.getString("charset")))
			email.setCharset(mailInfo.getString("charset"));
		else {
			email.setCharset("UTF-8");
		}

		email.setSubject(mailInfo.getString("subject"));

		String message = mailInfo.getString("message");
		// The body is set only when non-blank; the subject above is set even when null.
		if (StringUtil.isNotNullAndBlank(message)) {
			email.setMsg(message);
		}

		email.send();
	}
}
