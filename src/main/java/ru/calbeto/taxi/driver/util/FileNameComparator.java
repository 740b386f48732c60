/*
 * Orders File objects by name, ignoring case; compare casts both arguments to File, so other types
 * throw ClassCastException.
 */
package ru.calbeto.taxi.driver.util;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator
	implements Comparator
{

	// Comparator

	public int compareNames(File f1, File f2)
	{
		return f1.getName().compareToIgnoreCase(f2.getName());
	}

	public int compare(Object o1, Object o2){
		return compareNames((File)o1, (File)o2);
	}
	
}
