/*
 * Buffers entities in memory and writes them through one DaoSession in a single transaction. add
 * and addAll can be called any number of times before commit, and the batch can be reused
 * afterwards.
 */
package com.renlelin.app3.feed;

import com.renlelin.app3.utils.communicator.generated.DaoSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects parsed entities and writes them all, inserting or replacing, in one transaction.
 */
public class EntityBatch {
    private final DaoSession daoSession;
    private final List<Object> entities = new ArrayList<>();

    public EntityBatch(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void add(Object entity) {
        entities.add(entity);
    }

    public void addAll(Collection<?> items) {
        entities.addAll(items);
    }

    public void commit() {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Object entity : entities) {
                    // insertOrReplace finds the DAO by the entity's class, so every buffered class
                    // needs a DAO in this session; a row with the same key is overwritten.
                    daoSession.insertOrReplace(entity);
                }
            }
        });
        // Cleared only after runInTx returns; if the transaction throws, the entities stay
        // buffered for a later commit.
        entities.clear();
    }
}
