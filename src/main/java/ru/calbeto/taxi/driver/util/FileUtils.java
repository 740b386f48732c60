/*
 * Wraps file access for the app's private storage and for external storage: reading, writing,
 * listing and deleting. Most methods catch their own exceptions and report them through
 * ErrorReporter or ErrorReporter2, returning null, false or an empty Vector instead of throwing;
 * getSnapshotFile throws instead. Listing methods sort entries case-insensitively by name. The
 * external-storage helpers check isStorageAvailable, and getSnapshotFile records its path in the
 * static lastSnapshotPath.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

import ru.calbeto.taxi.driver.DebugFlags;

public final class FileUtils {

	// Работа с внутренними файлами приложения

	public static final FileInputStream openInternalFile(Context context, String name) {
		// Returns null when the file does not exist, and the miss is logged only in debug builds.
		// The caller owns the returned stream and must close it.
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(name);
		}
		catch(java.io.FileNotFoundException ex) {
			if(DebugFlags.isDebug()) { ErrorReporter.logDebug("Файл не найден: " + name); }
		}
		return fis;
	}

	public static final Vector listExternalFiles() {
		// Lists only plain files at the external storage root, as names sorted case-insensitively.
		return listFileNames(getExternalStoragePath());
	}

	public static final Vector listEntryNames(String path) {
		return listEntryNames(path, new EntryFilter());
	}

	public static final Vector listEntryNames(String path, FileFilter filter) {
		Vector files = new Vector();
		File dir = new File(path);
		// listFiles returns null when the path is missing or not a directory, which yields an
		// empty Vector rather than an error.
		File[] list = dir.listFiles(filter);
		if(list != null) {
			Arrays.sort(list, new FileNameComparator());
			for(File file: list){
				files.add(file.getName());
			}
		}
		return files;
	}

	public static final Vector listFiles(String folder, boolean directories, FileFilter filter)
	{
		Vector files = new Vector();

		File file = new File(folder);
		// A null filter lists every entry.
		File[] files2 = filter == null? file.listFiles(): file.listFiles(filter);
		if(files2 != null) {
			Arrays.sort(files2, new FileNameOrderComparator());
			if(files2 != null) {
				File dir1;
				for(int i=0;i<files2.length;i++) {
					dir1 = files2[i];
					// With directories set, only subdirectories are kept; otherwise every entry
					// that passed the filter is returned. Elements are File objects, not names.
					if(!directories || dir1.isDirectory())
					{
						files.add(dir1);
					}
				}
			}
		}

		return files;
	}

	public static final void saveInternalFile(Context context, String name, byte bytes[]) {
		try {
			// Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced rather than appended
			// to.
			FileOutputStream stream = context.openFileOutput(name, 0);
			try {
				stream.write(bytes);
				stream.flush();
			}
			catch(java.io.FileNotFoundException ex) {
				throw ex;
			}
			finally {
				// The stream is closed even when the write fails; the exception then reaches the
				// outer catch and is logged, not thrown.
				stream.close();
			}
		}
		catch(Exception ex) {
			ErrorReporter2.logError("Ошибка при сохранении файла: " + name, ex);
		}
	}

	public static final void saveExternalFile(String folder, String name, byte bytes[]) {
		try {

			File sdcard = Environment.getExternalStorageDirectory();
			{
				if(!sdcard.canWrite()) throw new Exception("Запрещена запись на SD-карту");
			}

			// The folder is joined to the storage root by plain concatenation, so it must begin
			// with a separator: "/logs" gives the root path followed by "/logs".
			File dir = new File(sdcard + (StringUtils.isNotEmpty(folder)? folder: ""));
			// mkdir creates only the last level; if an intermediate folder is missing, dir stays
			// absent and the write below ends in the catch.
			if(!dir.exists()) dir.mkdir();

			File file = new File(dir, name);

			FileOutputStream stream = new FileOutputStream(file);
			try {
				stream.write(bytes);
			} finally {
				stream.close();
			}

		}
		catch(Exception ex) {
			// Failures go through reportError, which also notifies the ErrorReporter2 listener;
			// saveInternalFile only logs.
			ErrorReporter2.reportError("Ошибка при сохранении файла: " + name, ex);
		}
    }

	public static final void saveFile(String fullPath, byte bytes[]) {
		try {

			File file = new File(fullPath);
			File dir = file.getParentFile();
			{
				// An existing parent that cannot be written is rejected before any write; a
				// missing parent is created with a single mkdir.
				if(dir.exists() && !dir.canWrite()) throw new Exception("Запрещена запись");
			}

			if(!dir.exists()) dir.mkdir();

			FileOutputStream stream = new FileOutputStream(file);
			try {
				stream.write(bytes);
			} finally {
				stream.close();
			}

		}
		catch(Exception ex) {
			ErrorReporter2.reportError("Ошибка при сохранении файла: " + fullPath, ex);
		}
    }


	public static final boolean fileExists(String folder, String name) {
		boolean result = false;
		try {
			// Any exception is logged as a message and reported as false.
			result = (new File(folder, name)).exists();
		}
		catch(Exception ex) {
			ErrorReporter.logErrorMessage("Ошибка при проверке файла: " + folder + ", " + name);
		}
		return result;
	}


	public static boolean isStorageAvailable(boolean readOnly) {
		// readOnly true accepts a read-only mount, false requires a read-write mount, and any
		// other state, such as unmounted, gives false.
		boolean result = true;
		String status = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(status)) {
			if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
				if(!readOnly) result = false;
			} else {
				result = false;
			}
		}
		return result;
	}

	public static String getExternalStoragePath() {
		// Returns an empty string when storage cannot even be read.
		return isStorageAvailable(true)
			? Environment.getExternalStorageDirectory().getAbsolutePath()
			: ""
		;
	}

	public static final Vector listFileNames(String path) {
		return listEntryNames(path, new FileOnlyFilter());
	}


	public static final void deleteInternalFile(Context context, String fileName) {
		context.deleteFile(fileName);
	}

	
	/**
	 * Absolute path of the last file handed out by getSnapshotFile; null until that method first
	 * runs.
	 */
	public static String lastSnapshotPath;


	public static byte[] readFile(String folder, String name) {
		byte[] buffer = null;

		// A null or empty folder makes name a complete path.
		File file = TextUtils.isEmpty(folder)? new File(name): new File(folder, name);

		if(file.exists()) {

			// The buffer is sized from the file length cast to int, and readFully either fills it
			// completely or throws.
			buffer = new byte[(int) file.length()];

			try {
				FileInputStream stream = new FileInputStream(file);
				try {
					new DataInputStream(stream).readFully(buffer);
				} finally {
					stream.close();
				}
			} catch(Exception ex) {
				ErrorReporter2.reportError("Ошибка при чтении файла: " + name, ex);
				// On a read error the partly filled buffer is dropped and null is returned, as for
				// a missing file.
				buffer = null;
			}
		}
		return buffer;
    }
	
	public static File getSnapshotFile()
		throws Exception
	{

		// isStorageAvailable(false) requires a read-write mount.
		if(!FileUtils.isStorageAvailable(false)) throw new Exception("Отсутствует карта памяти");

		File sdcard = Environment.getExternalStorageDirectory();

		if(sdcard == null) throw new Exception("Отсутствует доступ к карте памяти");

		String s = sdcard.getAbsolutePath() + "/snapshots/";

		File dir = new File(s);
		if(!dir.exists()) dir.mkdir();

		File file = new File(dir, "car_snapshot.jpg");

		// Any earlier snapshot at this fixed path is deleted before the path is stored in
		// lastSnapshotPath and returned.
		if(file.exists()) file.delete();

		lastSnapshotPath = file.getAbsolutePath();

		return file;
	}

	public static void deleteDirectory(String path) {
	    File file = new File(path);

	    if(file.exists()) {
	        // Children are removed first because File.delete does not remove a non-empty
	        // directory.
	        if(file.isDirectory()) for(File child : file.listFiles()) {
				deleteDirectory(child.getPath());
			}
			file.delete();
		}

	}
}
