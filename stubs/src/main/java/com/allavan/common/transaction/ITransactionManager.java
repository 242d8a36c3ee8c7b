// Stand-in for the host's transaction manager: one connection per data source bound to the thread.
package com.allavan.common.transaction;

public interface ITransactionManager {

	void begin();

	void commit();

	void rollback();
}
