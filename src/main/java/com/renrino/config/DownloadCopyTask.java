/*
 * Runs on the main thread after ConfigManager has downloaded a file to "<name>.tmp", copying those
 * bytes to "<name>" in the app's files directory. Failures to open either file or to copy are only
 * logged. Nothing is reported back to ConfigManager, which has already cleared the download slot.
 */
package com.renrino.config;

import com.renrino.appviewer.controller.MainApp;
import com.renrino.appviewer.utils.AppUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

@SuppressWarnings("ALL")
class DownloadCopyTask implements Runnable {
    //region Constructors
    DownloadCopyTask(ConfigManager owner,  String outputFilename)
    {
        this.fileName = outputFilename;
    }
    //endregion

    //region Private fields
    private final String fileName;
    //endregion

    //region Implementation of Runnable
    @Override
    public void run() {
        InputStream in;

        try {
            in = new FileInputStream(MainApp.instance.getFilesDir() + "/" + this.fileName + ".tmp");
        }
        catch (Exception x)
        {
            in = null;
            AppUtils.log("Error opening input file - " + this.fileName + ".tmp" + " - " + x.getMessage());
        }

        if (in != null) {
            try {
                FileOutputStream out;
                try {
                    // Opened without append, so the old contents of the final file are replaced
                    // from the start.
                    out = new FileOutputStream(MainApp.instance.getFilesDir() + "/" + this.fileName);
                }
                catch (Exception x)
                {
                    out = null;
                    AppUtils.log("Error opening output file - " + this.fileName + " - " + x.getMessage());
                }

                if (out != null) {
                    try {
                        byte[] buffer = new byte[1024 * 64];
                        int length;
                        try {
                            // Copies in 64 KiB chunks until read reports end of file; an error
                            // partway through is logged, and the bytes already written remain.
                            while ((length = in.read(buffer)) > 0) {
                                out.write(buffer, 0, length);
                            }
                        }
                        catch (Exception x)
                        {
                            AppUtils.log("Error copying downloaded file to dest - " + x.getMessage());
                        }
                    }
                    finally
                    {
                        // Both streams are closed in finally blocks, the output before the input,
                        // and close errors are ignored.
                        try{out.close();}catch(Exception x){}
                    }
                }
            }
            finally
            {
                try{in.close();}catch(Exception x){}
            }
        }
    }
    //endregion
}
