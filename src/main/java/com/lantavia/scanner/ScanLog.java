/*
 * Appends text messages, one UTF-8 line each, to ten rotating files, events.0.txt to events.9.txt,
 * in a scanlog folder under the app's files directory. init() must run first: it builds the
 * singleton, whose constructor starts one writer thread, and the static write() only puts messages
 * on a queue. The writer thread prepares the folder, deletes files older than thirty days, opens
 * events.0.txt for appending, then takes messages one at a time, writing and flushing each. When
 * the byte count passes 1 MB, the files shift up one slot and a fresh events.0.txt is opened; a
 * STOP message ends the loop and closes the file.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.bd.android.shared.BDUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import time.Clock;

public class ScanLog
{
    /**
     * Wraps a stream and tallies the bytes passed through it, so the writer loop can compare the
     * current file size with maxSize without asking the file system each time. The two-argument
     * constructor seeds the tally with the bytes already in the file being appended to.
     */
    static class CountingOutputStream extends OutputStream
    {
        OutputStream out;
        private boolean closed = false;
        long count;

        public CountingOutputStream(OutputStream out)
        {
            this(out, 0);
        }

        public CountingOutputStream(OutputStream out, long count) {
            this.out = out;
            this.count = count;
        }

        public long getCount() {
            return count;
        }

        /**
         * closed becomes true only after the wrapped close returns without throwing, and
         * ScanLog.flush() checks it so a closed stream is not flushed.
         */
        @Override
        public void close() throws IOException {
            out.close();
            closed = true;
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        boolean isClosed()
        {
            return closed;
        }

        /**
         * Override methods similar to FilterOutputStream. Extending FilterOutputStream would
         * cause recursive calls to write(int), which would increment the count twice.
         */
        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            count++;
        }

        /**
         * OutputStream.write(byte[]) delegates to this method, so each whole-array write in the
         * writer loop is counted here exactly once.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            count += length;
        }
    }

    private static final String TAG = "ScanLog";
    private static final boolean DEBUG = BDUtils.debug;

    private static final int MAX_FILE_COUNT = 10;
    private static final long MAX_FILE_SIZE = 1024 * 1024; // 1MB
    private static final long MIN_BYTES_AVAILABLE = 256 * 1024 * 1024; // 256 MB
    private static final long MAX_FILE_AGE = 30L * 24L * 60L * 60L * 1000L; // 30 days in ms
    /**
     * A message equal to this string ends the writer loop, after the string itself has been
     * written as a line like any other message.
     */
    public static final String STOP_THREAD = "STOP";
    private static final String SCANLOG_FOLDER = "scanlog";


    /**
     * Instance copies of the limits above, read by initFilenames, rotateFiles and the writer loop.
     */
    private final int fileCount = MAX_FILE_COUNT;
    private final long maxSize = MAX_FILE_SIZE;
    private final long minFreeSpace = MIN_BYTES_AVAILABLE;
    private final long maxFileAge = MAX_FILE_AGE;


    private File baseLoggingDir;
    private File[] files;
    private Thread logWriterThread;
    /**
     * Hands messages from any calling thread to the single writer thread, so callers of write()
     * never wait on disk I/O.
     */
    private BlockingQueue<String> logItems;
    /**
     * Used by the writer thread; null until the first successful open, and replaced on each
     * rotation.
     */
    private CountingOutputStream outs;

    /**
     * Only the files directory path is taken from the context; the folder itself is created later,
     * on the writer thread.
     */
    private ScanLog(Context context)
    {
        BDUtils.logDebugDebug(TAG, "constructor");

        logItems = new LinkedBlockingQueue<>();

        baseLoggingDir = new File(context.getFilesDir().getPath() + File.separator + SCANLOG_FOLDER);

        if(DEBUG)
        {
            BDUtils.logDebugDebug(TAG, "logs will be created in " + baseLoggingDir.getPath());
        }

        BDUtils.logDebugDebug(TAG, "start the writer thread");
        tryCreateConsumerThread();
    }

    private void closeFile()
    {
        if(outs != null)
        {
            try
            {
                BDUtils.logDebugDebug(TAG, "closing");
                outs.close();
                BDUtils.logDebugDebug(TAG, "closed");
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the current file must be closed before rotateFiles renames events.0.txt to
     * events.1.txt, and initOutputStream then opens a fresh events.0.txt.
     */
    private void findNextOutputFile() {
        BDUtils.logDebugDebug(TAG, "finding next output");
        closeFile();

        rotateFiles();

        initOutputStream();
    }

    private void flush()
    {
        if(outs != null)
        {
            try
            {
                if(!outs.isClosed())
                {
                    outs.flush();
                }
            } catch (IOException e)
            {
                BDUtils.logDebugError(TAG,"IOException : " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Multiplies available blocks by block size, so 100,000 blocks of 4096 bytes give 409,600,000
     * bytes, above the 256 MB floor. Any exception returns 0, which makes the writer loop drop
     * messages.
     */
    private static long getFreeSpace(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        } catch (Exception e) {
            return 0;
        }
    }

    private static ScanLog ourInstance;
    /**
     * Throws rather than returning null, so write() fails loudly when init() has not run.
     */
    private static ScanLog getInstance()
    {
        if(ourInstance == null)
        {
            throw new RuntimeException("This class needs a context. Did you call init() in Application.onCreate()?");
        }

        return ourInstance;
    }
    /**
     * A null context is ignored and leaves any existing instance in place; otherwise each call
     * builds a new instance with its own queue and writer thread.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        ourInstance = new ScanLog(context.getApplicationContext());
    }

    /**
     * Returns false when the path is a regular file or cannot be created. Otherwise it makes the
     * folder readable and listable by all users, fills files with the ten slot names, and deletes
     * any existing slot file older than maxFileAge. The File objects are kept even for deleted or
     * absent files, so rotation can reuse the slots.
     */
    private boolean initFilenames()
    { // validate log dir
        if (baseLoggingDir.exists() && !baseLoggingDir.isDirectory()) {
            // regular file
            BDUtils.logDebugDebug(TAG, "logging dir is not a dir");
            return false;
        } else if (!baseLoggingDir.exists() && !baseLoggingDir.mkdirs()) {
            // no dir, can't make one
            BDUtils.logDebugDebug(TAG, "couldn't create logging directory");
            return false;
        }
        else {
            if(baseLoggingDir.setReadable(true, false))
            {
                BDUtils.logDebugDebug(TAG, "made logging dir readable");
            }

            if(baseLoggingDir.setExecutable(true, false))
            {
                BDUtils.logDebugDebug(TAG, "made logging dir listable");
            }
        }

        String baseName = baseLoggingDir.getPath() + File.separator + "events";
        files = new File[fileCount];
        long now = Clock.now();
        for (int i = 0; i < fileCount; i++) {
            // names look like events.0.txt, events.1.txt, ... ,events.9.txt, where 9 would be the oldest
            files[i] = new File(baseName + "." + i + ".txt");

            File curFile = files[i];
            long lmt;
            if (curFile.exists()) { // log exists, check whether or not we want to keep it
                if(curFile.setReadable(true, false))
                {
                    BDUtils.logDebugDebug(TAG, "made current file readable on init");
                }

                if (DEBUG) {
                    BDUtils.logDebugDebug(TAG, "checking " + curFile.getPath() + " for logging");
                }

                // A file last modified 31 days ago gives about 2,678,400,000 ms, which is over the
                // 2,592,000,000 ms limit, so it is deleted.
                lmt = now - curFile.lastModified();
                if (lmt > maxFileAge) {
                    boolean res = curFile.delete();
                    if (DEBUG) {
                        BDUtils.logDebugDebug(TAG, "deleting " + curFile.getPath() + ". Last modified " + lmt + "ms ago (too old): " + (res ? "success" : "failure"));
                    }
                }
            } else { // no log here
                if (DEBUG) {
                    BDUtils.logDebugDebug(TAG, "new file for logging: " + curFile.getPath() + " added for possible future use");
                }
            }
        }
        return true;
    }

    /**
     * Opens events.0.txt in append mode, which creates the file if it is absent, so the length
     * read afterwards is either the existing size or 0. Seeding the counter with that length means
     * a reopened 921,600-byte file rotates after about 126,976 more bytes. On failure, outs is
     * left as it was.
     */
    private void initOutputStream() {
        OutputStream realOuts;
        File writableOutputFile = files[0];
        if (DEBUG) {
            BDUtils.logDebugDebug(TAG, "initializing output stream to " + writableOutputFile.getPath());
        }
        try {
            // kept open for the writer loop; closed in closeFile()
            OutputStream fos = new BufferedOutputStream(new FileOutputStream(writableOutputFile, true));
            long length = writableOutputFile.exists() ? files[0].length() : 0;
            BDUtils.logDebugDebug(TAG, "file length is " + length);
            if (writableOutputFile.setReadable(true, false))
            {
                BDUtils.logDebugDebug(TAG, "made current file readable on open");
            }

            realOuts = fos;
            outs = new CountingOutputStream(realOuts, length);
        } catch (FileNotFoundException e) {
            BDUtils.logDebugDebug(TAG, "can't init output, no file found");
        } catch (Exception e) {
            BDUtils.logDebugError(TAG, "Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Walks the slots from the oldest down: with ten slots it deletes events.9.txt, moves 8 to 9,
     * and so on, and finally moves 0 to 1, leaving slot 0 free. A source file older than
     * maxFileAge is deleted instead of moved. A missing source reports lastModified 0, so it takes
     * the delete branch and clears res even though nothing was lost.
     */
    private boolean rotateFiles() {
        BDUtils.logDebugDebug(TAG, "rotating files");
        boolean res = true;
        // rotate the other files
        for (int i = fileCount - 1, j = i - 1; i > 0; --i, --j) {
            // delete the target slot if it exists
            if (files[i].exists()) {
                if (DEBUG) {
                    BDUtils.logDebugDebug(TAG, "deleting " + files[i].getPath() + " because it just got rotated out of existence");
                }
                res &= files[i].delete();
            }

            // then rotate ...
            long rotationTime = Clock.now();
            long lmt = rotationTime - files[j].lastModified();
            if (lmt < maxFileAge) {
                res &= files[j].renameTo(files[i]);
                if (DEBUG) {
                    BDUtils.logDebugDebug(TAG, "file renamed to " + files[i].getPath() + ". Last modified " + lmt + "ms ago");
                }
            } else {
                if (DEBUG) {
                    BDUtils.logDebugDebug(TAG, "deleting " + files[j].getPath() + ". Last modified " + lmt + "ms ago (too old)");
                }
                res &= files[j].delete();
            }
        }
        return res;
    }

    /**
     * Starts a thread only when none exists or the previous one has finished, so at most one
     * writer per instance runs from here.
     */
    private void tryCreateConsumerThread()
    {
        BDUtils.logDebugDebug(TAG, "tryCreateConsumerThread");
        Runnable lr;
        if (logWriterThread == null || !logWriterThread.isAlive()) {
            BDUtils.logDebugDebug(TAG, "actually creating the runnable");
            lr = new Runnable() {
                @Override
                public void run() {
                    ScanLog.this.writeToFileLoop();
                }
            };
            logWriterThread = new Thread(lr, "scanLogWriter");
            logWriterThread.start();
        }
    }

    /**
     * Only enqueues: the text reaches disk later on the writer thread as one line, and passing
     * STOP_THREAD shuts the writer down.
     */
    public static void write(String msg)
    {
        ScanLog.getInstance().writeToQueue(msg);
    }

    /**
     * Runs on the writer thread, which alone touches files and outs. Before the loop starts, an
     * events.0.txt that is already over maxSize is rotated away instead of being appended to.
     */
    private void writeToFileLoop() {
        BDUtils.logDebugDebug(TAG, "initializing files and stuff");
        initFilenames();

        BDUtils.logDebugDebug(TAG, "append to older or init a new file?");
        if (files[0] != null && files[0].exists() && files[0].length() > maxSize) {
            BDUtils.logDebugDebug(TAG, "need a new file since the current one exceeds the maximum file length");
            findNextOutputFile();
        } else {
            BDUtils.logDebugDebug(TAG, "no need to rotate logs, first file in list will do");
            initOutputStream();
        }

        BDUtils.logDebugDebug(TAG, "logging loop begins");
        String currentMsg = null;
        do {
            try {
                // Blocks until a message is available.
                currentMsg = logItems.take();
                BDUtils.logDebugDebug(TAG, "consuming: " + currentMsg);

                // Free space is checked for every message; below minFreeSpace the message is
                // dropped, not kept for later.
                long currentFreeSpace = getFreeSpace(baseLoggingDir);
                if (currentFreeSpace < minFreeSpace) {
                    BDUtils.logDebugDebug(TAG, "not enough space available (" + (currentFreeSpace / 1024 / 1024) + "MB). ignoring the logs");
                } else if (outs != null) {
                    outs.write(currentMsg.getBytes("UTF-8"));
                    outs.write("\n".getBytes());
                    flush();

                    // The check comes after the write, so a file can overshoot by one line. For
                    // example, a count of 1,048,500 plus a 100-byte line gives 1,048,600, which is
                    // over 1,048,576, so the next message goes to a fresh file.
                    if (outs.getCount() > maxSize) {
                        BDUtils.logDebugDebug(TAG, "over the top, search for a new one");
                        findNextOutputFile();
                    }
                } else {
                    BDUtils.logDebugDebug(TAG, "not writing");
                }


            } catch (InterruptedException | IOException e) {
                // An interrupt before any message leaves currentMsg null and ends the loop; after
                // that, the previous message is kept and the loop continues.
                BDUtils.logDebugError(TAG, "interrupted");
                e.printStackTrace();
            }
        } while (currentMsg != null && !currentMsg.equals(STOP_THREAD));

        // Reached only after the loop ends, so the file handle is released once no more writes can
        // come.
        closeFile();
    }

    /**
     * offer on an unbounded LinkedBlockingQueue does not block the caller.
     */
    private void writeToQueue(String msg) {
        logItems.offer(msg);
    }

}
