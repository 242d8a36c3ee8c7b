// Stand-in for the host's session factory manager: one Hibernate session factory in dynamic-map mode, built once
// from the config folder's *.hbm.xml files; and the SDO types of those entities.
package com.primeton.das.entity.impl;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.sdo.SDOConstants;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.ManyToOne;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.Value;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.runtime.core.ApplicationContext;
import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;
import com.primeton.das.entity.impl.hibernate.impl.SessionFactoryImpl;
import com.primeton.ext.data.sdo.ExtendedProperty;
import com.primeton.ext.data.sdo.ExtendedType;
import com.primeton.ext.data.sdo.helper.ExtendedTypeHelper;

import commonj.sdo.helper.TypeHelper;

public class SessionFactoryManager {

	public static final SessionFactoryManager INSTANCE = new SessionFactoryManager();

	private static final Map<String, String> SDO_TYPES = Map.ofEntries(Map.entry("long", "LongObject"), Map.entry("integer", "IntObject"),
			Map.entry("short", "ShortObject"), Map.entry("double", "DoubleObject"), Map.entry("float", "FloatObject"),
			Map.entry("boolean", "BooleanObject"), Map.entry("big_decimal", "Decimal"), Map.entry("big_integer", "Integer"),
			Map.entry("string", "String"), Map.entry("text", "String"), Map.entry("timestamp", "Date"), Map.entry("date", "Date"),
			Map.entry("binary", "Bytes"));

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

	/** Every mapped entity becomes an SDO type: id properties first, then properties, references, child collections. */
	public static void registerEntityTypes() throws ClassNotFoundException {
		Configuration cfg = configuration();
		cfg.buildMappings();
		ExtendedTypeHelper helper = ExtendedTypeHelper.eINSTANCE;
		for (Iterator<?> it = cfg.getClassMappings(); it.hasNext();) {
			PersistentClass pc = (PersistentClass) it.next();
			ExtendedType type = helper.defineType(pc.getEntityName(), null, false);
			List<Property> properties = new ArrayList<Property>();
			if (pc.getIdentifierProperty() != null) {
				properties.add(pc.getIdentifierProperty());
			} else {
				((Component) pc.getIdentifier()).getPropertyIterator().forEachRemaining(p -> properties.add((Property) p));
			}
			pc.getPropertyIterator().forEachRemaining(p -> properties.add((Property) p));
			for (Property p : properties) {
				Value value = p.getValue();
				if (value instanceof Collection) {
					helper.addProperty(type, p.getName(), ((OneToMany) ((Collection) value).getElement()).getReferencedEntityName(), true, true);
				} else if (value instanceof ManyToOne) {
					helper.addProperty(type, p.getName(), ((ManyToOne) value).getReferencedEntityName(), false, false);
				} else {
					// a nullable object type of commonj.sdo/java where the Hibernate type is a primitive wrapper
					String sdoType = SDO_TYPES.getOrDefault(((SimpleValue) value).getTypeName(), "Object");
					ExtendedProperty property = helper.addProperty(type, p.getName(), sdoType.endsWith("Object") ? "Object" : sdoType, false, false);
					property.setType(TypeHelper.INSTANCE.getType(sdoType.endsWith("Object") ? SDOConstants.SDOJAVA_URL : SDOConstants.SDO_URL, sdoType));
				}
			}
		}
	}
}
