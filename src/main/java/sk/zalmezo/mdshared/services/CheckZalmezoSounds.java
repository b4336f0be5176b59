/*
 * Background worker that copies nine bundled mp3 raw resources into a fixed folder under
 * Notifications on external storage. It then registers each file with MediaStore as a notification
 * and alarm sound. onHandleIntent checks the write permission and calls moveSounds, which runs
 * copyFiletoExternalStorage for each sound. That method in turn calls addContent, which inserts a
 * MediaStore row only when none exists for the path.
 */
package sk.zalmezo.mdshared.services;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.R;

public class CheckZalmezoSounds extends IntentService
{
    /**
     * Used both as the worker thread name passed to IntentService and as the log tag.
     */
    public static String TAG = "CheckSoundsService";

    public CheckZalmezoSounds()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // api 23 the need to grant permissions in runtime
        if (Build.VERSION.SDK_INT >= 23)
        {
            // Without the permission nothing is copied; the check runs again on the next start.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                Logger.log("Need permission to add nortavo sounds into device");

                return;
            }
        }

        moveSounds();
    }

    /**
     * An I/O failure on one sound is logged inside copyFiletoExternalStorage, so the remaining
     * sounds are still processed.
     */
    private void moveSounds()
    {
        copyFiletoExternalStorage(R.raw.alarm1, "Nortavo alarm 1");
        copyFiletoExternalStorage(R.raw.alarm2, "Nortavo alarm 2");
        copyFiletoExternalStorage(R.raw.alarm3, "Nortavo alarm 3");

        copyFiletoExternalStorage(R.raw.message1, "Nortavo message 1");
        copyFiletoExternalStorage(R.raw.message2, "Nortavo message 2");
        copyFiletoExternalStorage(R.raw.message3, "Nortavo message 3");

        copyFiletoExternalStorage(R.raw.warning1, "Nortavo warning 1");
        copyFiletoExternalStorage(R.raw.warning2, "Nortavo warning 2");
        copyFiletoExternalStorage(R.raw.warning3, "Nortavo warning 3");

    }

    private void copyFiletoExternalStorage(int resourceId, String resourceName)
    {
        Log.d(TAG, "------------ CopyFile: Start: " + resourceName);

        File file = new File(Environment.getExternalStorageDirectory() + "/Notifications/nortavo");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws FileNotFoundException, which is logged.
        if (!file.exists()) file.mkdirs();
        file = new File(file, resourceName + ".mp3");

        // An existing file is registered here, and the copy below still runs and rewrites it. The
        // later addContent then only logs, because the row exists.
        if (file.exists())
        {
            Log.d(TAG, "CopyFile: File already exists: " + file.getAbsolutePath());

            addContent(file, resourceName);
        }

        try
        {
            Log.d(TAG, "CopyFile: Start copy resource: " + file.getAbsolutePath());

            InputStream in = getResources().openRawResource(resourceId);
            FileOutputStream out = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte resource
            // is written as 1024, 1024 and 452 bytes.
            byte[] buff = new byte[1024];
            int read = 0;

            try
            {
                while ((read = in.read(buff)) > 0)
                {
                    out.write(buff, 0, read);
                }
            }
            catch (Throwable e)
            {
                // Both streams are closed before rethrowing so the outer handlers only need to
                // log.
                in.close();
                out.close();

                Log.d(TAG, "CopyFile: Copy failed " + file.getAbsolutePath());

                throw e;
            }

            in.close();
            out.close();

            Log.d(TAG, "CopyFile: Copy done: " + file.getAbsolutePath());

            // Registration happens only after a complete copy.
            addContent(file, resourceName);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Looks the file up in MediaStore by its DATA path and inserts a row only when none is found.
     * The row flags the sound as notification and alarm but not ringtone or music, with the size
     * taken from the file length.
     */
    private void addContent(File newSound, String resourceName)
    {
        Log.d(TAG, "------------ ContentProvider: Start: " + newSound.getAbsolutePath());

        try
        {
            // The content URI is chosen from the file path, which selects the audio table for the
            // storage volume holding the file.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSound.getAbsolutePath());

            // Check add status, before add record
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + " = ?", new String[]{newSound.getAbsolutePath()}, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    Log.d(TAG, "ContentProvider: " + newSound.getAbsolutePath() + " already exists");
                }
                else
                {
                    Log.d(TAG, "ContentProvider: Insert " + resourceName + " to contentprovider");

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, newSound.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.SIZE, newSound.length());
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, resourceName);
                    values.put(MediaStore.MediaColumns.TITLE, resourceName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, "Nortavo");
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                    contentResolver.insert(uri, values);
                }

                cursor.close();
            }
            else
            {
                // With no cursor the presence check cannot be made, so nothing is inserted.
                Log.d(TAG, "ContentProvider: " + resourceName + "; cursor null");
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed so one sound cannot stop the rest.
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
