/*
 * Stand-in for the mail service, for tests and tries on this machine only. It takes the PUT that
 * CheckBackupSize sends to paramail/send/mail/, prints the mail it would send to each recipient,
 * keeps the body for the tests, and answers 200.
 *
 * Usage: MailStub port
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

public class MailStub {

	public static final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	@SuppressWarnings("unchecked")
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/paramail/send/mail/", exchange -> {
			int status = 405;
			if ("PUT".equals(exchange.getRequestMethod())) {
				Map<String, Object> mail = new ObjectMapper().readValue(exchange.getRequestBody(), Map.class);
				received.add(mail);
				for (Map<String, Object> recipent : (List<Map<String, Object>>) mail.get("recipents")) {
					System.out.println("mail to " + recipent.get("userName") + " <" + recipent.get("email") + ">: "
							+ mail.get("action") + ", " + mail.get("fileName") + "%");
				}
				status = 200;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("mail service stand-in listening on 127.0.0.1:" + args[0]);
	}
}
