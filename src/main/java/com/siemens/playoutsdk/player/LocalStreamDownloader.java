/*
 * Mirrors a remote HLS live playlist to external storage and keeps a local playlist that lists the
 * downloaded segments. The constructor derives the stream name and base directory from the
 * playlist URL and starts two polling threads. One fetches the remote playlist every 5 s and
 * queues unseen segment names in chunksToProcess; the other takes one name every 2 s and downloads
 * it. Each finished download moves the name from chunksNowDownloading to chunksOnSdCard and
 * rewrites the local playlist from that queue. The static streamName is shared with
 * LocalHTTPServer, which reads from the same folder.
 */
package com.siemens.playoutsdk.player;

import android.os.Environment;

import com.siemens.components.tools.general.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.util.ByteArrayBuffer;

public class LocalStreamDownloader {
    private static final String TAG = "LocalStreamDowloader";
    private static final int MANIFEST_THREAD_WAIT = 5000;
    private static final int CHUNK_DOWNLOAD_THREAD_WAIT = 2000;
    
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;
    public static final String TS_FOLDER = "/localTS/";

    public final int STREAM_PORT = 8080;
    public String STREAM_HOST = "10.0.1.169";

    LocalStreamDownloaderInterface downloadInterface;

    ManifestThread manifestThread;
    ChunkDowloadThread chunkDownloadThread;

    /**
     * Counts down completed downloads before the ready callback fires. Downloads one to four take
     * it from 4 to 0, and the fifth and every later download then call onLocalDataPrepared.
     */
    int preparedCount = 4;

    /**
     * Because this field is static, each new instance overwrites it, and LocalHTTPServer reads it
     * to locate files.
     */
    public static String streamName = "";
    public String streamNameFull = "";

    public String originalManifestUrl = "";
    public String originalManifestDir = "";

    /**
     * Together the three queues track each segment name through its stages: waiting, in flight,
     * stored. The playlist poll checks all three so that a name already seen is not queued again.
     */
    public ConcurrentLinkedQueue<String> chunksOnSdCard = new ConcurrentLinkedQueue<String>();
    public ConcurrentLinkedQueue<String> chunksToProcess = new ConcurrentLinkedQueue<String>();
    public ConcurrentLinkedQueue<String> chunksNowDownloading = new ConcurrentLinkedQueue<String>();

    public LocalStreamDownloader(LocalStreamDownloaderInterface parent, String manifestFile) {
        downloadInterface = parent;
        originalManifestUrl = manifestFile;
        streamNameFull = manifestFile.substring(manifestFile.lastIndexOf('/') + 1);

        streamName = manifestFile.substring(manifestFile.lastIndexOf('/') + 1, manifestFile.lastIndexOf('.'));
        originalManifestDir = manifestFile.substring(0, manifestFile.lastIndexOf('/'));

        Logger.log(TAG + "LocalStreamDownloader", "originalManifestUrl" + originalManifestUrl);
        Logger.log(TAG + "LocalStreamDownloader", "streamNameFull" + streamNameFull);
        Logger.log(TAG + "LocalStreamDownloader", "streamName" + streamName);
        Logger.log(TAG + "LocalStreamDownloader", "originalManifestDir" + originalManifestDir);

        chunksOnSdCard = new ConcurrentLinkedQueue<String>();
        chunksToProcess = new ConcurrentLinkedQueue<String>();
        chunksNowDownloading = new ConcurrentLinkedQueue<String>();

        // Both threads start here, so polling begins as soon as the object is constructed.
        manifestThread = new ManifestThread();
        manifestThread.start();

        chunkDownloadThread = new ChunkDowloadThread();
        chunkDownloadThread.start();
    }

    public void cleanUp() {
        // Clearing the flags lets each loop end after its current sleep. Fetch and download
        // threads that have already started still run to completion.
        manifestThread.isRunning = false;
        chunkDownloadThread.isRunning = false;

        manifestThread = null;
        chunkDownloadThread = null;
    }

