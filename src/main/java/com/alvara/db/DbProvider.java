/*
 * Opens the Room database once and wraps the UserDao calls for favourites and the balance. Every
 * ViewModel shares the static instance through its own DbProvider.
 */
package com.alvara.db;

import android.content.Context;

import androidx.room.Room;

import com.alvara.model.Mod;

/**
 * Favourites and the diamond balance, in one database per process: built once from the
 * application context (a new Application, as a test host makes, gets its own).
 */
public class DbProvider {
    private static AppDatabase dataBase;
    private static Context dataBaseContext;

    public DbProvider(Context context) {
        Context app = context.getApplicationContext();
        synchronized (DbProvider.class) {
            // Contexts are compared by identity, so the database is rebuilt only when a different
            // application object appears. The class lock stops two constructors from building it
            // at the same time.
            if (dataBase == null || dataBaseContext != app) {
                // Queries on the main thread are allowed, so every DAO call here runs
                // synchronously on the caller's thread.
                dataBase = Room.databaseBuilder(app, AppDatabase.class, "app.db")
                        .allowMainThreadQueries()
                        .build();
                dataBaseContext = app;
            }
        }
    }

    public AppDatabase getDataBase() {
        return dataBase;
    }

    /** The stored balance row, or a new row with count 0 when none is stored yet. */
    public Money getMoney() {
        Money money = dataBase.getUserDao().getMoney();
        // The new row has id 0 and count 0. Inserting it later creates the row that getMoney then
        // finds.
        return money != null ? money : new Money();
    }

    public void insert(Money money) {
        dataBase.getUserDao().insertMoney(money);
    }

    /**
     * The insert replaces any stored row with the same url, so starring an item twice still leaves
     * one row.
     */
    public void insert(Mod mod) {
        dataBase.getUserDao().insert(mod);
    }

    public void delete(Mod mod) {
        dataBase.getUserDao().delete(mod);
    }
}
