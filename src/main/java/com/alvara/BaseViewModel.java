/*
 * Base class for the screens' ViewModels. Each model gets a DbProvider bound to the application's
 * database and its own RestProvider for network calls.
 */
package com.alvara;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.alvara.db.DbProvider;
import com.alvara.rest.RestProvider;

public class BaseViewModel extends ViewModel {
    private final DbProvider dbProvider;
    private final RestProvider restProvider = new RestProvider();

    public BaseViewModel(Context context) {
        // A DbProvider opens the process-wide database or reuses it, so creating many models does
        // not open the database again.
        dbProvider = new DbProvider(context);
    }

    public DbProvider getDbProvider() {
        return dbProvider;
    }

    public RestProvider getRestProvider() {
        return restProvider;
    }
}
