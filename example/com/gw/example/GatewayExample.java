/*
 * Runs a whole request round trip inside one process. Two system properties choose the config
 * folder and the server entry, and then the Spring context scans com.gw.common.utils. The "greet"
 * handler goes into the topic map before the server starts, so the first request finds it. The
 * same context's BaseApi then sends a request back to the server it just started, and teardown
 * runs in reverse order.
 */
package com.gw.example;

import com.app.common.cluster.ZkCluster;
import com.gw.common.utils.BaseApi;
import com.gw.common.utils.ContentHandler;
import com.gw.common.utils.GwServerWrapper;
import com.gw.common.utils.Message;
import com.gw.common.utils.YmTopicHandlerMapping;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the server "hello", calls its topic "greet" once and prints the reply. Run from the
 * project folder with ZooKeeper on this machine (see README).
 */
public class GatewayExample {
    public static void main(String[] args) throws Exception {
        // ATSROOTConfig reads this system property before it falls back to the environment
        // variable, so the example needs no environment setup.
        System.setProperty("ATSROOT", "example");
        System.setProperty("serverKey", "SERVER.hello");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.gw.common.utils");
        context.getBean(YmTopicHandlerMapping.class).put("greet", new ContentHandler() {
            public Map<String, Object> handle(String topic, Message msg, String content, Map<String, Object> map, boolean flag) {
                // For content "world" the map that comes back holds greeting "Hello, world", and
                // GwServerWrapper sends that map as it is.
                map.put("greeting", "Hello, " + content);
                return map;
            }

            // Requests with blank content come here; this one returns the map unchanged.
            public Map<String, Object> snapshot(String topic, Message msg, Map<String, Object> map, boolean flag) {
                return map;
            }
        });
        GwServerWrapper server = context.getBean(GwServerWrapper.class);
        server.start();

        BaseApi api = context.getBean(BaseApi.class);
        List<String> reply = api.requestSync("SERVER.hello", "greet", "world", String.class, false, false, false);
        System.out.println(reply.get(0));

        server.dispose();
        context.close();
        // ZkCluster.zk is a static client shared by the whole process, so it is closed after the
        // server and the context.
        ZkCluster.zk.close();
        // Ends the JVM even while non-daemon threads are still running.
        System.exit(0);
    }
}
