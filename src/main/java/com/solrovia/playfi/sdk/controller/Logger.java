package com.solrovia.playfi.sdk.controller;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides a wrapper for the android.util.Log class. Each method simply has the additional behavior of writing over the logged message to an
 * open and writable file if applicable.
 */
class Logger {
    private static boolean infoEnabled;
    private static boolean verboseEnabled;
    private static boolean debugEnabled;
    private static boolean warningEnabled;
    private static boolean errorEnabled;
    private static boolean loggingEnabled;

    /** Whether or not plain text file logging is enabled. */
    private static boolean fileLogging;

    /** The file writer that will write the log messages to the file. */
    private static Writer plainWriter;

    /** Keep track of whether or not encrypted text file logging is enabled. */
    private static boolean encryptedLogging;

    /** The file writer that will write the encrypted log messages to the file. */
    private static Writer encryptedWriter;

    /** An object that holds the cipher helper object in charge of encrypting the message. */
    private static CipherHelper cipher;

    /**
     * Setter to set all values to the parameter.
     */
    static void setAllLevels(boolean doEnable) {
        loggingEnabled = doEnable;
        debugEnabled = doEnable;
        errorEnabled = doEnable;
        infoEnabled = doEnable;
        verboseEnabled = doEnable;
        warningEnabled = doEnable;
    }

    private static String timestamp() {
        if (fileLogging) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
            return simpleDateFormat.format(new java.util.Date());
        } else {
            return "";
        }
    }

    /**
     * A helper method that will write the messages over to a file.
     *
     * @param message the message to be written to the file.
     */
    private static void writeToFiles(String message) {


        if (fileLogging && plainWriter != null) {
            try {
                plainWriter.write(timestamp() + " - " + message + "\n");
                plainWriter.flush();
            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the file couldn't be written to!" + e.getMessage());
            }
        }

        if (encryptedLogging && encryptedWriter != null && cipher != null) {
            try {
                encryptedWriter.write(timestamp() + " - " + cipher.encrypt(message) + "\n");
            } catch (IOException e) {
                Log.e("sdk", "Lo - the file couldn't be written to!" + e.getMessage());
            }
        }
    }

    public static void closeWriters() {
        if (plainWriter != null) {
            try {
                plainWriter.close();
                plainWriter = null;
            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the local file couldn't be closed! error=" + e.getMessage());
            }
        }
        if (encryptedWriter != null) {
            try {
                encryptedWriter.close();
                encryptedWriter = null;
            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the local file couldn't be closed! error=" + e.getMessage());
            }
        }
    }

    /**
     * A setter that will enable or disable logging to a file.
     */
    static void setFileLogging(boolean doEnableFileLogging) {
        fileLogging = doEnableFileLogging;
        // if we need to enable the file logging, do it here.
        if (fileLogging && plainWriter == null) {
            String filename = Environment.getExternalStorageDirectory().toString() + "/com.solrovia.playfi.sdkloggingfile.txt";

            File listFile = new File(filename);
            if (listFile.exists()) {
                if (listFile.length() > 100 * 1000 * 1000) // 100 mb max -  so 100*1000 is in k sizes and so another * 1000 is byte size
                {
                    listFile.delete(); // it's too big, delete it.
                }
            }

            try {
                //get the UTF-8 encoder writer
                plainWriter = new OutputStreamWriter(new FileOutputStream(filename, true), "UTF8");
            } catch (UnsupportedEncodingException unsupportedException) {
                Log.e("", "logger - UTF8 encoding didn't work" + unsupportedException.getMessage());
                return;
            } catch (FileNotFoundException fileNotFoundException) {
                Log.e("", "logger - " + filename + " couldn't be found!" + fileNotFoundException.getMessage());
                return;
            }

            try {
                // write the beginning of session data here.
                SimpleDateFormat timeStampDateFormat = new SimpleDateFormat("yyyy-MM-dd : HH:mm:ss.SSS");

                String stringToWriteToBefileOpen = "<<------------START_OF_SESSION at " + timeStampDateFormat.format(new java.util.Date())
                    + "------------->>\n";

                plainWriter.write(stringToWriteToBefileOpen);

            } catch (IOException e) {
                Log.e("sdk", "Lo - In logger - the file couldn't be written to! error=" + e.getMessage());
            }
        }
    }

    static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
        writeToFiles(msg);
    }

    static void debug(String tag, String msg, Throwable t) {
        if (debugEnabled) {
            Log.d(tag, msg, t);
        }
        writeToFiles(msg);
    }

    static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
        writeToFiles(msg);
    }

    static void error(String tag, String msg, Throwable t) {
        if (errorEnabled) {
            Log.e(tag, msg, t);
        }
        writeToFiles(msg);
    }

    static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
        writeToFiles(msg);
    }

    static void info(String tag, String msg, Throwable t) {
        if (infoEnabled) {
            Log.i(tag, msg, t);
        }
        writeToFiles(msg);
    }

    static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
        writeToFiles(msg);
    }

    static void verbose(String tag, String msg, Throwable t) {
        if (verboseEnabled) {
            Log.v(tag, msg, t);
        }
        writeToFiles(msg);
    }

    static void warning(String tag, String msg) {
        if (warningEnabled) {
            Log.w(tag, msg);
        }
        writeToFiles(msg);
    }

    static void warning(String tag, String msg, Throwable t) {
        if (warningEnabled) {
            Log.w(tag, msg, t);
        }
        writeToFiles(msg);
    }
}
