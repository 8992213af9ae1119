package com.siemens.playoutsdk.player;

import android.os.Environment;

import fi.iki.elonen.NanoHTTPD;
import com.siemens.components.tools.general.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public class LocalHTTPServer extends NanoHTTPD {

    public static String HOST = "127.0.0.1";
    public static final int PORT = 8080;
    private static final String TAG = "LocalHTTPServer";

    public LocalHTTPServer() throws IOException {
        super(HOST, PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Logger.log(TAG + "MyHTTPD",  "serve called");
        Logger.log(TAG + "MyHTTPD",  "serve called uri" + session.getUri());

        String uri = session.getUri().replace("http://" + HOST + ":" + PORT, "");

        // Only the text after the last '/' is kept, so a request for "/live/abc.ts" resolves to
        // "abc.ts" and any directory part is dropped.
        String streamNameFull = session.getUri().substring(session.getUri().lastIndexOf('/') + 1);

        // With streamName "news" and a request ending in "seg1.ts", this gives
        // "/localTS/news/seg1.ts", which is then prefixed with the external storage directory
        // below.
        String path = LocalStreamDownloader.TS_FOLDER + LocalStreamDownloader.streamName + "/" + streamNameFull;
        Logger.log(TAG + "MyHTTPD",  "serve called path = " + path);

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(Environment.getExternalStorageDirectory() + path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The same MIME type is sent for both playlists and media segments.
        return new Response(Response.Status.OK, "application/x-mpegurl", fileInputStream);
    };

    @Deprecated
    @Override
    public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
                          Map<String, String> files) {

        Logger.log(TAG + "MyHTTPD",  "serve 2 called");

        return super.serve(uri, method, headers, parms, files);
    }

    @Override
    public synchronized void registerConnection(Socket connection) {
        Logger.log(TAG + "MyHTTPD",  "registerConnection called");

        super.registerConnection(connection);
    }

}
