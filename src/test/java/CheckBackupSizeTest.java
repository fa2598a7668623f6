/*
 * Runs CheckBackupSize as a child JVM against an in-memory MongoDB server and a local HTTP mail
 * stub, both started on free ports before each test and stopped after it. Each test seeds the
 * databases through its own client and calls run with the servers' ports. It then checks the
 * child's exit status, its merged console output and the mail bodies that MailStub kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bson.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;

/**
 * Runs CheckBackupSize as its own process, since it ends in System.exit, against the stand-ins.
 */
public class CheckBackupSizeTest {

	private MongoServer mongo;
	private HttpServer mail;
	private MongoClient client;
	private String output;

	@Before
	public void startStandIns() throws Exception {
		// Port 0 lets the system pick a free port, and the bound port is read back from the server
		// wherever it is needed.
		mongo = MongoStub.start(0);
		mail = MailStub.start(0);
		// received is static and outlives each test, so it is emptied here or one test's mails
		// would count in the next.
		MailStub.received.clear();
		client = new MongoClient("127.0.0.1", mongo.getLocalAddress().getPort());
	}

	@After
	public void stopStandIns() {
		client.close();
		mongo.shutdownNow();
		mail.stop(0);
	}

	private int run(String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[] command = new String[] { java, "-cp", System.getProperty("java.class.path"), "com.utility.CheckBackupSize" };
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.command().addAll(Arrays.asList(args));
		Process process = builder.redirectErrorStream(true).start();
		// The \\A delimiter makes next() return the whole stream at once. Reading it before
		// waitFor keeps a child that fills the pipe from blocking, and a child that prints nothing
		// makes next() throw.
		output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
		return process.waitFor();
	}

	private int run(long maxPercentage) throws Exception {
		// Arguments follow the order of the usage line: Mongo host, Mongo port, threshold, then
		// the mail service base URL.
		return run("127.0.0.1", mongo.getLocalAddress().getPort() + "", maxPercentage + "", "http://127.0.0.1:" + mail.getAddress().getPort());
	}

	private Document overview(boolean deviceDeleted, boolean userDeleted, long storageUtilized) {
		return new Document("isDeviceDeleted", deviceDeleted).append("isUserDeleted", userDeleted).append("storageUtilized", storageUtilized);
	}

	private Document user(String userName, boolean admin, boolean active) {
		return new Document("userName", userName).append("emailId", userName + "@example.com").append("admin", admin).append("active", active);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mailsActiveAdminsOnlyOverThreshold() throws Exception {
		client.getDatabase("parablu").getCollection("CLOUD_PROPERTIES").insertOne(new Document("storageLimitInKb", 1000L));
		MongoDatabase db = client.getDatabase("parablu001");
		db.getCollection("DEVICE_BACKUP_OVERVIEW").insertMany(Arrays.asList(overview(false, false, 500L),
				overview(false, false, 300L), overview(true, false, 900L), overview(false, true, 900L)));
		db.getCollection("USER").insertMany(Arrays.asList(user("admin", true, true), user("former", true, false), user("alice", false, true)));

		// The test expects only the two live overviews to count, 500 + 300 = 800 of the 1000 KB
		// limit, which is 80 percent, so a threshold of 80 sends no mail.
		assertEquals(0, run(80));
		assertTrue(output, output.contains("percent=80"));
		assertTrue(MailStub.received.isEmpty());

		// At 79 the same 80 percent goes over the threshold, and of the three users only the
		// active admin is mailed, with the percentage as fileName.
		assertEquals(0, run(79));
		assertEquals(1, MailStub.received.size());
		Map<String, Object> sent = MailStub.received.get(0);
		assertEquals("overall-backup-limit-reached", sent.get("action"));
		assertEquals("80", sent.get("fileName"));
		List<Map<String, Object>> recipents = (List<Map<String, Object>>) sent.get("recipents");
		assertEquals(1, recipents.size());
		assertEquals("admin", recipents.get(0).get("userName"));
		assertEquals("admin@example.com", recipents.get(0).get("email"));
	}

	@Test
	public void missingStorageLimitExitsWithOne() throws Exception {
		client.getDatabase("parablu").getCollection("CLOUD_PROPERTIES").insertOne(new Document("name", "cloud"));
		assertEquals(1, run(80));
		assertTrue(output, output.contains("storageLimitInKb is empty"));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws Exception {
		// With three arguments instead of four, the test expects exit status 144 and the usage
		// line.
		assertEquals(144, run("127.0.0.1", "27017", "80"));
		assertTrue(output, output.contains("mongoIP/ mongoPort/ maxPercentage/ paramailURL/"));
	}
}