    public void downloadManifest() {
        Logger.log(TAG, "downloadManifest");
        // fetches the remote manifest in a background thread and queues
        // every ts chunk that is not yet known for download

        new Thread() {
            public void run() {

                try {
                    java.net.URL url = new java.net.URL(originalManifestUrl);
                    java.net.HttpURLConnection con = (java.net.HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(CONNECT_TIMEOUT);
                    con.setReadTimeout(READ_TIMEOUT);

                    BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String textLine;

                    do {
                        textLine = input.readLine();

                        if (textLine != null) {
                            if (textLine.startsWith("#")) {
                                // tag lines are skipped
                            } else {
                                // Non-tag lines are treated as segment names relative to
                                // originalManifestDir.
                                if (!chunksOnSdCard.contains(textLine) && !chunksNowDownloading.contains(textLine) && !chunksToProcess.contains(textLine)) {
                                    Logger.log(TAG, "Addint ts = " + textLine);
                                    chunksToProcess.add(textLine);
                                }
                            }
                        }
                    } while (textLine != null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public void downloadChunk(final String urlDir, final String fileName) {
        Logger.log(TAG, "downloadChunk " + fileName);

        // The name is marked as in flight before the thread starts, so a playlist poll in between
        // does not queue it again.
        chunksNowDownloading.add(fileName);

        new Thread() {
            public void run() {

                try {
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + TS_FOLDER + streamName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File file = new File(dir, fileName);
                    // Comparing canonical paths stops a segment name such as "../x" from writing
                    // outside the stream folder. Such a name fails with IOException and is removed
                    // from the in-flight queue.
                    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Chunk file outside of stream folder: " + fileName);
                    }
                    URL url = new URL(urlDir + "/" + fileName);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(CONNECT_TIMEOUT);
                    con.setReadTimeout(READ_TIMEOUT);
                    /* Define InputStreams to read from the URLConnection. */
                    BufferedInputStream inStream = new BufferedInputStream(con.getInputStream());
                    // The whole segment is read into memory one byte at a time, in a buffer that
                    // grows from an initial 5000 bytes, before anything is written to disk.
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    while ((current = inStream.read()) != -1) {
                        baf.append((byte) current);
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.flush();
                    fos.close();
                    inStream.close();
                    // The name is added only after the file is fully written, so the rebuilt
                    // playlist lists a segment only once its file is complete.
                    chunksOnSdCard.add(fileName);

                    chunksNowDownloading.remove(fileName);

                    // Rewrites the local playlist on its own thread after each completed segment.
                    writeLocalManifest();

                    if (preparedCount <= 0) {
                        downloadInterface.onLocalDataPrepared();
                    } else {
                        preparedCount--;
                    }
                } catch (IOException e) {
                    // On failure the name is only removed from the in-flight queue, so the next
                    // playlist poll can queue it again if the remote playlist still lists it.
                    chunksNowDownloading.remove(fileName);
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public void writeLocalManifest() {
        Logger.log(TAG, "writeLocalManifest");

        new Thread() {
            public void run() {
                try {
                    File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + TS_FOLDER + streamName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // The local playlist keeps the remote file name and sits in the segment
                    // folder, so LocalHTTPServer serves it under that name.
                    File file = new File(dir, streamNameFull);
                    if (file.exists()) {
                        file.delete();
                    }
                    String manifestText = buildManifest();

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(manifestText.getBytes());
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the playlist from a fixed header plus one 10-second #EXTINF entry per stored segment,
     * in the order the downloads finished. For example, stored "a.ts" and "b.ts" give the header
     * followed by "#EXTINF:10,", "a.ts", "#EXTINF:10,", "b.ts", each on its own line.
     */
    public String buildManifest() {
        Logger.log(TAG, "buildManifest");

        String manifestText = "";
        manifestText += "#EXTM3U\n";
        manifestText += "#EXT-X-VERSION:3\n";
        manifestText += "#EXT-X-TARGETDURATION:11\n";
        manifestText += "#EXT-X-MEDIA-SEQUENCE:1015466\n";

        Iterator<String> itor = this.chunksOnSdCard.iterator();

        while (itor.hasNext()) {
            String ts = itor.next();
            manifestText += "#EXTINF:10,\n";
            manifestText += ts + "\n";
        }

        return manifestText;
    }

    public interface LocalStreamDownloaderInterface {
        /**
         * Called to indicate that there are local data available for streaming on the local http server.
         */
        void onLocalDataPrepared();
    }

    private class ManifestThread extends Thread {
        public boolean isRunning = true;

        public ManifestThread() {
            super();
        }

        @Override
        public void run() {
            // Each pass starts a new fetch thread and does not wait for it, so a slow response can
            // overlap the next pass five seconds later.
            while (isRunning) {
                Logger.log(TAG + "ManifestThread", "run loop started");

                downloadManifest();

                try {
                    sleep(MANIFEST_THREAD_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            super.run();
        }
    }

    private class ChunkDowloadThread extends Thread {
        public boolean isRunning = true;

        public ChunkDowloadThread() {
            super();
        }

        @Override
        public void run() {
            while (isRunning) {
                Logger.log(TAG + "ChunkDowloadThread", "run loop started");

                // At most one segment is started per two-second pass, and the download itself runs
                // on a separate thread.
                if (!chunksToProcess.isEmpty()) {
                    // pull first ts from the shared chunksToProcess
                    String nextTs = chunksToProcess.poll();
                    downloadChunk(originalManifestDir, nextTs);
                }

                try {
                    sleep(CHUNK_DOWNLOAD_THREAD_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            super.run();
        }
    }

}
