/*
 * Publishes servers as ZooKeeper nodes under /MDTService/<name> and tells client listeners which
 * members are live. startServer builds the shared client from the Cluster.Zookeeper.Hosts
 * attribute. createServerNode then makes persistent parent nodes and an ephemeral child holding
 * text like Host:h1,Port:8080,Stat:1. startClient keeps a listener per service name and watches
 * either the service node's children or, for type 2, the data of one fixed-name child. The
 * watchers turn node data back into ServerInfo and hand the Stat 1 members to that listener. The
 * child watcher also restores this process's own node if it has disappeared.
 */
package com.app.common.cluster;

import com.app.common.utils.StringUtil;
import com.app.common.zk.ZookeeperClient;
import com.gw.common.utils.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkDataListener;
import org.apache.commons.lang3.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkCluster extends AbstractCluster{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private String root = "/MDTService";
	/**
	 * Static, so every instance of this class in the JVM shares one ZooKeeper connection. It is
	 * null until createZkClient sees a non-empty attribute map, and createServerNode uses it
	 * without a null check, so the client must be created before registering.
	 */
	public static ZookeeperClient zk = null;
	private String zkHosts;	
	/**
	 * Servers registered by startServer, by service name; the child watcher consults it to tell
	 * whether a change affects this process's own node.
	 */
	private ConcurrentHashMap<String,ServerInfo> chmServer = new ConcurrentHashMap<String,ServerInfo>();
	
	public String getClusterName(){
		return "ZK";
	}

	/**
	 * The client is built only when registration is enabled; otherwise createServerNode only calls
	 * start and returns without using ZooKeeper.
	 */
	public synchronized void startServer(ServerInfo serverInfo) throws Exception{
		if(serverInfo.isRegisterEnable()){
			createZkClient(serverInfo);
		}
		createServerNode(serverInfo,true);
	}

	private synchronized void createZkClient(ServerInfo serverInfo) {
		logger.info("createZkClient:{},{}",serverInfo,serverInfo.atts);
		// Only the first call with a non-empty attribute map creates the client, and later calls
		// with other hosts still reuse it. A missing hosts key turns into the string "null" by
		// concatenation.
		if(zk==null){
			HashMap<String,Object> hm = serverInfo.atts;
			
			if(hm!=null&&hm.size()>0){
				zkHosts = hm.get("Cluster.Zookeeper.Hosts")+"";
				zk = new ZookeeperClient(zkHosts);
			}
			
		}
	}

	private IZkChildListener zkChildListener = new IZkChildListener() {			
		public void handleChildChange(String parentPath, List<String> currentChilds)
				throws Exception {
			try{			
				// The service name is the final path segment, e.g. /MDTService/quote yields quote,
				// used as the key into the listener and server maps.
				int index = parentPath.lastIndexOf("/");
				String sName = parentPath.substring(index+1, parentPath.length());
				logger.info("handleChildChange:{},{}",parentPath,sName);
				List<ServerInfo> lt = getServerInfo(sName, parentPath,currentChilds);
				for(ServerInfo serverInfo:lt){
					logger.info("getServerInfo1:{}",serverInfo);
				}
				// Clients get the Stat 1 members before this process checks its own node.
				IClusterClientListener cc = chmClusterClient.get(sName);
				if(cc!=null){
					logger.info("onClustChange:{}",sName);
					cc.onClustChange(lt);				
				}
				
				ServerInfo serverInfo = chmServer.get(sName);
				
				if(serverInfo!=null){
					// Only an own server at Stat 1 is checked. It is alive if some child has the
					// same Host and Port; with no children, isStop stays true.
					if("1".equals(serverInfo.getStat())){
						boolean isStop = true;
						
							for(String name:currentChilds){
							    String sTempPathNode = parentPath + "/" + name;
							    String content = zk.readData(sTempPathNode)+"";
								ServerInfo si = getServerInfoByNodeInfo(content);
								if(si!=null){
									si.setSeqName(name);
									si.setName(sName);
								}
								if(si!=null&&si.getHost().equals(serverInfo.getHost())&&si.getPort()==serverInfo.getPort()
										&&"1".equals(serverInfo.getStat())){
									isStop = false;
								}
							}		
						if(isStop){
							//自己的节点是正常的但是删除了，需要停止服务
							serverInfo.setStat("0");
							serverInfo.setSeqName("");
							stop(serverInfo);	
						}						
					}
					// Registers again with isFirst false, so no extra subscription is made.
					createServerNode(serverInfo,false);
					
				}
			}catch(Exception e){
				// Failures in reading, parsing or re-registering are logged here and not rethrown
				// from the watcher.
				logger.error("handleChildChange",e);
			}
		}
    };
	
	/**
	 * Reads each child's data and keeps parsable Stat 1 entries, naming them by service and child
	 * node name. Data without a comma is dropped.
	 */
	private List<ServerInfo> getServerInfo(String serverName,String parentPath,List<String> currentChilds){
		List<ServerInfo> lt = new ArrayList<ServerInfo>();
		for(String name:currentChilds){
		    String sTempPathNode = parentPath + "/" + name;
		    String content = zk.readData(sTempPathNode)+"";
			logger.info("currentChilds:{},{},{}", sTempPathNode,name, content);
			ServerInfo si = getServerInfoByNodeInfo(content);
			if(si!=null&&"1".equals(si.getStat())){
				si.setSeqName(name);
				si.setName(serverName);
				lt.add(si);
			}			
		}
		return lt;
	}
	
	
	/**
	 * Only used for type 2 services, where a member is a single fixed-name ephemeral node instead
	 * of sequential children.
	 */
	IZkDataListener  zkDataListener = new IZkDataListener() {
		public void handleDataDeleted(String dataPath) throws Exception {
			logger.info("handleDataDeleted:"+dataPath);
			List<ServerInfo> lt = new ArrayList<ServerInfo>();		
			
			int index = dataPath.lastIndexOf("/");
			// The last segment is the watched child's name, equal to the service name because the
			// subscription is on <service>/<service>.
			String sName = dataPath.substring(index+1, dataPath.length());
			IClusterClientListener cc = chmClusterClient.get(sName);
			if(cc!=null){
				logger.info("onClustChange:{}",sName);
				// Deletion reaches clients as an empty member list.
				cc.onClustChange(lt);				
			}
			
			
		}
		public void handleDataChange(String dataPath, Object data) throws Exception {
			logger.info("handleDataChange:"+dataPath+","+data);
			List<ServerInfo> lt = new ArrayList<ServerInfo>();		
			
			int index = dataPath.lastIndexOf("/");
			String sName = dataPath.substring(index+1, dataPath.length());
            String content = data+"";
			ServerInfo si = getServerInfoByNodeInfo(content);
			
			// Stat other than 1 gives an empty list. For example, the Stat 0 written briefly while
			// a type 2 server registers shows clients no member.
			if(si!=null&&"1".equals(si.getStat())){
				si.setSeqName(sName);
				si.setName(sName);
				lt.add(si);
			}					
			for(ServerInfo serverInfo:lt){
				logger.info("getServerInfo:{}",serverInfo);
			}			
			IClusterClientListener cc = chmClusterClient.get(sName);
			if(cc!=null){
				logger.info("onClustChange:{}",sName);
				cc.onClustChange(lt);				
			}			
		}
    };
	
	/**
	 * Registers and starts this server. It returns true at once when registration is disabled, and
	 * otherwise only when a new ephemeral node was created. isFirst true also subscribes to the
	 * service node and records the server in chmServer.
	 */
	private boolean createServerNode(ServerInfo serverInfo,boolean isFirst) {
		boolean flag = false;
		if(!serverInfo.isRegisterEnable()){ 
			start(serverInfo);
			return true;
		}
        if (!zk.exists(root)) {
            zk.create(root, "", CreateMode.PERSISTENT);
        }
        String sPathNode = root + "/" + serverInfo.getName();
        if (!zk.exists(sPathNode)) {
        	// The persistent service node stores the TYPE entry selected by the server's type.
        	String data = ServerInfo.TYPE[serverInfo.getType()];
            zk.create(sPathNode, data, CreateMode.PERSISTENT);
        }		
        
        if(isFirst){
        	zk.subscribeChildChanges(sPathNode, zkChildListener);
        	chmServer.put(serverInfo.getName(), serverInfo);
        }         
        
        boolean isCreateServerNode = true;
        // If the node for a stored sequence name still exists, nothing is created. If it is gone,
        // the server drops back to Stat 0 with an empty sequence name and a new node is made.
        if (!StringUtils.isEmpty(serverInfo.getSeqName())){
           String sTempPathNode = sPathNode + "/" + serverInfo.getSeqName();	            
           if (zk.exists(sTempPathNode)) {
				isCreateServerNode = false;
		   }else{
				serverInfo.setStat("0");
				serverInfo.setSeqName("");
		   }
		}    
		if(isCreateServerNode){ 
			// For type 2 this is the exact node created. Other types receive a sequential suffix
			// from ZooKeeper, e.g. quote0000000003.
			String sTempPathNode = sPathNode + "/" + serverInfo.getName();

	        try {
		           if (!zk.exists(sTempPathNode)) {
		        	   CreateMode cm = CreateMode.EPHEMERAL_SEQUENTIAL;
		        	   if(serverInfo.getType()==2){
		        		   cm = CreateMode.EPHEMERAL;
		        	   }
		        	   
		        	   // Type 2 publishes Stat 0, starts, then rewrites Stat 1, so data watchers
		        	   // see it live only once start has returned.
		        	   if(serverInfo.getType()==2){
					
						
						String data = String.format("Host:%s,Port:%s,Stat:%s", serverInfo.getHost(), serverInfo.getPort(),"0");
						logger.debug("zk.create:{}",sTempPathNode);
						String seqName = zk.create(sTempPathNode, data, cm);
						// create gives back the full path; removing the parent prefix leaves the
						// child name, e.g. /MDTService/quote/quote0000000003 becomes
						// quote0000000003.
						seqName = seqName.replace(sPathNode + "/", "");    
						
						serverInfo.setSeqName(seqName);
						
						serverInfo.setStat("1");
						start(serverInfo);	
						
			        	sTempPathNode = sPathNode + "/" + serverInfo.getSeqName();
						data = String.format("Host:%s,Port:%s,Stat:%s", serverInfo.getHost(), serverInfo.getPort(),"1");
			        	zk.writeData(sTempPathNode, data);
		        	   }else{
		        		    // Other types start first, then create the node already at Stat 1.
		        		    start(serverInfo);	
							String data = String.format("Host:%s,Port:%s,Stat:%s", serverInfo.getHost(), serverInfo.getPort(),"1");
							logger.debug("zk.create:{}",sTempPathNode);
							String seqName = zk.create(sTempPathNode, data, cm);
							seqName = seqName.replace(sPathNode + "/", "");    	
							
							serverInfo.setSeqName(seqName);
							
							serverInfo.setStat("1");		        		   
		        	   }
					flag = true;
				}		    	
        	}catch (Exception e) {
				logger.error("",e);
				// After logging, the exception goes on to startServer's caller or to the child
				// watcher's catch.
				throw e;
			}
		}       
        return flag;
	}
	
	
	
	/**
	 * Parses text like Host:h1,Port:8080,Stat:1 and returns null without a comma. Pieces not
	 * splitting into exactly two parts on a colon are skipped. A non-numeric Port throws
	 * NumberFormatException.
	 */
	private ServerInfo getServerInfoByNodeInfo(String content){
		ServerInfo si = null;
		String[] strs = content.split(",");
		if(strs.length>1){
			si = new ServerInfo();
		}
		for(String str:strs){
			String[] strs2 = str.split(":");
			if(strs2.length==2){
				if("Stat".equals(strs2[0])){
					si.setStat(strs2[1]);
				}				
				if("Host".equals(strs2[0])){
					si.setHost(strs2[1]);
				}	
				if("Port".equals(strs2[0])){
					si.setPort(Integer.parseInt(strs2[1]));
				}						
			}
		}		
		return si;
	}
	
	private ConcurrentHashMap<String,IClusterClientListener> chmClusterClient = new ConcurrentHashMap<String,IClusterClientListener>();
	private ConcurrentHashMap<String,IZkChildListener> chmZkChild = new ConcurrentHashMap<String,IZkChildListener>();
	
    /**
     * The listener is stored under the service name before subscribing, so events after
     * subscription can find it.
     */
    public void startClient(ServerInfo serverInfo,IClusterClientListener clusterListener){
		createZkClient(serverInfo);
		chmClusterClient.put(serverInfo.getName(), clusterListener);
		listenerServerNode(serverInfo);
	}

	private void listenerServerNode(ServerInfo serverInfo) {
		logger.info("{} listenerServerNode ",serverInfo.getName());
		if(zk==null){
			logger.info("{} zk is null ",serverInfo.getName());
			return;
		}
        if (!zk.exists(root)) {
            zk.create(root, "", CreateMode.PERSISTENT);
        }
        String sPathNode = root + "/" + serverInfo.getName();
        if (!zk.exists(sPathNode)) {
        	String data = ServerInfo.TYPE[serverInfo.getType()];
            zk.create(sPathNode, data, CreateMode.PERSISTENT);
        }		
        // Type 2 watches data of the lone <service>/<service> node; other types watch the service
        // node's children.
        if(!chmZkChild.containsKey(sPathNode)){
        	if(serverInfo.getType()==2){
        		zk.subscribeDataChanges(sPathNode+"/"+serverInfo.getName(),zkDataListener);
        	}else{
        		zk.subscribeChildChanges(sPathNode, zkChildListener);
        		
        	}
        }		
	}
	
	
	/**
	 * Takes a one-time snapshot of live members, leaving out blank hosts and entries whose
	 * toString equals Consts.ServerInfo. It returns an empty list while no client exists; the
	 * createZkClient call runs only when zk is already set, so it creates nothing.
	 */
	public List<ServerInfo> getServerInfo(ServerInfo serverInfo){
		List<ServerInfo> slt = new ArrayList<ServerInfo>();
		if(zk!=null){
			createZkClient(serverInfo);
	        String sPathNode = root + "/" + serverInfo.getName();
			List<String> lt = zk.getChildren(sPathNode);
			List<ServerInfo> siLt = getServerInfo(serverInfo.getName(),sPathNode,lt);		
			for(ServerInfo si:siLt){
				if("1".equals(si.getStat())&&StringUtil.isNotBlank(si.getHost())){
					if(!Consts.ServerInfo.equals(si.toString())){
						slt.add(si);
					}
				}
				logger.info("getServerInfo:{}",si);
			}
		}		
		return slt;
	}

}
