package com.app.common.loadbalance;

import com.app.common.cluster.ZkCluster;
import com.app.common.utils.JsonUtils;
import com.app.common.utils.StringUtil;
import com.app.common.validator.IValidator;
import com.app.common.validator.ValidatorFactory;
import com.app.common.zk.ZookeeperClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "router": sends a request to another service when an argument of its JSON content passes a
 * rule's validator. The rules are a JSON array of TLoadbalanceRouter in the ZooKeeper node
 * /LoadBalanceRouter.
 */
public class RouterLoadBalance implements ILoadBalance {
	public static final String ROUTER_PATH = "/LoadBalanceRouter";
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final LoadBalanceManager manager;
	private List<TLoadbalanceRouter> routers = new ArrayList<TLoadbalanceRouter>();

	public RouterLoadBalance(LoadBalanceManager manager) {
		this.manager = manager;
	}

	public String getLoadBalanceName() {
		return "router";
	}

	/**
	 * Reads the rules through ZkCluster's client; none when there is no client or node.
	 */
	public void init() {
		ZookeeperClient zk = ZkCluster.zk;
		if (zk != null && zk.exists(ROUTER_PATH)) {
			String json = zk.readData(ROUTER_PATH) + "";
			if (StringUtil.isNotBlank(json)) {
				routers = JsonUtils.Deserialize2(json, TLoadbalanceRouter.class);
			}
		}
		logger.info("routers:{}", routers);
	}

	/**
	 * The content is read as JSON only when a rule names serverKey.
	 */
	public ClientConnectionResult getClientConnection(String serverKey, String topic, String content) {
		Map<?, ?> args = null;
		for (TLoadbalanceRouter router : routers) {
			if (!serverKey.equals(router.servername)) {
				continue;
			}
			if (args == null) {
				args = readArgs(content);
			}
			IValidator validator = ValidatorFactory.getValidator(router.argstype);
			Object value = args.get(router.requestargskey);
			if (validator != null && value != null && validator.validate(value + "", router.argsvalue).isSuccess) {
				return new ClientConnectionResult(manager.getOrCreateClient(router.servernamedest));
			}
		}
		return null;
	}

	/**
	 * The content's JSON object; empty when the content is blank or not a JSON object.
	 */
	private Map<?, ?> readArgs(String content) {
		try {
			Map<?, ?> args = JsonUtils.Deserialize(content, Map.class);
			if (args != null) {
				return args;
			}
		} catch (Exception e) {
			logger.debug("content is not a JSON object: {}", e.getMessage());
		}
		return new HashMap<Object, Object>();
	}

	public void dispose() {
		routers = new ArrayList<TLoadbalanceRouter>();
	}
}
