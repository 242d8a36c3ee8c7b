// Stand-in for the host's entity type registry: ExtendedTypes kept in EclipseLink's type helper. At start it
// reads the types files on the classpath (every sdo/*.types of the classpath folders and jars), then lets the DAS
// stand-in define the entities of the Hibernate mappings.
package com.primeton.ext.data.sdo.helper;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.TreeMap;
import java.util.jar.JarEntry;

import org.eclipse.persistence.sdo.SDOConstants;
import org.eclipse.persistence.sdo.SDOType;
import org.eclipse.persistence.sdo.helper.SDOTypeHelper;

import com.primeton.das.entity.impl.SessionFactoryManager;
import com.primeton.ext.data.sdo.ExtendedProperty;
import com.primeton.ext.data.sdo.ExtendedType;

import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

public class ExtendedTypeHelper {

	public static final ExtendedTypeHelper eINSTANCE = new ExtendedTypeHelper();

	static {
		ClassLoader loader = ExtendedTypeHelper.class.getClassLoader();
		try {
			for (URL folder : Collections.list(loader.getResources("sdo"))) {
				// the folder's types files by name, in a classpath folder or in a jar
				TreeMap<String, URL> files = new TreeMap<String, URL>();
				if ("file".equals(folder.getProtocol())) {
					for (File file : new File(folder.toURI()).listFiles((dir, name) -> name.endsWith(".types"))) {
						files.put(file.getName(), file.toURI().toURL());
					}
				} else if ("jar".equals(folder.getProtocol())) {
					JarURLConnection jar = (JarURLConnection) folder.openConnection();
					for (JarEntry entry : Collections.list(jar.getJarFile().entries())) {
						if (entry.getName().matches("sdo/[^/]+\\.types")) {
							files.put(entry.getName(), new URL("jar:" + jar.getJarFileURL() + "!/" + entry.getName()));
						}
					}
				}
				for (URL file : files.values()) {
					eINSTANCE.load(file, loader);
				}
			}
			SessionFactoryManager.registerEntityTypes();
		} catch (Exception e) {
			throw new IllegalStateException("cannot load the SDO types", e);
		}
	}

	/** Returns the entity type of that name (URI + "." + name), or null. */
	public Type getType(String entityName) {
		int dot = entityName.lastIndexOf('.');
		Type type = dot < 0 ? null : TypeHelper.INSTANCE.getType(entityName.substring(0, dot), entityName.substring(dot + 1));
		return type instanceof ExtendedType ? type : null;
	}

	/**
	 * Defines (or completes, when it was referenced before) the entity type of that name. implClassName is the
	 * class of its data objects (null: ExtendedDataObjectImpl); an open type takes properties it does not declare.
	 */
	public ExtendedType defineType(String entityName, String implClassName, boolean open) throws ClassNotFoundException {
		ExtendedType type = entityType(entityName);
		if (implClassName != null) {
			type.setImplClass(Class.forName(implClassName, false, getClass().getClassLoader()));
		}
		type.setOpen(open);
		return type;
	}

	/**
	 * Adds a property at the end of the type's properties. typeName is a basic SDO type name of commonj.sdo
	 * (String, Int, Long, Short, Double, Float, Decimal, Integer, Boolean, Date, Bytes, Object, ...) or an entity
	 * name (defined now or later).
	 */
	public ExtendedProperty addProperty(ExtendedType type, String name, String typeName, boolean many, boolean containment) {
		SDOType propertyType = typeName.indexOf('.') < 0 ? (SDOType) TypeHelper.INSTANCE.getType(SDOConstants.SDO_URL, typeName) : entityType(typeName);
		if (propertyType == null) {
			throw new IllegalArgumentException("unknown SDO type " + typeName);
		}
		ExtendedProperty property = new ExtendedProperty(type.getHelperContext(), name, propertyType);
		property.setMany(many);
		property.setContainment(containment);
		property.setContainingType(type);
		type.addDeclaredProperty(property);
		return property;
	}

	private ExtendedType entityType(String entityName) {
		ExtendedType type = (ExtendedType) getType(entityName);
		if (type == null) {
			int dot = entityName.lastIndexOf('.');
			SDOTypeHelper helper = (SDOTypeHelper) TypeHelper.INSTANCE;
			type = new ExtendedType(entityName.substring(0, dot), entityName.substring(dot + 1), helper);
			helper.addType(type);
		}
		return type;
	}

	/**
	 * Types file lines: "type <entity name> [open] [impl=<class>] [instance=<interface>]", then one indented line
	 * per property: "<name> <type name> [many] [containment]". Lines starting with # are comments.
	 */
	private void load(URL file, ClassLoader loader) throws Exception {
		ExtendedType type = null;
		String text;
		try (InputStream in = file.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String line : text.split("\\R")) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			String words = " " + line.trim() + " ";
			if (!Character.isWhitespace(line.charAt(0))) {
				String impl = null;
				for (String word : w) {
					if (word.startsWith("impl=")) {
						impl = word.substring(5);
					} else if (word.startsWith("instance=")) {
						entityType(w[1]).setInstanceClass(Class.forName(word.substring(9), false, loader));
					}
				}
				type = defineType(w[1], impl, words.contains(" open "));
			} else {
				addProperty(type, w[0], w[1], words.contains(" many "), words.contains(" containment "));
			}
		}
	}
}
