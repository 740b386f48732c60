/*
 * Accepts every entry that is not a directory; FileUtils.listFileNames uses it.
 */
package ru.calbeto.taxi.driver.util;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter
	implements FileFilter
{

	// FileFilter

	public boolean accept(File pathname)
	{
		return !pathname.isDirectory();
	}
	
}
