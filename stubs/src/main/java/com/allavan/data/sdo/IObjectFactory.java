// Stand-in for the host's typed data-object factory.
package com.allavan.data.sdo;

public interface IObjectFactory<T> {
	T create();
}
