package com.app.common.config;

import com.app.common.utils.StringUtil;

import java.io.File;

/**
 * The ATSROOT config: atsroot.properties in the folder named by the system property ATSROOT, else
 * by the environment variable ATSROOT.
 */
public class ATSROOTConfig {
	public static final String FILE_NAME = "atsroot.properties";

	/**
	 * Reads the file on each call; throws when ATSROOT is unset or the file cannot be read.
	 */
	public static PropertiesHelper getATSROOTConfig() throws Exception {
		String root = System.getProperty("ATSROOT");
		if (!StringUtil.isNotBlank(root)) {
			root = System.getenv("ATSROOT");
		}
		if (!StringUtil.isNotBlank(root)) {
			throw new Exception("ATSROOT is not set.");
		}
		return new PropertiesHelper(new File(root, FILE_NAME).getPath());
	}
}
