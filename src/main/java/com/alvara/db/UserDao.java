/*
 * Room queries for the mods and money tables. Both inserts replace a row with the same primary key
 * instead of failing.
 */
package com.alvara.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.alvara.model.Mod;

import java.util.List;

@Dao
public interface UserDao {
    /**
     * Looks up one favourite by url, its primary key, and returns null when none is stored.
     */
    @Query("SELECT * FROM mods WHERE url = :url LIMIT 1")
    Mod getItem(String url);

    @Query("SELECT * FROM mods")
    List<Mod> getFavs();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Mod mod);

    @Delete
    void delete(Mod mod);

    /**
     * Returns null on an empty table, and DbProvider turns that into a zero balance.
     */
    @Query("SELECT * FROM money LIMIT 1")
    Money getMoney();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMoney(Money money);
}
