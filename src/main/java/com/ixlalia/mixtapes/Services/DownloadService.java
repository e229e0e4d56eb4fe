/*
 * Downloads one track per intent on the IntentService worker thread, so queued intents run one
 * after another. It reads the url, index, trackTitle, extension and a ResultReceiver from the
 * extras. The response is streamed into a certifiedMixtapes folder on external storage, in a file
 * named title plus extension, and UPDATE_PROGRESS is reported with the index after each chunk. Any
 * IOException deletes the partly written file and reports DOWNLOAD_FAILED with the same index.
 */
package com.ixlalia.mixtapes.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
    /**
     * Result code for progress bundles carrying the progress (0-100) and index keys.
     */
    public static final int UPDATE_PROGRESS = 8344;
    /** Sent with the track's index when its download failed; no file is kept. */
    public static final int DOWNLOAD_FAILED = 8345;
    int index;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        // The index arrives as a string extra and is parsed here; it keys every result sent back.
        int index = Integer.parseInt(intent.getStringExtra("index"));
        String title = intent.getStringExtra("trackTitle");
        String extension = intent.getStringExtra("extension");
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        File written = null;
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();

            // used to report a 0-100% progress; -1 (not reported) or 0 reports 100 once the file is whole
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());

            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/certifiedMixtapes";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            String path = "/" + title + extension;
            File myFile = new File(folderPath + path);
            // Canonical paths resolve any .. or separators in the title; a name that lands outside
            // the folder is rejected through the failure path before any file is created.
            if (!myFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                input.close();
                throw new IOException("Invalid file name: " + title + extension);
            }
            if (!folder.exists()) {
                myFile.mkdir();
            }
            OutputStream output = new FileOutputStream(myFile);
            // Set only once the output file exists, so the catch deletes nothing for failures
            // before this point.
            written = myFile;

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                Bundle resultData = new Bundle();
                // Progress is sent before the chunk is written; with fileLength 2048 and reads of
                // 1024 bytes, the first read reports 50 and the second 100.
                resultData.putInt("progress", fileLength > 0 ? (int) (total * 100 / fileLength) : 0);
                resultData.putInt("index", index);
                receiver.send(UPDATE_PROGRESS, resultData);
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            // Without a known length every chunk reported 0, so a single 100 is sent here to let
            // the receiver finish the track.
            if (fileLength <= 0) {
                Bundle resultData = new Bundle();
                resultData.putInt("progress", 100);
                resultData.putInt("index", index);
                receiver.send(UPDATE_PROGRESS, resultData);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // no partial file is kept, and the receiver learns that this track failed
            if (written != null) {
                written.delete();
            }
            Bundle resultData = new Bundle();
            resultData.putInt("index", index);
            receiver.send(DOWNLOAD_FAILED, resultData);
        }
    }
}
