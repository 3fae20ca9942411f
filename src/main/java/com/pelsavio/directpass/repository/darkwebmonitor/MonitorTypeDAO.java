package com.pelsavio.directpass.repository.darkwebmonitor;

import java.util.List;

/*
 * @guide
 * DAO for monitor type.
 * <ul>
 *     <li>insert: inserting a type into db.</li>
 *     <li>update: updating existing type in db. Not necessary</li>
 *     <li>delete: deleting a type from db.</li>
 *     <li>getMonitorTypeById: return a type from db by typeId</li>
 *     <li>getAllMonitorTypes: return a list of types from db.</li>
 * </ul>
 *
 * */
public interface MonitorTypeDAO {
        /**
         * Insert the object in database
         * @param type object to be inserted
         */
        void insert(MonitorType type);

        /**
         * Update the object in database.
         * @param type object to be updated
         */
        void update(MonitorType type);

        /**
         * Delete the object from database
         * @param type object to be deleted
         */
        void delete(MonitorType type);

        /**
         * Return the object with the given id from database
         * @param id to be queried
         * @return MonitorType object identified by id
         */
        MonitorType getMonitorTypeById(int id);

        /**
         * Return all objects from database
         * @return List of every MonitorType objects
         */
        List<MonitorType> getAllMonitorTypes();
}
