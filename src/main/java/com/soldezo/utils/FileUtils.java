/*
 * Writes byte data to a file under an existing writable base directory and extracts zip archives
 * into a target directory. The write methods create any missing subfolders named in the filename,
 * swallow write errors and report the outcome by returning the file's absolute path or null; the
 * String version encodes with the platform default charset and delegates to the byte-array
 * version. unzip streams each entry to disk, refusing entries whose canonical path falls outside
 * the target, and deletes the archive once every entry is written.
 */
package com.soldezo.utils;

import android.util.Log;

import com.soldezo.definition.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
  private static final String TAG = "FileUtils";
  private static final boolean DEBUG = Constant.DEBUG;

  /**
   * Chunks go into one file in list order; null comes back when the base directory is missing or
   * not writable, or when no file exists afterwards.
   */
  public static String write(String path, String filename, ArrayList<byte[]> data) {
    File base = new File(path);
    // The base directory itself is never created, only folders below it.
    if (!base.exists() || !base.canWrite()) {
      if (DEBUG) Log.v(TAG, base + " = null");
      return null;
    }

    File f = null;
    FileOutputStream fos = null;
    try {
      f = new File(path + "/" + filename);
      File dir = new File(f.getParent());
      if (!dir.exists())
        dir.mkdirs();
      f.createNewFile();

      fos = new FileOutputStream(f);
      for (byte[] chunk : data) {
        fos.write(chunk);
      }
      fos.flush();
      fos.close();
    }
    catch (Exception e) {
      if (DEBUG) Log.e(TAG, path + "/" + filename);
      try {
        if (fos != null)
          fos.close();
      }
      catch (IOException closeError) {
      }
    }

    if (f != null && f.exists())
      return f.getAbsolutePath();

    return null;
  }

  public static String write(String path, String filename, byte[] data) {
    File base = new File(path);
    if (!base.exists() || !base.canWrite())
      return null;

    File f = null;
    FileOutputStream fos = null;
    try {
      f = new File(path + "/" + filename);
      File dir = new File(f.getParent());
      if (!dir.exists())
        dir.mkdirs();
      f.createNewFile();

      fos = new FileOutputStream(f);
      fos.write(data);
    }
    catch (Exception e) {
    }
    finally {
      try {
        if (fos != null)
          fos.flush();
      }
      catch (IOException e) {
      }
    }

    try {
      if (fos != null)
        fos.close();
    }
    catch (IOException e) {
    }

    if (f != null && f.exists())
      return f.getAbsolutePath();

    return null;
  }

  public static String write(String path, String filename, String data) {
    return write(path, filename, data.getBytes());
  }
  
  
  public static void unzip(String _zipFile, String _targetLocation) throws IOException {
      
      // Size in bytes of the copy buffer used for each read from the zip stream.
      int BUFFER = 4096;
      
    ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile));
    ZipEntry entry = zin.getNextEntry();
      Log.d("", "unzip123 : "+_zipFile);
    while (entry != null){
       	String filePath = _targetLocation + File.separator + entry.getName();
		// Canonical paths resolve .. segments and links, so an entry such as ../x is caught here;
		// the stream is closed before throwing and the archive is left on disk.
		if (!isInside(new File(_targetLocation), new File(filePath))) {
			zin.close();
			throw new IOException("Zip entry is outside of the target location: " + entry.getName());
		}
		if (!entry.isDirectory()) {
			
			// create the parent folders of nested entries
			String[] pathNames = filePath.split("/");
			String filePathName = "";
			// Joins every segment but the last with '/', so for target/a/b.txt the folder
			// target/a/ is created.
			for(int i = 0;i<pathNames.length - 1;i++ ){
				filePathName += pathNames[i]+"/";
			}
			File parentDir = new File(filePathName);
			if (!parentDir.exists()){
			  parentDir.mkdirs();
			}
			
			// write the files to the disk
			FileOutputStream fout = new FileOutputStream(
					filePath);
			BufferedOutputStream bufferOut = new BufferedOutputStream(fout);
			byte[] buffer = new byte[BUFFER];
			int size = 0;
			while ((size = zin.read(buffer)) != -1) {
				bufferOut.write(buffer, 0, size);
			}
			bufferOut.close();
		} else {
			File unzipFile = new File(filePath);
			unzipFile.mkdirs();
		}
		zin.closeEntry();
		entry = zin.getNextEntry();
     }//while
      
     zin.close();
     // Deletion is reached only after all entries are extracted; an exception earlier leaves the
     // zip file in place.
     new File(_zipFile).delete();
  }

  private static boolean isInside(File base, File file) throws IOException {
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The separator is appended so a sibling such as /data/ST2 does not match base /data/ST by
    // prefix alone.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.equals(basePath) || filePath.startsWith(prefix);
  }
}
