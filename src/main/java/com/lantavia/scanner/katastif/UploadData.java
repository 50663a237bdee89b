/*
 * Holds one stored row as a package name, an integer flag and an optional bundle id; it is built
 * inside this package and read back through getters.
 */
package com.lantavia.scanner.katastif;

public class UploadData {
	private String pkgname;
	private String bundleId;
	private int isFile;

	UploadData(String pkgname, int isFile) {
		this(pkgname, isFile, null);
	}

	UploadData(String pkgname, int isFile, String bundleId) {
		this.isFile = isFile;
		this.pkgname = pkgname;
		this.bundleId = bundleId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public int getIsFile() {
		return isFile;
	}

	public String getPkgname() {
		return pkgname;
	}

	@Override
	public String toString() {
		return "UploadData [isFile=" + isFile + ", pkgname=" + pkgname + "]";
	}
}
