package com.evroro.ams.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Database {

    /**
     * Returns the database named dbName. When no file exists at dataDir/databases/dbName, it is
     * first copied there from the asset of the same name. A copy that fails is deleted and the
     * error thrown, so that no partial database is opened and the next call copies again.
     */
    public static SQLiteDatabase initDatabase(Context ctx, String dbName) {
        try {
            String outFileName = ctx.getApplicationInfo().dataDir + "/databases/" + dbName;
            File f = new File(outFileName);
            // Copy the bundled database out of the assets the first time it is needed
            if (!f.exists()) {
                InputStream myInput = ctx.getAssets().open(dbName);
                File folder = new File(ctx.getApplicationInfo().dataDir + "/databases/");
                if (!folder.exists()) {
                    // mkdir creates only this last folder and relies on dataDir already existing.
                    folder.mkdir();
                }

                FileOutputStream myOutput = new FileOutputStream(outFileName);
                byte[] buffer = new byte[1024];

                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                myOutput.close();
                myInput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ctx.deleteDatabase(dbName);
            throw new RuntimeException(e);
        }
        return ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

}
