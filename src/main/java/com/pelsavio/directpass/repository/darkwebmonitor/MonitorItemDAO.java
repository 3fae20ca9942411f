package com.pelsavio.directpass.repository.darkwebmonitor;

import java.util.List;

/*
 * @guide
 * DAO for monitor item
 *
 * <ul>
 *     <li>insert: inserting an item into db.</li>
 *     <li>update: updating existing item in db. Not necessary</li>
 *     <li>delete: deleting an item from db.</li>
 *     <li>getAllItems: return a list of items from db.</li>
 *     <li>getItemsByTypeId: return a list of items from db filtered by typeId.</li>
 *     <li>getItemsByValueWithTypeId: return a list of items filtered by input value with typeId</li>
 * </ul>
 *
 * */

public interface MonitorItemDAO {
    /**
     * Insert the object in database
     * @param item object to be inserted
     */
    void insert(MonitorItem item);

    /**
     * Update the object in database.
     * @param item object to be updated
     */
    void update(MonitorItem item);

    /**
     * Delete the object from database
     * @param item object to be deleted
     */
    void delete(MonitorItem item);

    /**
     * Return all objects by typeId
     * @param typeId to be queried
     * @return List of objects identified by id
     */
    List<MonitorItem> getItemsByTypeId(int typeId);

    /**
     * Return all objects from database
     * @return List of every MonitorItem objects
     */
    List<MonitorItem> getAllItems();

    /**
     * Return all objects filtered by inputting value with particular typeId from database
     * @param value inputting value to be queried
     * @param typeId to be queried
     * @return List of objects identified by inputting value with id value
     */
    List<MonitorItem> getItemsByValueWithTypeId(String value, int typeId);

    /**
     * Remove all items in db
     */
    void purgeAll();
}
