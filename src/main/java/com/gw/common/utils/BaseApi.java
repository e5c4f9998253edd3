/*
 * Sends requests and subscriptions through the gateway client wrapper held by GwClientResource,
 * turning JSON replies into typed objects. requestAsync wraps a callback that deserializes each
 * reply and hands it to an IMessage. The two requestSync overloads block for up to 30 seconds, log
 * a truncated reply and return it as a list. subscribeWithImage registers a per-subscriber
 * listener that splits JSON arrays into single messages, and records the listener and topics in
 * two tables keyed by the subscriber.
 */
package com.gw.common.utils;

import com.alibaba.fastjson.JSON;
import com.app.common.exception.CodeException;
import com.app.common.utils.JsonUtils;
import com.gateway.connector.tcp.client.IRspCallBack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BaseApi {
	private Logger logger = LoggerFactory.getLogger(BaseApi.class);

	@Autowired
	private GwClientResource gwClientResource;
	/**
	 * Not assigned in this class; the no-sid requestSync and subscribeWithImage pass it on as it
	 * stands, null by default.
	 */
	private String sid;

	/**
	 * 记录监听的消息对象和topic
	 */
	private Hashtable<IMessage<?>, com.gateway.connector.tcp.client.IMessage<String>> htMessage = new Hashtable<>();
	/**
	 * Topics each subscriber has been registered for, in call order; subscribing again adds the
	 * topic again.
	 */
	private Hashtable<IMessage<?>, List<String>> htMessageTopics = new Hashtable<>();

	public interface IMessage<T> {
		void onMessage(String topic, T content);
	}

	public void init(String serverKey) {
		gwClientResource.getGwClientWrapper().init(serverKey);
	}

	public void addCedaClientConnectListener(String serviceKey, ICedaConnectionListener cedaClientConnectListener) {
		gwClientResource.getGwClientWrapper().addCedaClientConnectListener(serviceKey, cedaClientConnectListener);
	}

	/**
	 * The gateway call uses a 60-second timeout. With a null rsp the reply is ignored, and a blank
	 * reply is passed on as null rather than deserialized.
	 */
	public <T> void requestAsync(final String serverName, final String topic, String content, final Class<T> clazz, final IMessage<T> rsp) throws Exception {
		IRspCallBack callBack = new IRspCallBack() {
			public void onRspMessage(String content) {
				if (rsp != null) {
					T t = null;
					if (StringUtils.isNoneBlank(content)) {
						t = JsonUtils.Deserialize(content, clazz);
					}

					rsp.onMessage(topic, t);
				}
			}
		};
		gwClientResource.getGwClientWrapper().requestAsync(null, serverName, topic, content, 60000L, callBack);
	}

	/**
	 * @param sid
	 * @param serverName
	 * @param topic
	 * @param content
	 * @param clazz
	 * @param isList             是否解析为数组
	 * @param checkJsonFormat    是否验证Json格式
	 * @param isDeserialize      是否序列化
	 * @return
	 * @throws CodeException
	 */
	public <T> List<T> requestSync(String sid, final String serverName, final String topic, String content,
								   final Class<T> clazz, boolean isList, boolean checkJsonFormat, boolean isDeserialize) throws CodeException {
		try {
			logger.info("BaseApi requestSync sid:{}, serverName:{}, topic:{}", sid, serverName, topic);
			// A CodeException from the gateway passes through unchanged; any other exception is
			// rewrapped with Consts.NoKnowCode and its message.
			content = gwClientResource.getGwClientWrapper().requestSync(sid, serverName, topic, content, 30000L);
		} catch (CodeException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeException(Consts.NoKnowCode, e.getMessage());
		}

		String printMsg = content;
		// Logs at most the first 2000 characters: a 5000-character reply logs 2000 characters
		// followed by "... too long".
		if (content.length() >= 2000) {
			printMsg = content.substring(0, 2000) + "... too long";
		}
		logger.info("{}[{}]->response content:{}", serverName, topic, printMsg);
		if (isDeserialize) {
			// With checkJsonFormat, a response that is not valid JSON throws, carrying the raw
			// response as its message.
			if (checkJsonFormat && !JSON.isValid(content)) { // 启用Json格式 验证
				throw new CodeException(Consts.NoKnowCode, content);
			}
			try {
				// A single object is wrapped in a one-element list so both modes share the List<T>
				// return type.
				if (!isList) {
					List<T> lt = new ArrayList<T>();
					T t = JsonUtils.Deserialize(content, clazz);
					lt.add(t);
					return lt;
				} else {
					return JsonUtils.Deserialize2(content, clazz);
				}
			} catch (Exception e) {
				throw new CodeException(Consts.NoKnowCode, e.getMessage());
			}
		} else {
			// The raw reply string is returned as the only element through an unchecked cast, so T
			// must be String or the caller gets a ClassCastException on reading it.
			List<T> lt = new ArrayList<T>();
			lt.add((T) content);
			return lt;
		}
	}

	/**
	 * @param serverName
	 * @param topic
	 * @param content
	 * @param clazz
	 * @param isList
	 * @param checkJsonFormat
	 * @param isDeserialize
	 * @return
	 * @throws CodeException
	 */
	public <T> List<T> requestSync(final String serverName, final String topic, String content,
								   final Class<T> clazz, boolean isList, boolean checkJsonFormat, boolean isDeserialize) throws CodeException {
		// Same flow as the overload above, but uses the sid field and also logs the request
		// content in full.
		try {
			logger.info("requestSync no sid param, serveName:{}, topic:{}, content:{}", serverName, topic, content);
			content = gwClientResource.getGwClientWrapper().requestSync(sid, serverName, topic, content, 30000L);
		} catch (CodeException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeException(Consts.NoKnowCode, e.getMessage());
		}
		String printMsg = content;
		if (content.length() >= 2000) {
			printMsg = content.substring(0, 2000) + "... too long";
		}
		logger.info("{}[{}]->response content:{}", serverName, topic, printMsg);
		if (isDeserialize) {
			if (checkJsonFormat && !JSON.isValid(content)) { // 启用Json格式 验证
				throw new CodeException(Consts.NoKnowCode, content);
			}
			try {
				if (!isList) {
					List<T> lt = new ArrayList<T>();
					T t = JsonUtils.Deserialize(content, clazz);
					lt.add(t);
					return lt;
				} else {
					return JsonUtils.Deserialize2(content, clazz);
				}
			} catch (Exception e) {
				throw new CodeException(Consts.NoKnowCode, e.getMessage());
			}
		} else {
			List<T> lt = new ArrayList<T>();
			lt.add((T) content);
			return lt;
		}
	}

	/**
	 * When the optional LogDebug's first element is true, incoming messages are logged at debug
	 * instead of info.
	 */
	public <T> void subscribeWithImage(final String serverName, final String SvrId, final String topic, final IMessage<T> message, final Class<T> clazz, final boolean... LogDebug) {
		// 每个消息接收者 单独监听消息topic
		com.gateway.connector.tcp.client.IMessage<String> messageListener = new com.gateway.connector.tcp.client.IMessage<String>() {
			public void onMessage(String topic, String content) {
				try {
					if (StringUtils.isNoneBlank(content)) {
						String printMsg = content;
						if (content.length() >= 2000) {
							printMsg = content.substring(0, 2000) + "... too long";
						}
						if (LogDebug != null && LogDebug.length > 0 && LogDebug[0]) {
							logger.debug("topic:{},content:{}", topic, printMsg);
						} else {
							logger.info("topic:{},content:{}", topic, printMsg);
						}
						// Content starting with '[' is parsed as an array and each element is
						// delivered as its own message. Anything else, including whitespace before
						// '[', goes through single-object deserialization.
						int index = content.indexOf("[");
						if (index == 0) {
							// 数组
							List<T> items = JsonUtils.Deserialize2(content, clazz);
							for (T t : items) {
								message.onMessage(topic, t);
							}
						} else {
							// 单个对象
							T t = JsonUtils.Deserialize(content, clazz);
							message.onMessage(topic, t);
						}
					}
				} catch (Exception e) {
					// Deserialization and handler errors are logged with the topic as message and
					// not rethrown.
					logger.error(topic, e);
				}
			}
		};

		// Recorded before subscribing. A subscriber used for several topics keeps only its latest
		// listener in htMessage, while htMessageTopics gathers all its topics.
		List<String> tempLt = htMessageTopics.get(message);
		if (tempLt == null) {
			tempLt = new ArrayList<String>();
			htMessageTopics.put(message, tempLt);
		}
		tempLt.add(topic);
		htMessage.put(message, messageListener);

		gwClientResource.getGwClientWrapper().subscribeWithImage(serverName, topic, SvrId, sid, messageListener);
	}
}
