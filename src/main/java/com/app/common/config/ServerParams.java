package com.app.common.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One server's entry in the ATSROOT config; no field is null.
 */
public class ServerParams {
	public String ServiceName = "";
	public String Host = "";
	public int Port = 0;
	public int RegType = 0;
	public boolean RegisterEnable = false;
	public List<RegisterParams> RegisterConfigs = new ArrayList<RegisterParams>();
}
