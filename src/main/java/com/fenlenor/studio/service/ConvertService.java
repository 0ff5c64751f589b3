/*
 * Runs one tool's ffmpeg command in the background. onStartCommand accepts only
 * "action_start_convert" intents and passes each, with its startId, to convert. convert executes
 * the command and turns each progress line into a percentage shown in a single notification.
 * Success registers the file through FormatChecker; failure logs the output and deletes the
 * partial file. Either way, onFinish removes the notification and stops this start. A second
 * command while one is running fails at once.
 */
package com.fenlenor.studio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.fenlenor.studio.util.FileUtils;
import com.fenlenor.studio.util.FormatChecker;
import com.fenlenor.studio.util.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import dev.mixaudio.withVideo.mixer.R;

import java.io.File;

/**
 * Runs a tool's ffmpeg command ("action_start_convert") in the background, shows its progress in a
 * notification, and registers the new file in MediaStore, or deletes what a failed run left.
 */
public class ConvertService extends Service {
    private static final String CHANNEL_ID = "convert";
    /**
     * One id for every job, so each progress update replaces the same notification and onFinish
     * cancels it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action_start_convert".equals(intent.getAction())) {
            convert(intent, startId);
        }
        // Not sticky: if the process dies, the system won't restart the service with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void convert(Intent intent, int startId) {
        String[] command = intent.getStringArrayExtra("extra_command_execute");
        String title = intent.getStringExtra("extra_video_title");
        String outputPath = intent.getStringExtra("extra_new_video_path");
        // Read as an int because SaveVideoFragment.startConvert puts an int. When absent it is 0,
        // which makes parseProgress return -1 and no progress shows.
        long seconds = intent.getIntExtra("extra_duration_destination_file", 0);
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String line) {
                    int percent = FileUtils.parseProgress(line, seconds);
                    // -1 means the line had no time= field or the length is unknown, so no
                    // notification is shown for that line.
                    if (percent >= 0) showProgress(title, percent);
                }

                @Override
                public void onSuccess(String output) {
                    FormatChecker.registerFile(ConvertService.this, title, outputPath);
                    Toast.makeText(ConvertService.this, getString(R.string.create_file) + title, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String output) {
                    Logger.log(output);
                    // Removes whatever ffmpeg wrote before failing, so the name is free for
                    // another try and FileUtils.fileExists won't count it.
                    new File(outputPath).delete();
                    Toast.makeText(ConvertService.this, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                    // stopSelf(startId) stops the service only if no later start has arrived, so a
                    // job started meanwhile is not cut off.
                    stopSelf(startId);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(this, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            // The handler never runs in this case, so the service must stop itself here.
            stopSelf(startId);
        }
    }

    private void showProgress(String title, int percent) {
        NotificationManager manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every update; creating a channel that already exists makes no new one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.converting), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setProgress(100, percent, false) shows a determinate bar out of 100.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_play_video)
                .setContentTitle(getString(R.string.converting))
                .setContentText(title)
                .setProgress(100, percent, false)
                .build());
    }
}
