/*
 * Stand-in for the backup server's MongoDB, for tests and tries on this machine only.
 * mongo-java-server's memory backend does the storing and querying. It reports itself as
 * MongoDB 2.6, so the driver signs in with getnonce and authenticate; both are answered with ok
 * and no password is checked, as a sign-in stand-in.
 *
 * Usage: MongoStub port [data.json]
 * data.json holds databases, their collections and their documents, in extended JSON.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

public class MongoStub {

	public static MongoServer start(int port) {
		MemoryBackend backend = new MemoryBackend() {
			@Override
			public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
				if (command.equalsIgnoreCase("getnonce")) {
					return new Document("nonce", Long.toHexString(System.nanoTime())).append("ok", 1.0);
				}
				if (command.equalsIgnoreCase("authenticate")) {
					return new Document("ok", 1.0);
				}
				return super.handleCommand(channel, databaseName, command, query);
			}
		};
		backend.version(new MongoVersion() {
			@Override
			public List<Integer> getVersionArray() {
				return Arrays.asList(2, 6, 0);
			}

			@Override
			public int getWireVersion() {
				return 2;
			}
		});
		MongoServer server = new MongoServer(backend);
		server.bind("127.0.0.1", port);
		return server;
	}

	@SuppressWarnings("unchecked")
	public static void load(int port, String dataFile) throws IOException {
		org.bson.Document data = org.bson.Document.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		MongoClient client = new MongoClient("127.0.0.1", port);
		try {
			for (String databaseName : data.keySet()) {
				org.bson.Document collections = (org.bson.Document) data.get(databaseName);
				for (String collectionName : collections.keySet()) {
					client.getDatabase(databaseName).getCollection(collectionName)
							.insertMany((List<org.bson.Document>) collections.get(collectionName));
				}
			}
		} finally {
			client.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port);
		if (args.length > 1) {
			load(port, args[1]);
		}
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
	}
}
