/*
 * Room database with two tables: mods, which holds favourites, and money, which holds the balance.
 * UserDao serves both tables.
 */
package com.alvara.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.alvara.model.Mod;

@Database(entities = {Mod.class, Money.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao getUserDao();
}
