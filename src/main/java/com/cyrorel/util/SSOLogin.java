/*
 * Performs the CAS REST exchange against the host in hostParams.hostSecurity: a form POST of
 * username and password yields a ticket-granting ticket, and a POST naming a service with that TGT
 * yields a service ticket. Both methods share post and read and turn every error into a logged
 * exception and a null result.
 */
package com.cyrorel.util;

import com.cyrorel.data.DataCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 单点登录(CAS REST): 用账号密码取 TGT，再用 TGT 为一个服务地址取 ST。
 * 请求是阻塞的，只能在工作线程里调用；失败时返回 null。
 */
public class SSOLogin {

	/**
	 * Used for both connect and read timeouts, in milliseconds.
	 */
	private static final int TIME_OUT = 15000;

	private String getTicketsUrl() {
		// The host is read on every call, so a change in DataCache takes effect on the next
		// request.
		return String.format("http://%s/cas/v1/tickets", DataCache.getInstance().hostParams.hostSecurity);
	}

	/**
	 * 取 TGT: 服务器在 Location 头(或正文)里给出 tickets/TGT-xxx
	 */
	public String getTicketGrantingTicket(String username, String password) {
		try {
			String body = "username=" + URLEncoder.encode(username, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8");
			HttpURLConnection connection = post(getTicketsUrl(), body);
			int status = connection.getResponseCode();
			// Both 201 Created and 200 OK are accepted; any other status gives null without
			// reading the body.
			if (status != HttpURLConnection.HTTP_CREATED && status != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String location = connection.getHeaderField("Location");
			// Only when the Location header is absent is the body read as the ticket source.
			String ticket = location != null ? location : read(connection);
			// Keeps the text after the last '/': Location ".../cas/v1/tickets/TGT-1-abc" gives
			// "TGT-1-abc"; without a slash, lastIndexOf gives -1 and the whole string stays.
			ticket = ticket.substring(ticket.lastIndexOf('/') + 1).trim();
			return ticket.startsWith("TGT-") ? ticket : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取 ST: 正文即是 ST-xxx
	 */
	public String getServiceTicket(String ticketGrantingTicket, String service) {
		try {
			String body = "service=" + URLEncoder.encode(service, "UTF-8");
			// The TGT becomes the last path segment of the tickets URL.
			HttpURLConnection connection = post(getTicketsUrl() + "/" + ticketGrantingTicket, body);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String ticket = read(connection).trim();
			return ticket.startsWith("ST-") ? ticket : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIME_OUT);
		connection.setReadTimeout(TIME_OUT);
		// Redirects are not followed, so the Location header of a 201 stays readable and a 3xx
		// response fails the status check.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		// Closing the stream ends the body; getResponseCode in the callers then sends the request
		// and waits for the reply.
		out.close();
		return connection;
	}

	private String read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Reads to end of stream, holding the whole body in memory.
		while ((length = in.read(buffer)) != -1) {
			data.write(buffer, 0, length);
		}
		in.close();
		// Decoded as UTF-8 regardless of any charset the server declares.
		return data.toString("UTF-8");
	}
}
