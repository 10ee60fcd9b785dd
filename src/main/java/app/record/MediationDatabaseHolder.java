package app.record;

import android.content.Context;

import androidx.room.Room;

import com.draratro.snc.ad.database.SNCAdMediationDatabase;

/**
 * Holds the one ad SDK database of the process; init() opens it (file sncad_mediation.db).
 */
public final class MediationDatabaseHolder {

    public static volatile SNCAdMediationDatabase instance;

    private MediationDatabaseHolder() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), SNCAdMediationDatabase.class,
                    "sncad_mediation.db").build();
        }
    }
}
