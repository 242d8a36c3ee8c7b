// Stand-in for the host's component model manager: a component's URL is the folder of the contribution
// that declares it in contributions.xml.
package com.primeton.sca.host.impl;

import com.allavan.runtime.resource.ContributionMetaData;
import com.primeton.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.net.MalformedURLException;
import java.net.URL;

public class SCAModelManager {
	public static URL getComponentURL(String componentName) {
		for (ContributionMetaData metaData : ContributionMetaDataRegistry.getInstance().getContributionMetaDatas().values()) {
			if (metaData.getComponents().contains(componentName)) {
				try {
					return metaData.getLocation().toURI().toURL();
				} catch (MalformedURLException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
