/*
 * Command-line check that sums the storage used by live device backups, compares it with the cloud
 * storage limit, and mails active administrators when the used percentage exceeds a threshold.
 * main reads four arguments into static fields. It reads the limit from one database, and the
 * usage and admin list from a second database on the same host. It then sends a JSON PUT to a mail
 * service. Handled outcomes end through System.exit: 0 after a normal run, 1 on a missing limit or
 * a caught failure, and 400 on a wrong argument count.
 */
package com.utility;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.bson.Document;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class CheckBackupSize {

	static String mongoIP = "";
	static String mongoPort = "";
	static long maxPercentage = 0;
	static String paramailURL = "";

	public static void main(String[] args) throws ConfigurationException {

		// Exactly four arguments are required; on POSIX systems only the low eight bits of the
		// exit status reach the caller, so 400 is seen as 144.
		if (args.length != 4) {
			System.out.println(" mongoIP/ mongoPort/ maxPercentage/ paramailURL/");
			System.exit(400);
		}
		
		mongoIP = args[0];
		mongoPort = args[1];
		// Parsed before the try block, so a non-numeric third argument ends the run with an
		// uncaught NumberFormatException rather than the handled exit.
		maxPercentage = Long.parseLong(args[2]);
		paramailURL = args[3];
		
		// Ensures the base ends in a slash so the mail path appended later joins cleanly; a base
		// that already ends in one is left alone.
		if (!paramailURL.endsWith("/")) {
			paramailURL = paramailURL + "/";
		}

		MongoDatabase db = null;
		long percent = 0;
		try {
			// The limit comes from the parablu database, while usage and users come from
			// parablu001.
			MongoClientURI parabluURI = new MongoClientURI("mongodb://<username>:<password>@" + mongoIP + ":" + mongoPort + "/parablu");
			MongoClient parabluClient = new MongoClient(parabluURI);
			MongoDatabase parabluDB = parabluClient.getDatabase(parabluURI.getDatabase());

			MongoClientURI uri = new MongoClientURI("mongodb://<username>:<password>@" + mongoIP + ":" + mongoPort + "/parablu001");
			MongoClient client = new MongoClient(uri);
			db = client.getDatabase(uri.getDatabase());

			MongoCollection collection = parabluDB.getCollection("CLOUD_PROPERTIES");
			Document cloudProperties = (Document) collection.find().first();
			if (cloudProperties == null || cloudProperties.get("storageLimitInKb") == null) {
				System.out.println("In cloud property storageLimitInKb is empty...");
				System.exit(1);
			}
			
			// getLong needs a stored 64-bit integer; the non-positive check below also keeps the
			// later division from dividing by zero.
			long storageLimitInKb = cloudProperties.getLong("storageLimitInKb");
			if (storageLimitInKb <= 0) {
				System.out.println("In cloud property storageLimitInKb is empty...");
				System.exit(1);
			}
			System.out.println("storageLimitInKb in cloud properties..." + storageLimitInKb);
			
			MongoCollection deviceBkpOverview = db.getCollection("DEVICE_BACKUP_OVERVIEW");
			
			BasicDBObject andQuery = new BasicDBObject();
	        List<BasicDBObject> whereQuery = new ArrayList<BasicDBObject>();
	        whereQuery.add(new BasicDBObject("isDeviceDeleted", false));
	        whereQuery.add(new BasicDBObject("isUserDeleted", false));
	        andQuery.put("$and", whereQuery);
	        
	        FindIterable<Document> overviews = deviceBkpOverview.find(andQuery);
	        long storageUtilized = 0;
	        for (Document overview : overviews) {
	        	if (overview != null) {
	        		// Each matching document must hold storageUtilized as a 64-bit integer; a
	        		// missing field unboxes null and throws.
	        		long size = overview.getLong("storageUtilized");
	        		storageUtilized = storageUtilized + size; // in kb
	        	}
	        }
	        System.out.println("storageUtilized in backupOverview tables..." + storageUtilized);
			
	        // Integer arithmetic truncates: 750000 kb used of a 1000000 kb limit gives 75, and
	        // 999999 of 1000000 gives 99.
	        percent = (storageUtilized * 100/storageLimitInKb);
	        System.out.println("percent="+percent);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			System.exit(1);
		} 
		
		// Strictly greater: with maxPercentage 80, a percent of 80 sends nothing and 81 sends the
		// mail.
		if (percent > maxPercentage) {
			try {
				// Clamped only for the value reported in the mail; the threshold test above used
				// the unclamped figure.
				if (percent > 100) {
					percent = 100;
				}
				
				MongoCollection usersDB = db.getCollection("USER");
				
				BasicDBObject andQuery = new BasicDBObject();
		        List<BasicDBObject> whereQuery = new ArrayList<BasicDBObject>();
		        // Recipients must be both admins and active; if none match, the request is still
		        // sent with an empty list.
		        whereQuery.add(new BasicDBObject("admin", true));
		        whereQuery.add(new BasicDBObject("active", true));
		        andQuery.put("$and", whereQuery);
		        
		        FindIterable<Document> users = usersDB.find(andQuery);
		        List<EmailRecipent> recipents = new ArrayList<EmailRecipent>();
		        for (Document user : users) {
		        	EmailRecipent emailRecipent = new EmailRecipent();
		        	emailRecipent.setUserName(user.getString("userName"));
		        	emailRecipent.setEmail(user.getString("emailId"));
		        	recipents.add(emailRecipent);
		        }
				
				HttpComponentsClientHttpRequestFactory requestFactory = HttpClientUtil.getHttpRequestFactory();
				RestTemplate restTemplate = new RestTemplate(requestFactory);
				List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
				messageConverters.add(new MappingJackson2HttpMessageConverter());
				restTemplate.setMessageConverters(messageConverters);

				HttpHeaders headers = new HttpHeaders();
				headers.setContentType(MediaType.APPLICATION_JSON);
				EmailProps emailProps = new EmailProps();
				emailProps.setRecipents(recipents);
				HttpEntity<EmailProps> entity = new HttpEntity<EmailProps>(emailProps, headers);
				emailProps.setAction("overall-backup-limit-reached");
				// The percentage travels in the fileName field as a string, so 87 is sent as "87".
				emailProps.setFileName(percent + "");
				emailProps.setToUser(true);

				String url = paramailURL + "paramail/send/mail/";
				// Only a RestClientException from this call is caught and turned into exit status
				// 1.
				restTemplate.put(url, entity);
			} catch (RestClientException e2) {
				e2.printStackTrace();
				System.exit(1);
			}
		}
		System.exit(0);
	}
}
