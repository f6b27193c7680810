/*
 * Persists small values as files in the app's private internal storage: a message id, a sync
 * timestamp, a JSON list of recent strings, the last app version seen and an appended log of push
 * messages. Each save and load pair shares one file name constant, and each load reads the whole
 * file one byte at a time into a String before converting it. Exceptions are caught and printed,
 * not thrown, so callers get null, -1 or true instead of an error. Two further helpers move a file
 * between directories and write text to a file.
 */
package com.priviro.services.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.priviro.services.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class FileUtils {

    private static final String FILENAME_FIRST = "first";
    public static final String FILENAME_GCM = "gcm";
    private static final String FILENAME_MESSAGE = "messageId";
    private static final String FILENAME_RECENTS = "recents";
    private static final String FILENAME_SYNC = "sync";
    /**
     * Evaluated once when the class loads, so it holds the external storage root as it was at that
     * moment.
     */
    public static final String EXTERNAL_PRIVIRO_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PriviroLog";
    public static final String FILENAME_PRIVIRO_LOG_TXT = "priviro_log.txt";

    /**
     * Overwrites any earlier id with the string's bytes in the platform default charset; a
     * failure, including a null id, is printed and swallowed.
     */
    public static void saveMessageId(Context context, String mesageId) {

        try {
            FileOutputStream fos = context.openFileOutput(FILENAME_MESSAGE, Context.MODE_PRIVATE);
            fos.write(mesageId.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for an empty file and null when the file is missing or unreadable, so a caller
     * can tell an empty saved id from no saved id.
     */
    public static String loadMessageId(Context context) {
        String code;
        try {
            code = "";
            FileInputStream fis = context.openFileInput(FILENAME_MESSAGE);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int chari;
            while ((chari = bis.read()) != -1) {
                code += (char) chari;
            }
        } catch (Exception e) {
            code = null;
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Stores the value as decimal text, e.g. 1500 is written as the four characters "1500", which
     * loadSync parses back.
     */
    public static void saveSync(Context context, long sync) {
        Timber.d("saving sync: " + sync);
        String st = sync + "";
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(FILENAME_SYNC, Context.MODE_PRIVATE);
            fos.write(st.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static long loadSync(Context context) {
        // Stays -1 when the file is missing or its text is not a valid long, e.g. an empty file
        // makes Long.parseLong throw and -1 is returned.
        long syncT = -1;
        try {
            String s = "";
            FileInputStream fis = context.openFileInput(FILENAME_SYNC);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int chari;
            while ((chari = bis.read()) != -1) {
                s += (char) chari;
            }
            syncT = Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncT;
    }

    public static void saveRecents(Context context, List<String> models) {

        try {
            // A list that Utility.isEmpty reports empty is written as an empty file, not "[]";
            // loadRecents then fails to parse it and returns null, the same result as when nothing
            // was saved.
            String cs = Utility.isEmpty(models) ? "" : Utility.getObjectMapper().writeValueAsString(models);

            FileOutputStream fos = context.openFileOutput(FILENAME_RECENTS, Context.MODE_PRIVATE);
            fos.write(cs.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> loadRecents(Context context) {
        ArrayList<String> recents;
        try {
            String s = "";
            FileInputStream fis = context.openFileInput(FILENAME_RECENTS);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int ch;
            while ((ch = bis.read()) != -1) {
                s += (char) ch;
            }
            // The anonymous TypeReference subclass keeps the generic type, so Jackson builds an
            // ArrayList of Strings instead of a raw list.
            recents = Utility.getObjectMapper().readValue(s, new TypeReference<ArrayList<String>> () {});
        } catch (Exception e) {
            recents = null;
            e.printStackTrace();
        }
        return recents;
    }

    /**
     * Returns true when no version is stored, when the stored text is not an integer, or when it
     * is lower than the current app version; e.g. stored 12 with current 13 gives true, stored 13
     * gives false.
     */
    public static boolean isFirst(Activity context) {
        try {
            String s = "";
            FileInputStream fis = context.openFileInput(FILENAME_FIRST);
            BufferedInputStream bif = new BufferedInputStream(fis);
            int chari;
            while ((chari = bif.read()) != -1) {
                s += (char) chari;
            }
            Log.v("Ver", "AppSettings.getAppVersion(context): " + AppSettings.getAppVersion(context));
            return Integer.parseInt(s) < AppSettings.getAppVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Records the current app version, so isFirst returns false until the app version number goes
     * up.
     */
    public static void unsetFirst(Activity context) {
        String s = AppSettings.getAppVersion(context) + "";
        try {
            FileOutputStream fos = context.openFileOutput(FILENAME_FIRST, Context.MODE_PRIVATE);
            fos.write(s.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens in append mode, so every call adds a newline, a timestamp in the default locale such
     * as "d MMM yyyy HH:mm:ss Z", a space and the message after what is already there; the file
     * therefore starts with a newline.
     */
    public static void saveGCMMessage(Context context, String message) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(FILENAME_GCM, Context.MODE_APPEND);
            DateFormat df = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.getDefault());
            String timeStamp = df.format(Calendar.getInstance().getTime());
            fos.write('\n');
            fos.write(timeStamp.getBytes());
            fos.write(' ');
            fos.write(message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (!Utility.isEmpty(fos)) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole appended log in one String, or null if the file has never been written.
     */
    public static String loadGCMMessage(Context context) {
        String message;
        try {
            message = "";
            FileInputStream fis = context.openFileInput(FILENAME_GCM);
            BufferedInputStream bif = new BufferedInputStream(fis);
            int chari;
            while ((chari = bif.read()) != -1) {
                message += (char) chari;
            }
        } catch (Exception e) {
            message = null;
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Moves inputFile from inputPath into outputPath, creating the directory tree first if needed:
     * bytes are copied in 1024-byte chunks and the source is deleted only after the copy loop ends
     * without an exception.
     */
    public static void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;

        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + "/" + inputFile);
            // out is opened only after in, so when in failed to open there is no output stream to
            // close.
            out = new FileOutputStream(outputPath + "/" + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Set only after the whole loop, so a copy that fails partway leaves the source file
            // in place.
            copied = true;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            if (!Utility.isEmpty(in)) {
                try {
                    in.close();
                    if (out != null) {
                        // write the output file
                        out.flush();
                        out.close();
                    }
                    // delete the original file
                    if (copied) {
                        new File(inputPath + "/" + inputFile).delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file's contents with text through FileWriter's default charset; flushing and
     * closing happen in finally, after either a successful or a failed write.
     */
    public static void writeTextToFile(File file, String text) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (!Utility.isEmpty(fw)) {
                    fw.flush();
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
