/*
 * A ResultInfo that also carries a file path in filePath.
 */
package com.ralrotix.base.net;

public class FileInfo extends ResultInfo {
	private static final long serialVersionUID = 8487442476327386418L;

	public String filePath;
}
