/*
 * Asks the media scanner to index one file. The constructor connects, onMediaScannerConnected
 * scans the file once the connection is up, and onScanCompleted disconnects. Any exception from
 * connect is swallowed, in which case no scan runs.
 */
package com.pelravex.tubevideodownloader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ScanUtill implements MediaScannerConnection.MediaScannerConnectionClient {

    private final File mFile;
    private final MediaScannerConnection mMediaScanner;

    public ScanUtill(Context c, File f) {
        mFile = f;
        mMediaScanner = new MediaScannerConnection(c, this);

        try {
            mMediaScanner.connect();
        }
        catch (Exception ignored) {}
    }

    @Override
    public void onMediaScannerConnected() {
        Log.i("","started" +mFile.getAbsolutePath());

        // A null MIME type makes the scanner infer the type from the file extension.
        mMediaScanner.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("","finished" );
        mMediaScanner.disconnect();
    }

}
