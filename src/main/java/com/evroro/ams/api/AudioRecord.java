package com.evroro.ams.api;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.utils.Utils;

import java.io.File;
import java.io.IOException;

public class AudioRecord extends Service {
    private MediaRecorder recorder;
    // The visit and file name of the running recording; the visit is cleared before this stops.
    private SaveData visit;
    private String name;
    private final IBinder mBinder = new MyBinder();

    public class MyBinder extends Binder {
        public AudioRecord getService() {
            return AudioRecord.this;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        visit = SettingsMy.getSaveData();
        startRecording(visit.getCuscode());
        return START_NOT_STICKY
                ;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopRecording();
        stopSelf();
        super.onDestroy();
    }

    public void startRecording(String CUSCODE) {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            File folder = new File(Environment.getExternalStorageDirectory() + "/AMS/Audio");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            name = CUSCODE + "_RC_" + Utils.getDayNBR() + ".wav";
            recorder.setOutputFile(folder + "/" + name);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            // The sync uploads this row and then the file from AMS/Audio.
            ContentValues row = new ContentValues();
            row.put("CpnyCode", visit.getCpnyCode());
            row.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            row.put("CustCode", visit.getCuscode());
            row.put("ProjectCode", "AUDIT");
            row.put("SessionTime", Utils.getCurrentDay());
            row.put("MediaName", name);
            row.put("IsSync", "false");
            Database.initDatabase(this, "amsapollo.db").insert("OutletMediaTracking", null, row);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
