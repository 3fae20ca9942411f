package com.pelsavio.directpass.repository.darkwebmonitor;

import java.util.List;

/**
 * DAO for stored password hashes; entries are keyed by hash text and returned as the compromised
 * list.
 */
public interface PasswordHashDAO {
    /**
     * Insert the object in database
     * @param item object to be inserted
     */
    void insert(PasswordHash item);

    /**
     * Update the object in database.
     * @param item object to be updated
     */
    void update(PasswordHash item);

    /**
     * Delete the object from database
     * @param item object to be deleted
     */
    void delete(PasswordHash item);

    /**
     * Return all objects from database
     * @return List of PasswordHash objects
     */
    List<PasswordHash> getCompromisedHashes();

    /**
     * Remove all items in db
     */
    void purgeAll();
}
