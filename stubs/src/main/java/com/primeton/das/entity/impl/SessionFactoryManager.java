// Stand-in for the host's session factory manager: one Hibernate session factory in dynamic-map mode, built once
// from the config folder's *.hbm.xml files; and the SDO types of those entities.
package com.primeton.das.entity.impl;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.runtime.core.ApplicationContext;
import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;
import com.primeton.das.entity.impl.hibernate.impl.SessionFactoryImpl;

public class SessionFactoryManager {

	public static final SessionFactoryManager INSTANCE = new SessionFactoryManager();

	private SessionFactory factory;

	public SessionFactoryImplementor getFactory(Connection conn) {
		return new SessionFactoryImpl(factory());
	}

	public org.hibernate.Session openSession(Connection conn) {
		return factory().openSession(conn);
	}

	private synchronized SessionFactory factory() {
		if (factory == null) {
			factory = configuration().buildSessionFactory();
		}
		return factory;
	}

	// the dialect is the "default" data source's <name>.dialect
	private static Configuration configuration() {
		Configuration cfg = new Configuration();
		try {
			cfg.setProperty("hibernate.dialect", ConnectionHelper.getDataSources().getProperty("default.dialect"));
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		cfg.setProperty("hibernate.default_entity_mode", "dynamic-map");
		cfg.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
		cfg.setProperty("hibernate.jdbc.batch_size", "0");
		File[] files = new File(ApplicationContext.getInstance().getApplicationConfigPath()).listFiles((dir, name) -> name.endsWith(".hbm.xml"));
		Arrays.sort(files);
		for (File file : files) {
			cfg.addFile(file);
		}
		return cfg;
	}

	public static void registerEntityTypes() {
		throw new UnsupportedOperationException();
	}
}
