/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project. Proto is one frame.
 */
package com.gateway.connector.proto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One message: an int length, then operation, seqId, sessionId, serverName, topic, format, the
 * gzip mark and the body.
 */
public class Proto {
	public static final byte REQUEST = 1;
	public static final byte REPLY = 2;
	public static final byte SUBSCRIBE = 3;
	public static final byte PUBLISH = 4;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private byte operation;
	private int seqId;
	private String sessionId = "";
	private String serverName = "";
	private String topic = "";
	private short format;
	private byte[] body;

	public byte getOperation() {
		return operation;
	}

	public void setOperation(byte operation) {
		this.operation = operation;
	}

	public int getSeqId() {
		return seqId;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId == null ? "" : sessionId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic == null ? "" : topic;
	}

	public void setFormat(short format) {
		this.format = format;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * The body as UTF-8 text; "" when there is none.
	 */
	public String getContent() {
		return body == null ? "" : new String(body, UTF8);
	}

	public void setContent(String content) {
		body = content == null ? null : content.getBytes(UTF8);
	}

	/**
	 * Writes one frame; with gzip a non-empty body goes compressed and marked.
	 */
	public void write(DataOutputStream out, boolean gzip) throws IOException {
		byte[] data = body == null ? new byte[0] : body;
		boolean zipped = gzip && data.length > 0;
		if (zipped) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zip)) {
				gz.write(data);
			}
			data = zip.toByteArray();
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(frame);
		d.writeByte(operation);
		d.writeInt(seqId);
		d.writeUTF(sessionId);
		d.writeUTF(serverName);
		d.writeUTF(topic);
		d.writeShort(format);
		d.writeBoolean(zipped);
		d.writeInt(data.length);
		d.write(data);
		synchronized (out) {
			out.writeInt(frame.size());
			frame.writeTo(out);
			out.flush();
		}
	}

	/**
	 * Reads one frame, inflating a marked body.
	 */
	public static Proto read(DataInputStream in) throws IOException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
		Proto proto = new Proto();
		proto.operation = d.readByte();
		proto.seqId = d.readInt();
		proto.sessionId = d.readUTF();
		proto.serverName = d.readUTF();
		proto.topic = d.readUTF();
		proto.format = d.readShort();
		boolean zipped = d.readBoolean();
		byte[] data = new byte[d.readInt()];
		d.readFully(data);
		if (zipped) {
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
				byte[] buf = new byte[4096];
				for (int n; (n = gz.read(buf)) > 0;) {
					plain.write(buf, 0, n);
				}
			}
			data = plain.toByteArray();
		}
		proto.body = data;
		return proto;
	}
}
