/*
 * Tests JmsUtil sending a text message to a queue and to a topic through JNDI lookups on an
 * embedded ActiveMQ broker reached over the vm transport. Before each test the test opens its own
 * connection and session to that broker to consume the message, and after each test it closes the
 * connection.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.*;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.allavan.foundation.data.DataObjectUtil;

import commonj.sdo.DataObject;

public class JmsUtilTest {
	/**
	 * The broker runs in memory with persistence and JMX off. The same URL is also the JNDI
	 * provider URL, so JmsUtil and the test reach the same broker.
	 */
	private static final String BROKER = "vm://jmstest?broker.persistent=false&broker.useJmx=false";
	private Connection connection;
	private Session session;

	@Before
	public void connect() throws Exception {
		connection = new ActiveMQConnectionFactory(BROKER).createConnection();
		// The connection must be started before the consumers can receive anything.
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	private static DataObject jmsInfo(String factory, String destination, String message) {
		DataObject o = DataObjectUtil.createDataObject("com.allavan.foundation.eoscommon.JmsInfo");
		o.set("connectionFactoryJndiName", factory);
		o.set("destinationJndiName", destination);
		o.set("message", message);
		DataObject env = o.createDataObject("jndiEnvInfo");
		env.set("initialContextFactory", ActiveMQInitialContextFactory.class.getName());
		env.set("providerUrl", BROKER);
		// The connectionFactoryNames entry binds jmsCF in ActiveMQ's JNDI context. The
		// dynamicQueues/ and dynamicTopics/ prefixes create destinations by name when they are
		// looked up.
		env.set("connectionFactoryNames", "jmsCF");
		return o;
	}

	@Test
	public void sendToQueueThroughPrefixedName() throws Exception {
		MessageConsumer consumer = session.createConsumer(session.createQueue("Q1"));
		// The factory name carries a java:comp/env/ prefix that is expected to resolve to jmsCF.
		// Q1 is the same queue the consumer listens on.
		JmsUtil.sendMessageToQueue(jmsInfo("java:comp/env/jmsCF", "dynamicQueues/Q1", "to queue"));
		assertEquals("to queue", ((TextMessage) consumer.receive(5000)).getText());
	}

	@Test
	public void sendToTopicWithSubscriberStartedFirst() throws Exception {
		// The subscriber has to exist before the send, because a non-durable topic subscriber
		// receives only messages published while it is open.
		MessageConsumer subscriber = session.createConsumer(session.createTopic("T1"));
		JmsUtil.sendMessageToTopic(jmsInfo("jmsCF", "dynamicTopics/T1", "to topic"));
		assertEquals("to topic", ((TextMessage) subscriber.receive(5000)).getText());
	}
}
