/*
 * Wraps file operations on paths under the external storage root. Most methods append the given
 * address straight to the root's absolute path, so addresses need a leading slash, as in
 * /mplus_1/config. removeDirectoryContent and getFullDirectory add the slash themselves. Most
 * methods catch their exceptions, so failures show up only as a null read, a false result or a
 * write that silently does nothing.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class FileManager {
    /**
     * Application folder name; getFullDirectory joins it to the storage root with a slash.
     */
    public static final String DIRECTORY = "mplus_1";
    public static final String IMEI_FILE = "phoneImei.txt";

    /**
     * Reads the file line by line and joins lines with commas, adding one after the last too, so
     * lines a and b give "a,b,". Returns null if the file is missing or reading fails; an empty
     * file gives an empty string.
     */
    public static String readAllToEnd(String address) {
        String text = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + address);

            if (file.exists()) {
                StringBuilder fileContents = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    fileContents.append(line);
                    fileContents.append(',');
                }
                return fileContents.toString();
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * Same as readAllToEnd but joins lines with no separator, so lines a and b give "ab" and line
     * breaks are lost.
     */
    public static String readAllToEnd1(String address) {
        String text = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + address);

            if (file.exists()) {
                StringBuilder fileContents = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    fileContents.append(line);
                }
                return fileContents.toString();
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * Returns false both for a missing file and when the check throws; a throw is also logged as a
     * warning.
     */
    public static boolean existFile(String address) {
        boolean returnValue = false;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + address);
            returnValue = file.exists();
        } catch (Exception exc) {
            Log.w("myApp", exc.getMessage());
        }
        return returnValue;
    }

    /**
     * Only two levels are cleared. The result is also true when the directory does not exist.
     */
    public static boolean removeDirectoryContent(String directoryName) {
        // Stays false only when an exception is thrown before the end of the try block.
        boolean result = false;
        try {
            // deletes a plain file directly, and for a directory the files inside it, then the directory itself
            File parentDirectory = new File(Environment.getExternalStorageDirectory() + "/" + directoryName);
            // A path naming a plain file skips the loop, deletes nothing and still reports true.
            if (parentDirectory.isDirectory()) {
                String[]
                        children =
                        parentDirectory.list(); //Get list of File names in the directory
                for (String child : children) {
                    File childFile = new File(parentDirectory, child);
                    // list() returns null for a plain file, and substituting an empty array lets
                    // such a file go straight to delete().
                    String[] childFileChildren = childFile.list();
                    for (String childFileName : childFileChildren == null ? new String[0] : childFileChildren) {
                        File childChild = new File(childFile, childFileName);
                        // delete() results are ignored, so an entry that cannot be removed, such
                        // as a non-empty third-level folder, still leaves the result true.
                        childChild.delete();
                    }
                    childFile.delete();
                }
            }
            result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    public static boolean removeFile(String address) {
        boolean result = false;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + address);
            // File.delete returns false for a missing file or a non-empty directory.
            result = file.delete();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Appends only to a file that already exists; for a missing file nothing is written and no
     * error is reported, so createFile must come first.
     */
    public static void appendFile(String address, String value) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + address);
            if (file.exists()) {
                FileOutputStream fOut = new FileOutputStream(file, true);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(value);
                // close() flushes the buffered text, written in the default charset, into the
                // file.
                myOutWriter.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes value as the whole file content when updateStatus is true or the file is missing;
     * with updateStatus false an existing file stays untouched. Parent folders are not created, so
     * a missing folder makes the write fail silently.
     */
    public static void createFile(String address, String value, boolean updateStatus) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + address);

            if (updateStatus || !file.exists()) {
                file.createNewFile();
                // Opening without the append flag truncates any earlier content.
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(value);
                myOutWriter.close();
            }
        } catch (Exception exc) {
            String temp = exc.getMessage();
        }
    }

    /**
     * The argument is appended to the storage root, so it needs a leading slash; mkdirs also
     * creates missing parent folders, and its result is ignored.
     */
    public static void createDirectory(String directory) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Builds the config/sys tree under the mplus_1 folder named by DIRECTORY, plus a separate
     * image folder at the storage root.
     */
    public static void createDirectories() {
        try {
            createDirectory("/mplus_1/config/sys");
            createDirectory("/MplusImages");
        } catch (Exception exc) {
            String temp = exc.getMessage();
        }
    }

    /**
     * Returns the root path plus /mplus_1 with no trailing slash, or an empty string if resolving
     * the root throws.
     */
    public static String getFullDirectory() {
        String path = "";
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            path = sdCard.getAbsolutePath() + "/" + DIRECTORY;
        } catch (Exception ignored) {
        }
        return path;
    }
}
