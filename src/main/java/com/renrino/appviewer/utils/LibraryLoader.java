/*
 * Loads the app's native library, first with System.loadLibrary and, if that fails, by copying the
 * .so built for the device ABI out of the installed APK into the private "lib" directory and
 * loading it by path. The library name carries the version code, so each build looks for its own
 * file. loadLibraries is the entry point: on failure it calls loadFallback, which runs tryLoad for
 * each name, and tryLoad calls extractLibraries only when the file is absent. A static flag shared
 * by all calls limits extraction per process.
 */
package com.renrino.appviewer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {
    private static boolean isExtracting;

    /**
     * System.mapLibraryName adds the platform prefix and suffix, so "x" becomes "libx.so" on
     * Android.
     */
    private static File getLibraryFile(Context context, String name) {
        String mappedName = System.mapLibraryName(name);
        return new File(getLibDir(context), mappedName);
    }
    

    /**
     * Deletes the files directly inside the directory and then the directory itself; failures are
     * only logged, and exceptions are caught so cleanup never stops the caller.
     */
    private static void clearDirectory(File directory) {
        try {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if(!f.delete())
                    {
                    	AppUtils.log("LoadLib:Failed to remove " + f.getAbsolutePath());
                    }
                }
            }
            if(!directory.delete())
            {
            	AppUtils.log("LoadLib:Failed to remove " + directory.getAbsolutePath());
            }
        } catch (Exception e) {
        	AppUtils.log("LoadLib:Failed to remove old libs, " + e.getMessage());
        }
    }

    /**
     * Returns a single name, "avinterop" plus the version code, so version 57 gives "avinterop57";
     * if the lookup fails, the suffix is empty.
     */
    private static String[] getLibraryNames(Context context) {
        String versionCode = "";
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new String[]{"avinterop" + versionCode};
    }

    public static File getLibDir(Context context) {
        return context.getDir("lib", Context.MODE_PRIVATE);
    }

    /**
     * An existing file is loaded without being extracted again. Only UnsatisfiedLinkError is
     * turned into false.
     */
    static boolean tryLoad(Context context, String library) {
        try {
            File libFile = getLibraryFile(context, library);
            if (!libFile.exists()) {
                if(!extractLibraries(context)) {
                	return false;
                }
            }
            System.load(libFile.getAbsolutePath());
            return true;
        } catch (UnsatisfiedLinkError error) {
            return false;
        }
    }
    
    /**
     * On the first UnsatisfiedLinkError, records a diagnostic event and retries every name through
     * loadFallback, recording a second event if that also fails.
     */
    public static void loadLibraries(Context context) {
        String[] libraryNames = getLibraryNames(context);
    	try
        {
            for (String libraryName : libraryNames) {
                System.loadLibrary(libraryName);
            }    
        } catch (UnsatisfiedLinkError error) {
         AppUtils.trackEvent(CommonUtils.EventCategory.System, CommonUtils.EventAction.Diagnostics, "ErrorLoadLibWorkaround");
         if(!loadFallback(context))
         {
          AppUtils.trackEvent( CommonUtils.EventCategory.System, CommonUtils.EventAction.Diagnostics, "ErrorLoadLibWorkaroundFail");
         }
        }
    }

    /**
     * Stops at the first name that fails; names loaded before it stay loaded.
     */
    static boolean loadFallback(Context context) {
        String[] libraryNames = getLibraryNames(context);
        for (String libraryName : libraryNames) {
           if (!tryLoad(context, libraryName)) {
                return false;
            }
        }
        return true;
    }
    
    // Unpacks the native libraries from the APK into the private lib directory; attempted only once.
    private static boolean extractLibraries(Context context) {
		// Checked before clearing, so a second call cannot delete files the first attempt wrote.
		if (isExtracting) {
			return false;
		}

		isExtracting = true;
		File libDir = getLibDir(context);
		// Emptying the directory first also removes libraries left by builds with other version
		// codes.
		clearDirectory(libDir);
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			ZipFile zipFile = new ZipFile(new File(applicationInfo.sourceDir),
					ZipFile.OPEN_READ);
			String[] libraries = getLibraryNames(context);
			for (String library : libraries) {
				// Build.CPU_ABI is the primary ABI, giving an entry such as
				// "lib/arm64-v8a/libavinterop57.so".
				String embeddedLibraryName = "lib/" + Build.CPU_ABI + "/"
						+ System.mapLibraryName(library);
				ZipEntry zipEntry = zipFile.getEntry(embeddedLibraryName);
				if (zipEntry == null) {
					AppUtils.log("LoadLib:" + applicationInfo.sourceDir
							+ " doesn't have file " + embeddedLibraryName);
					zipFile.close();
					clearDirectory(libDir);
					return false;
				}
				// getLibDir calls getDir again, which recreates the directory deleted by
				// clearDirectory above.
				File libFile = LibraryLoader.getLibraryFile(context, library);
				AppUtils.log("LoadLib:" + "Extracting native libraries into "
						+ libFile.getAbsolutePath());
				try {
					// createNewFile returns false if the file already exists; that case is turned
					// into an IOException so the catch below removes the file and aborts.
					boolean createResult = libFile.createNewFile();
					if (!createResult) {
						throw new IOException();
					}
					InputStream in = null;
					FileOutputStream out = null;
					try {
						in = zipFile.getInputStream(zipEntry);
						out = new FileOutputStream(libFile);
						byte[] buf = new byte[16384];
						int count;
						while ((count = in.read(buf)) > 0) {
							out.write(buf, 0, count);
						}
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
					// Makes the file readable and executable by everyone and writable by its
					// owner; the boolean results are not checked.
					libFile.setReadable(true, false);
					libFile.setExecutable(true, false);
					libFile.setWritable(true);
				} catch (IOException e) {
					if (libFile.exists()) {
						boolean deleteResult = libFile.delete();
						if (!deleteResult) {
							AppUtils.log("LoadLib:" + "Failed to delete " + libFile.getAbsolutePath());
						}
					}
					zipFile.close();
					throw e;
				}
			}
			zipFile.close();
			return true;
		} catch (IOException e) {
			AppUtils.log("LoadLib:Failed to unpack native libraries" + e.getMessage());
			clearDirectory(libDir);
		}
		return false;
	}
}
