/*
 * Runs the gateway TCP endpoint and answers each request by routing its topic to a handler from
 * the injected mapping. start loads server info by serverKey, starts the TCP server with this
 * object as proxy and joins the cluster; dispose tears these down. SessionStatus messages skip the
 * handlers and go to ssp, which passes them to every registered IGWSessionStatus.
 */
package com.gw.common.utils;

import com.app.common.cluster.ServerInfo;
import com.app.common.cluster.ZkCluster;
import com.gateway.connector.proto.Proto;
import com.gateway.connector.tcp.server.AbstractApiProxy;
import com.gateway.connector.tcp.server.MessageWrapper;
import com.gateway.connector.tcp.server.SystemMessage;
import com.gateway.connector.tcp.server.TcpServer;
import com.gateway.connector.utils.AsyncBase;
import com.gateway.connector.utils.JsonUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class GwServerWrapper extends AbstractApiProxy {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Key passed to ConfigUtils.getServerInfo to pick this server's host, port and name.
     */
    @Value("${serverKey}")
    public String serverKey;

    private ServerInfo si;
    private TcpServer ts = new TcpServer();
    private SessionStatusProcess ssp = new SessionStatusProcess();

    @Autowired
    private YmTopicHandlerMapping ymTopicHandlerMapping;
    /**
     * Copy-on-write set so listeners may be added while ssp iterates; adding the same listener
     * twice keeps one entry.
     */
    private CopyOnWriteArraySet<IGWSessionStatus> gwSessionStatuss = new CopyOnWriteArraySet<>();
    public void addGWSessionStatus(IGWSessionStatus gwSessionStatus){
        gwSessionStatuss.add(gwSessionStatus);
    }

    public YmTopicHandlerMapping getYmTopicHandlerMapping() {
        return ymTopicHandlerMapping;
    }

    public void setYmTopicHandlerMapping(YmTopicHandlerMapping ymTopicHandlerMapping) {
        this.ymTopicHandlerMapping = ymTopicHandlerMapping;
    }

    /**
     * Any failure in these steps is logged and ends the process with status -1; Consts.ServerName
     * is set before the TCP server starts.
     */
    public void start(){
        try {
            si = ConfigUtils.getServerInfo(serverKey);
            Consts.ServerName = si.getName();
            ts.setGzip(true);
            ts.start(this,si.getHost(),si.getPort());
            new ZkCluster().startServer(si);
        }
        catch (Exception e){
            logger.error("start error,system exit.",e);
            System.exit(-1);
        }
    }

    /**
     * Delegates to the inherited notify and returns its list unchanged.
     */
    public List<String> publishMessage(String topic,String content){
        return this.notify(topic,content);
    }
    /**
     * Every reply gets format 1 and is addressed to the part of the session id before the first
     * "=NOP=".
     */
    @Override
    public MessageWrapper OnRequestReply(SystemMessage sMsg, Proto proto, String serverName, String topic, String content) {
        long begin = System.currentTimeMillis();
        String sessionId = proto.getSessionId();
        String usid = sessionId;
        String csid = usid;
        // For "abc=NOP=u1" csid becomes "abc" and usid (outside SessionStatus) "u1"; without the
        // separator both keep the whole id.
        String[] sids = sessionId.split("=NOP=");
        if (sids != null && sids.length > 0){
            csid = sids[0];
        }
        logger.debug("sessionId:{}, csdi:{}", sessionId,csid);
        // Status updates are handed to ssp rather than a topic handler, and the reply carries no
        // body.
        if ("SessionStatus".equals(topic)) {
            ssp.add(content);
            proto.setBody(null);
        }
        else {
            if (sids != null && sids.length > 1){
                usid = sids[1];
            }
            logger.debug("usid:{}",usid);
            ContentHandler handler = ymTopicHandlerMapping.get(topic);
            if (handler != null) {
                Message msg = new Message();
                msg.setSignalID(usid);
                Map<String, Object> map = new HashMap<String, Object>();
                // Non-blank content goes to handle; empty or blank content asks the handler for a
                // snapshot instead.
                if (StringUtils.isNotBlank(content)) {
                    map = handler.handle(topic, msg, content, map, false);
                } else {
                    map = handler.snapshot(topic, msg, map, false);
                }
                byte[] resultValue = null;
                if (map instanceof CedaResultMap) {
                    CedaResultMap crm = (CedaResultMap) map;
                    String result = "{}";
                    Object data = crm instanceof CedaResultObject ? ((CedaResultObject) crm).data : crm.data;
                    if (data != null) {
                        result = JsonUtils.Serializer(data);
                    }
                    // Denied topics are appended as "<data json>=NOP=<topics json>"; with none,
                    // the body is just the data JSON, or "{}" when data is null.
                    if (crm.noPermitTopics.size() > 0) {
                        result = result + "=NOP=" + JsonUtils.Serializer(crm.noPermitTopics);
                    }
                    resultValue = result.getBytes(Charset.forName("UTF-8"));
                } else {
                    // Plain maps are serialized whole, with no permission suffix.
                    resultValue = JsonUtils.SerializerBytes(map);
                }
                proto.setBody(resultValue);
            } else {
                // Unknown topics get an empty body rather than an error reply.
                proto.setBody(null);
                logger.debug("{} is not exist.", topic);
            }
        }
        proto.setFormat((short) 1);
        long elapsed = System.currentTimeMillis() - begin;
        // Only calls taking 20 seconds or more are logged as slow.
        if (elapsed >= 20000){
            logger.warn("OnRequestReply 耗时:{}:{}:{}",topic,content,elapsed);
        }
        return new MessageWrapper(MessageWrapper.MessageProtocol.REPLY,csid,proto);
    }

    /**
     * Parses a status JSON with userNames, status and all, and calls every registered listener
     * with the same values.
     */
    public class SessionStatusProcess extends AsyncBase<String>{
        @Override
        protected void process(String content) {
            Map<?,?> hm = JsonUtils.Deserialize(content, Map.class);
            List<String> userName = (List<String>)hm.get("userNames");
            // Values are turned into strings before parsing, so a missing all reads as false.
            int status = Integer.parseInt(hm.get("status") + "");
            boolean isall =Boolean.parseBoolean(hm.get("all") + "");
            for (IGWSessionStatus igwSessionStatus : gwSessionStatuss) {
                igwSessionStatus.onSession(userName, status, isall);
                logger.info("onSession:{},{},{}",userName, status, isall);
            }
        }
    }
    public void dispose(){
        ts.stop();
        ssp.dispose();
        executorService.shutdown();
    }

    /**
     * Receives the user names, status code and all flag from each SessionStatus message.
     */
    public static interface IGWSessionStatus{
        void onSession(List<String> userNames,int status,boolean isAll);
    }
}
