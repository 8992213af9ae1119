package siemens.wvlib.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/** Singletion
 * Maintains and persists a queue of pending downloads, basically asset ids.
 * Does not interact with Download Manager
 */
public class DownloadQueue {

    private static final String TAG = "DownloadQueue";

    private static final String DOWNLOAD_QUEUE_DIR = "dlqueuedata";

    private Context mContext;

    private Queue<String> mQueue = null;

    private static DownloadQueue instance = null;

    @Override
    public String toString() {
        if ( mQueue == null )
            return super.toString();
        else
            return  "DownloadQueue, "  + mQueue + " , size == " + mQueue.size();
    }

    // Private constructor, singleton
    private DownloadQueue(Context context) {
        mContext = context;
        mQueue = new LinkedList<String>();
    }

    /**
     * Loads the persisted queue only on first creation; later calls ignore their context and
     * return the same instance.
     */
    public static DownloadQueue getInstance(Context context) {

        if ( instance == null ) {
            instance = new DownloadQueue(context);

            // Now load from storage:
            instance.loadDownloadQueueFromStorage();
        }

        return instance;
    }

    public int getSize() {
        return mQueue.size();
    }

    /** This method has the special function to ensure we do NOT
     * get wrong behaviour. Imagine if we first add the to-be-started
     * asset to the top of Queue, and then add to RIGHT PLACE in queue.
     * If Device reboots in between, this can cause UNDEFINED BEHAVIOR
     * (Download Manager has a thing or two, DM:s queue  has an asset
     * but DownloadQueue has another.. As this causes Catastrophe,
     * lets use this method ensuring there is max one entry in queue
     * before adding, so that Download Manager always in sync.
     * @param assetId
     */
    public void addAsFirstThing2Do(String assetId) {
        if ( mQueue.size() > 0 ) {
            // An existing head that matches the id is left as is, so no second entry is made; a
            // different head gets the id appended behind it.
            if ( !mQueue.peek().equalsIgnoreCase(assetId)) {
                // DANGER !! Queue has another top ?!!
                // Todo - ensure if this happen we must remove this item from DM
                Log.d(TAG, " THIS happened?? Really?");
                addToQueue(assetId);
            }
        } else {
            // Empty queue, so the id added here becomes the head that peek returns.
            DownloadQueue.this.addToQueue(assetId);
        }
    }

    /** Expands queue. Also handles persistence
     * @param assetId
     */
    public void addToQueue(String assetId) {
        // Only the duplicate check is synchronized; the add and the file write after it run
        // outside the lock.
        synchronized (mQueue) {
            if (mQueue.contains(assetId)) {
                Log.d(TAG, assetId + " is already in the Download Queue, nothing to do.");
                return;
            }
        }
        // Each id is at most once in the queue, which matches the one-file-per-id storage where a
        // second file cannot exist.
        mQueue.add(assetId);
        Log.d(TAG, " addToQueue, added, id == " + assetId + " , QUEUE size == " + mQueue.size());

        // Persists the id as an empty file named after it; the file's modification time later
        // gives the reload order.
        writeDownloadQueueItemToStorage(assetId);
    }

    /** Reduces queue. Also handles persistence
     * @param assetId
     */
    public void removeFromQueue(String assetId) {
        boolean result = mQueue.remove(assetId);
        Log.d(TAG, " removeFromQueue, id == " + assetId + " , result == " + result + " , QUEUE size == " + mQueue.size());

        // The file is deleted even when the id was not in memory, keeping storage from holding ids
        // the queue has dropped.
        deleteDownloadQueueItemFromStorage(assetId);
    }

    public boolean isEmpty() {
        if ( mQueue == null )
            return true;
        else
            return mQueue.isEmpty();
    }

    // Creates a copy!
    public ArrayList<String> getQueueList() {
        // Callers may change this list without touching the queue.
        return new ArrayList<String>(mQueue);
    }

    public boolean isInQueue(String id) {
        boolean result = mQueue.contains(id);
        Log.d(TAG, " isInQueue, id == " + id + " , result == " + result);

        return result;
    }

    public String peek() {
        return  mQueue.peek();
    }

    /** Clears the content including the persistence
     * @param context
     */
    public static void clear(Context context) {
        // take care of storage:
        deleteAllDataFromStorage(context);

        // take care of instance data:
        if ( instance != null && instance.mQueue != null )
            instance.mQueue.clear();
    }

    /** Please only if we really mean that!
     * @param context
     */
    public static void deleteAllDataFromStorage(Context context) {

        // getDir creates the private directory if it is missing, so listing works on a fresh
        // install.
        File dataDir = context.getDir(DOWNLOAD_QUEUE_DIR, Context.MODE_PRIVATE);

        // Deletes only files directly inside the directory; the in-memory queue is not touched
        // here.
        ArrayList<String> fileList = new ArrayList<String>(Arrays.asList(dataDir.list()));
        Iterator<String> files = fileList.iterator();
        while ( files.hasNext() ) {
            String nextFile = files.next();
            File datFile = new File (dataDir, nextFile);
            datFile.delete();
        }

        Log.d(TAG, " deleteAllDataFromStorage, done. ");

    }

    private void writeDownloadQueueItemToStorage(String id) {

        Log.d(TAG, " write item to storage, " + id);

        File dataDir = mContext.getDir(DOWNLOAD_QUEUE_DIR, Context.MODE_PRIVATE);

        // The id is used directly as a file name, so it must be a valid single path component.
        File fileWithinDataDir = new File(dataDir,id);
        boolean result = false;
        try {
            // Returns false when the file already exists, which leaves its original timestamp and
            // queue position unchanged.
            result = fileWithinDataDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, " write item to storage, Done with result: " + result );

    }

    private void deleteDownloadQueueItemFromStorage(String id) {
        Log.d(TAG, " delete item from storage, " + id);

        File dataDir = mContext.getDir(DOWNLOAD_QUEUE_DIR, Context.MODE_PRIVATE);

        File fileWithinDataDir = new File(dataDir,id);
        boolean result = false;
        result = fileWithinDataDir.delete();
        if ( result ) {
            Log.d(TAG, " deleteDownloadQueueItemToStorage - deleted ok.");
        } else {
            Log.d(TAG, " deleteDownloadQueueItemToStorage - NOT found, nothing to delete.");
        }

    }

    /** Read all files from Data dir, oldest first, into the queue.
     *
     */
    private void loadDownloadQueueFromStorage() {

        // Rebuilds the queue purely from file names, so the restored order depends on file
        // timestamps and not on any stored list.
        File dataDir = mContext.getDir(DOWNLOAD_QUEUE_DIR, Context.MODE_PRIVATE);

        // Add filenames to Queue
        File[] files = dataDir.listFiles();

        // Ensure sorting:
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Ascending modification time puts the oldest entry at the head, matching the
                // order of the adds.
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });

        files.toString();
        for(File file : files)
            mQueue.add(file.getName());
    }
}
