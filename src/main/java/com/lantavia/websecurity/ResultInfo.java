package com.lantavia.websecurity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrapper object containing all received information about the scanned URL
 * 
 */
public class ResultInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances sent as Intent extras readable across builds;
	 * change it only for incompatible field changes.
	 */
	private static final long serialVersionUID = 8734548492536165022L;
	/**
	 * Scanned URL
	 */
	public String sUrl;

	/**
	 * Value representing the response from server
	 */
	public int resultConnection;

	/**
	 * List containing URL status
	 */
	public ArrayList<Integer> resultUrl;

	/**
	 * Package name of browser from which URL is scanned
	 */
	public String browserPackageName;

	/**
	 * List of categories returned by cloud for scanned URL
	 */
	public ArrayList<String> categories;

	/**
	 * resultUrl and categories can be null on error results; they print as "null".
	 */
	@Override
	public String toString() {
		return "ResultInfo{" +
				"sUrl='" + sUrl + '\'' +
				", resultConnection=" + resultConnection +
				", resultUrl=" + resultUrl +
				", browserPackageName='" + browserPackageName + '\'' +
				", categories=" + categories +
				'}';
	}
}
