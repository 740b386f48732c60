/*
 * Given to File.listFiles, it leaves the listing unfiltered, hidden entries included.
 */
package ru.calbeto.taxi.driver.util;

import java.io.File;
import java.io.FileFilter;

/** Accepts every entry, files and folders (FileOnlyFilter takes files only). */
final class EntryFilter implements FileFilter {

	public boolean accept(File pathname) {
		return true;
	}
}
