// Stand-in for the host's entity session: runs entity calls at once through a Hibernate session on one connection.
package com.allavan.das.entity;

import java.util.List;

import commonj.sdo.DataObject;

public interface IDASSession {

	void insertEntity(DataObject entity);

	void insertEntityBatch(DataObject[] entities);

	void insertEntityBatch(List<DataObject> entities);

	void updateEntity(DataObject entity);

	void updateEntityBatch(DataObject[] entities);

	void saveEntity(DataObject entity);

	void saveEntities(DataObject[] entities);

	void saveEntities(List<DataObject> entities);

	void deleteEntity(DataObject entity);

	void deleteEntityBatch(DataObject[] entities);

	int update(DataObject value, IDASCriteria criteria);

	int delete(IDASCriteria criteria);

	boolean expandEntity(DataObject entity);

	void expandEntityForUpdate(DataObject entity);

	void expandRelation(DataObject entity, String property);

	void expandLobProperty(DataObject entity, String property);

	List<DataObject> query(IDASCriteria criteria);

	List<DataObject> query(IDASCriteria criteria, int begin, int length);

	int count(IDASCriteria criteria);

	void close();
}
