/*
 * Builds a ServerInfo for a server key from the ATSROOT configuration, turning its registry
 * entries into one comma-separated Zookeeper host string.
 */
package com.gw.common.utils;

import com.app.common.cluster.ServerInfo;
import com.app.common.config.ATSROOTConfig;
import com.app.common.config.PropertiesHelper;
import com.app.common.config.RegisterParams;
import com.app.common.config.ServerParams;

import java.util.HashMap;
import java.util.List;

public class ConfigUtils {

    /**
     * If lookup or conversion throws, it falls back to a ServerParams with registration enabled,
     * type 2, and the key with "SERVER." removed as name. For example, "SERVER.quote" gives
     * "quote". Other fields keep ServerParams' defaults.
     */
    public static ServerInfo getServerInfo(String serverKey) {
        try {
            PropertiesHelper atsrootConfig = ATSROOTConfig.getATSROOTConfig();
            ServerParams serverParams = atsrootConfig.findServerParam(serverKey);

            return getServiceInfo(serverParams);
        } catch (Exception e) {
            ServerParams serverParams = new ServerParams();
            serverParams.ServiceName = serverKey.replace("SERVER.", "");
            serverParams.RegisterEnable = true;
            serverParams.RegType = 2;

            return getServiceInfo(serverParams);
        }
    }

    private static ServerInfo getServiceInfo(ServerParams serverParams) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setName(serverParams.ServiceName);
        serverInfo.setType(serverParams.RegType);
        serverInfo.setGroup("group1");
        serverInfo.setHost(serverParams.Host);
        serverInfo.setPort(serverParams.Port);
        serverInfo.setRegisterEnable(serverParams.RegisterEnable);

        HashMap<String, Object> hm = new HashMap<>();
        List<RegisterParams> registries = serverParams.RegisterConfigs;
        String hosts = "";
        // Registries at h1:2181 and h2:2181 give "h1:2181,h2:2181" once the trailing comma is cut.
        // With none, no Cluster.Zookeeper.Hosts attribute is set.
        for (RegisterParams registerParams : registries) {
            hosts += registerParams.Host + ":" + registerParams.Port + ",";
        }
        if (hosts.length() > 0) {
            hosts = hosts.substring(0, hosts.length() - 1);
            hm.put("Cluster.Zookeeper.Hosts", hosts);
        }
        serverInfo.setAtts(hm);
        return serverInfo;
    }
}
