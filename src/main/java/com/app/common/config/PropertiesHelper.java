/*
 * Loads one properties file into memory once, in the constructor, and answers every lookup from
 * that copy. getProperty trims the values it returns. findServerParam builds one server's
 * ServerParams, and each default it uses is the matching field of a fresh ServerParams.
 */
package com.app.common.config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * One properties file, read as UTF-8.
 */
public class PropertiesHelper {
	private final String filePath;
	private final Properties props = new Properties();

	public PropertiesHelper(String filePath) throws Exception {
		this.filePath = filePath;
		// try-with-resources closes the reader even when load fails; a missing or unreadable file
		// makes the constructor throw.
		try (Reader reader = new InputStreamReader(new FileInputStream(filePath), Charset.forName("UTF-8"))) {
			props.load(reader);
		}
	}

	/**
	 * The value of key, trimmed; defaultValue when the key is missing.
	 */
	public String getProperty(String key, String defaultValue) {
		return props.getProperty(key, defaultValue).trim();
	}

	/**
	 * Reads the keys <serverKey>.ServiceName, .Host, .Port, .RegType, .RegisterEnable and
	 * .Registers ("host:port,host:port"); a missing key keeps the field's default.
	 */
	public ServerParams findServerParam(String serverKey) throws Exception {
		// This is a raw lookup so that an absent key can be detected; without ServiceName the
		// whole entry is rejected.
		String serviceName = props.getProperty(serverKey + ".ServiceName");
		if (serviceName == null) {
			throw new Exception(String.format("Can't find %s.ServiceName in %s.", serverKey, filePath));
		}
		ServerParams params = new ServerParams();
		params.ServiceName = serviceName.trim();
		params.Host = getProperty(serverKey + ".Host", params.Host);
		// A missing Port round-trips through text as "0" and parses back to 0; text that is not a
		// number throws NumberFormatException.
		params.Port = Integer.parseInt(getProperty(serverKey + ".Port", params.Port + ""));
		params.RegType = Integer.parseInt(getProperty(serverKey + ".RegType", params.RegType + ""));
		// Boolean.parseBoolean gives true only for "true" in any case; every other value gives
		// false.
		params.RegisterEnable = Boolean.parseBoolean(getProperty(serverKey + ".RegisterEnable", params.RegisterEnable + ""));
		// "a:2181, b:2182" gives two RegisterParams. An entry without exactly one colon, including
		// the single empty entry of an absent key, is skipped.
		for (String register : props.getProperty(serverKey + ".Registers", "").split(",")) {
			String[] hostPort = register.trim().split(":");
			if (hostPort.length == 2) {
				RegisterParams registerParams = new RegisterParams();
				registerParams.Host = hostPort[0];
				registerParams.Port = Integer.parseInt(hostPort[1]);
				params.RegisterConfigs.add(registerParams);
			}
		}
		return params;
	}
}
