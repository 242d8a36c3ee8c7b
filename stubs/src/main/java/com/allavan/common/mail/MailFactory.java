// Stand-in for the host's mail factory: gives commons-email instances, with the SMTP host and port of
// sys-config.xml (module "Mail", group "SMTP", keys "Host" and "Port") when set.
package com.allavan.common.mail;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.SimpleEmail;

public class MailFactory {
	public static HtmlEmail getHtmlEmailInstance() {
		return configure(new HtmlEmail());
	}

	public static SimpleEmail getSimpleEmailInstance() {
		return configure(new SimpleEmail());
	}

	private static <T extends Email> T configure(T email) {
		Configuration config = ConfigurationFactory.getSystemConfiguration();
		String host = config.getConfigValue("Mail", "SMTP", "Host");
		String port = config.getConfigValue("Mail", "SMTP", "Port");
		if (host != null)
			email.setHostName(host);
		if (port != null)
			email.setSmtpPort(Integer.parseInt(port));
		return email;
	}
}
