/*
 * Room entity for the balance. insertMoney replaces by id, so saving with the same id overwrites
 * the stored row.
 */
package com.alvara.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The diamond balance: a single row. */
@Entity(tableName = "money")
public class Money {
    @PrimaryKey
    public int id;
    public int count;
}
