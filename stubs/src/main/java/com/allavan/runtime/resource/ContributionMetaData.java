// Stand-in for the host's contribution metadata: a contribution's name, folder, model folders and component names.
package com.allavan.runtime.resource;

import java.io.File;
import java.util.List;

public class ContributionMetaData {
	private final String name;

	private final File location;

	private final List<String> models;

	private final List<String> components;

	public ContributionMetaData(String name, File location, List<String> models, List<String> components) {
		this.name = name;
		this.location = location;
		this.models = models;
		this.components = components;
	}

	public String getName() {
		return name;
	}

	public File getLocation() {
		return location;
	}

	public List<String> getModels() {
		return models;
	}

	public List<String> getComponents() {
		return components;
	}
}
