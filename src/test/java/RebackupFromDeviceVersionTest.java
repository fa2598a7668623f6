/*
 * Runs RebackupFromDeviceVersion.main in-process against an in-memory MongoDB server, passing it
 * the path of a temporary properties file with that server's address. Tests fill DEVICE and
 * BACKUP_FILES in parablu001. They then read RE_BACKUP for the ids of queued files and
 * DEVICE_RE_BACKUP_TEMP for the devices that were finished.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.utility.RebackupFromDeviceVersion;

import de.bwaldvogel.mongo.MongoServer;

public class RebackupFromDeviceVersionTest {

	private MongoServer mongo;
	private MongoClient client;
	private MongoDatabase db;
	private MongoCollection<Document> files;
	private String[] args;

	@Before
	public void startMongo() throws Exception {
		mongo = MongoStub.start(0);
		client = new MongoClient("127.0.0.1", mongo.getLocalAddress().getPort());
		db = client.getDatabase("parablu001");
		files = db.getCollection("BACKUP_FILES");
		File properties = File.createTempFile("mongo", ".properties");
		properties.deleteOnExit();
		FileWriter writer = new FileWriter(properties);
		// The keys mongoIP and mongoPort carry the address of the in-memory server bound above.
		writer.write("mongoIP=127.0.0.1\nmongoPort=" + mongo.getLocalAddress().getPort() + "\n");
		writer.close();
		args = new String[] { properties.getPath() };
	}

	@After
	public void stopMongo() {
		client.close();
		mongo.shutdownNow();
	}

	private void device(String deviceUUID, String clientVersion, boolean deleted, boolean blocked) {
		db.getCollection("DEVICE").insertOne(new Document("deviceUUID", deviceUUID).append("clientVersion", clientVersion)
				.append("deleted", deleted).append("blocked", blocked).append("destCollection", "BACKUP_FILES"));
	}

	/**
	 * insertOne adds a generated ObjectId under _id when the document has none, so the id can be
	 * read back and matched against RE_BACKUP.
	 */
	private ObjectId file(String deviceUUID, boolean folder, boolean present, String devicePath, String fileName) {
		Document file = new Document("deviceUUID", deviceUUID).append("folder", folder).append("present", present)
				.append("devicePath", devicePath).append("fileName", fileName).append("userName", "alice");
		files.insertOne(file);
		return file.getObjectId("_id");
	}

	/**
	 * Values go into a set, so order and duplicates do not affect the comparisons.
	 */
	private Set<Object> ids(String collection, String field) {
		Set<Object> ids = new HashSet<Object>();
		for (Document document : db.getCollection(collection).find()) {
			ids.add(document.get(field));
		}
		return ids;
	}

	@Test
	public void queuesPstFilesOfNewerLiveDevicesOnce() throws Exception {
		device("newer", "2.5.2.14", false, false);
		device("same", "2.5.2.13", false, false);
		device("deleted", "2.6", true, false);
		device("blocked", "2.6", false, true);
		file("newer", true, true, "", "Mail");
		file("newer", true, true, "Mail", "Old");
		// Of newer's six entries only the two present .pst files are expected, one in the nested
		// Mail/Old folder and one with an upper-case extension; folders, notes.txt and the absent
		// gone.pst are not.
		ObjectId mail = file("newer", false, true, "Mail", "mail.pst");
		ObjectId old = file("newer", false, true, "Mail/Old", "archive.PST");
		file("newer", false, true, "Mail", "notes.txt");
		file("newer", false, false, "Mail", "gone.pst");
		for (String deviceUUID : Arrays.asList("same", "deleted", "blocked")) {
			file(deviceUUID, true, true, "", "Mail");
			file(deviceUUID, false, true, "Mail", "mail.pst");
		}

		RebackupFromDeviceVersion.main(args);
		assertEquals(new HashSet<Object>(Arrays.asList(mail, old)), ids("RE_BACKUP", "_id"));
		assertEquals(new HashSet<Object>(Arrays.asList("newer")), ids("DEVICE_RE_BACKUP_TEMP", "deviceUUID"));

		// A device already in DEVICE_RE_BACKUP_TEMP is expected to be skipped on a later run, so
		// later.pst is not queued and neither count grows.
		file("newer", false, true, "Mail", "later.pst");
		RebackupFromDeviceVersion.main(args);
		assertEquals(2, db.getCollection("RE_BACKUP").countDocuments());
		assertEquals(1, db.getCollection("DEVICE_RE_BACKUP_TEMP").countDocuments());
	}

	@Test
	public void queuesEveryFileOfDeviceWithManyFolders() throws Exception {
		device("many", "2.6", false, false);
		Set<Object> expected = new HashSet<Object>();
		// There are 300 folders, each holding one .pst, and every one of the 300 files must reach
		// RE_BACKUP.
		for (int i = 0; i < 300; i++) {
			file("many", true, true, "", "Folder" + i);
			expected.add(file("many", false, true, "Folder" + i, "mail.pst"));
		}

		RebackupFromDeviceVersion.main(args);
		assertEquals(expected, ids("RE_BACKUP", "_id"));
	}

	@Test
	public void leavesDeviceUndoneWhenItsFolderPassFails() throws Exception {
		device("broken", "2.6", false, false);
		file("broken", true, true, "", "Mail");
		// This file's _id is a String, not an ObjectId. The test expects that to make the device's
		// pass fail, so the device is not recorded as done.
		files.insertOne(new Document("_id", "imported").append("deviceUUID", "broken").append("folder", false)
				.append("present", true).append("devicePath", "Mail").append("fileName", "mail.pst"));

		RebackupFromDeviceVersion.main(args);
		assertEquals(0, db.getCollection("DEVICE_RE_BACKUP_TEMP").countDocuments());
	}
}
