// Stand-in for the host's contribution lookup: the contributions a model URI ("com/a/b.Comp") belongs to,
// by the model folders each contribution declares in contributions.xml.
package com.primeton.ext.runtime.resource;

import com.allavan.runtime.resource.ContributionMetaData;
import com.primeton.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.util.ArrayList;
import java.util.List;

public class ContributionMetaDataManager {
	public static ContributionMetaData[] getContributionMetaByModel(String modelUri) {
		int dot = modelUri.lastIndexOf('.');
		String folder = dot < 0 ? modelUri : modelUri.substring(0, dot);
		List<ContributionMetaData> found = new ArrayList<ContributionMetaData>();
		for (ContributionMetaData metaData : ContributionMetaDataRegistry.getInstance().getContributionMetaDatas().values()) {
			for (String model : metaData.getModels()) {
				if (folder.equals(model) || folder.startsWith(model + "/")) {
					found.add(metaData);
					break;
				}
			}
		}
		return found.toArray(new ContributionMetaData[found.size()]);
	}
}
