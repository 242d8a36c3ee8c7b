// Stand-in for the host's MUO helper: holds the map context factory the host sets (null when none).
package com.primeton.ext.common.muo;

import com.allavan.data.datacontext.IMapContextFactory;

public class MUODataContextHelper {

	private static IMapContextFactory mapContextFactory;

	public static IMapContextFactory getMapContextFactory() {
		return mapContextFactory;
	}

	public static void setMapContextFactory(IMapContextFactory factory) {
		mapContextFactory = factory;
	}
}
