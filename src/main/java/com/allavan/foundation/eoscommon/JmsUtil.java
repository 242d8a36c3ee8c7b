/*
 * Sends a message to a JMS queue or topic whose connection factory and destination are found
 * through JNDI. Callers pass a data object holding the factory's JNDI name, the destination's JNDI
 * name, the message and an optional jndiEnvInfo child. getJndiEnvProp turns that child into
 * InitialContext environment properties. Two shared JmsTemplate instances, one point-to-point and
 * one publish-subscribe, are reused for all calls. sendMessage sets the factory on the chosen
 * template under its lock, then converts and sends the message.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.system.annotation.Bizlet;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.jms.core.JmsTemplate;

/*
 * 功能: JMS操作工具.
 */
@Bizlet("Jms operating tools")
public class JmsUtil {

	/**
	 * Property names read from the jmsInfo data object passed to both send methods.
	 */
	private static final String CONNECTION_FACTORY_NAME = "connectionFactoryJndiName";
	private static final String DESTINATION_NAME = "destinationJndiName";
	private static final String MESSAGE = "message";

	/**
	 * Uses jmsQueueTemplate, whose pub-sub flag is false, so the destination is treated as a
	 * queue.
	 */
	@Bizlet("Send message to queue topic")
	public static void sendMessageToQueue(DataObject jmsInfo)
			throws Exception {
		
		String connectionFactoryName = jmsInfo
				.getString(CONNECTION_FACTORY_NAME);
		String queueName = jmsInfo.getString(DESTINATION_NAME);
		Object message = jmsInfo.get(MESSAGE);
		Properties jndiEnvironment = getJndiEnvProp(jmsInfo);
		
		sendMessage(jmsQueueTemplate, jndiEnvironment, connectionFactoryName,
				queueName, message);
	}

	@Bizlet("Send message to queue")
	public static void sendMessageToTopic(DataObject jmsInfo)
			throws Exception {
		String connectionFactoryName = jmsInfo
				.getString(CONNECTION_FACTORY_NAME);
		String topicName = jmsInfo.getString(DESTINATION_NAME);
		Object message = jmsInfo.get(MESSAGE);
		Properties jndiEnvironment = getJndiEnvProp(jmsInfo);
		
		sendMessage(jmsTopicTemplate, jndiEnvironment, connectionFactoryName,
				topicName, message);
	}

	/**
	 * These templates are static and shared by every thread. Both are created and configured at
	 * class initialisation, before any send method can run.
	 */
	private static JmsTemplate jmsQueueTemplate = new JmsTemplate();
	private static JmsTemplate jmsTopicTemplate = new JmsTemplate();

	static {
		jmsQueueTemplate.setPubSubDomain(false);
		jmsTopicTemplate.setPubSubDomain(true);
	}

	/**
	 * Returns null when there is no jndiEnvInfo child, and InitialContext then uses its default
	 * environment. initialContextFactory and providerUrl map to the standard JNDI keys. Every
	 * other non-null instance property is copied under its own name. The two source names are
	 * excluded so they are not also copied as raw keys.
	 */
	private static Properties getJndiEnvProp(DataObject jmsInfo) {
		DataObject jndiEnvInfo = jmsInfo.getDataObject("jndiEnvInfo");
		if(jndiEnvInfo == null)
			return null;
		Properties props = new Properties();
		if (jndiEnvInfo.getString("initialContextFactory") != null) {
			props.put("java.naming.factory.initial", jndiEnvInfo.getString("initialContextFactory"));
		}
		if (jndiEnvInfo.getString("providerUrl") != null) {
			props.put("java.naming.provider.url", jndiEnvInfo.getString("providerUrl"));
		}
		
		List list= jndiEnvInfo.getInstanceProperties();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Property p = (Property) it.next();
			String key = p.getName();
			if (jndiEnvInfo.get(key) != null && !"initialContextFactory".equals(key) && !"providerUrl".equals(key)) {
				props.put(key, jndiEnvInfo.get(key));
			}
		}
		return props;
	}

	private static void sendMessage(JmsTemplate jmsTemplate,
			Properties jndiEnvironment, String connectionFactoryJndiName,
			String destinationJndiName, Object message) throws Exception {
		InitialContext iniCtx = null;
		try {
					// A new InitialContext is built per call and closed in finally. A
					// NamingException from close is ignored so it cannot replace the send's own
					// outcome.
					iniCtx = new InitialContext(jndiEnvironment);
					// The connection factory is set on the shared template on every call, just
					// before sending; the lock keeps another call's factory out until the send ends.
					synchronized (jmsTemplate) {
						jmsTemplate.setConnectionFactory((ConnectionFactory) lookup(iniCtx,JNDI_PREFIX,connectionFactoryJndiName));
						jmsTemplate.convertAndSend((Destination) lookup(iniCtx,JNDI_PREFIX,destinationJndiName), message);
					}

		} finally {
			try {
				if (iniCtx != null) iniCtx.close();
			} catch (NamingException ignore) {
			}
		}
	}
	
	private static final String JNDI_PREFIX = "java:comp/env/";
	@SuppressWarnings("unchecked")
	private static <T> T lookup(InitialContext iniCtx, String prefix, String name) throws Exception{
		T t=null;
		try {
			t = (T) iniCtx.lookup(name);
			if(t == null){
				throw new RuntimeException("not exist.");
			}
			return t;
		} catch (Exception e) {
			// 未找到时切换是否带前缀再查找一次
			if(name.startsWith(prefix)){
				name = name.substring(prefix.length());
			}else{
				name = prefix+name;
			}
			return (T) iniCtx.lookup(name);
		}
	}
	
	public static void main(String[] args){
		System.out.println("java:comp/env/abdc".substring("java:comp/env/".length()));
	}
}
