/*
 * Queues files ending in pst for re-backup from each active device whose client version is newer
 * than 2.5.2.13. main reads connection settings from a properties file and collects the device
 * UUIDs already marked done in DEVICE_RE_BACKUP_TEMP. It then filters the non-deleted, non-blocked
 * devices against that set and the version check. For each remaining device, in parallel, it pages
 * through the device's present folder entries, finds the present matching files under each folder,
 * copies selected fields into RE_BACKUP under the same _id, and then writes a done marker for the
 * device.
 */
package com.utility;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;

public class RebackupFromDeviceVersion {
	
/**
 * args[0] must be the path of a properties file that holds mongoIP and mongoPort, and a file that
 * cannot be loaded raises ConfigurationException.
 */
public static void main(String[] args) throws ConfigurationException {
		
		PropertiesConfiguration config = new PropertiesConfiguration(args[0]);
		
		String mongoIP = config.getProperty("mongoIP").toString();	
		String mongoPort = config.getProperty("mongoPort").toString();	
		MongoClientURI uri = new MongoClientURI("mongodb://DB_USER:DB_PASSWORD@"+mongoIP+":"+mongoPort+"/parablu001"); 
		MongoClient client = new MongoClient(uri);
		MongoDatabase db = client.getDatabase(uri.getDatabase());
		
		MongoCollection deviceColl= db.getCollection("DEVICE");
		MongoCollection reBkpCollection= db.getCollection("RE_BACKUP");
		MongoCollection deviceReBkpTmpColl=db.getCollection("DEVICE_RE_BACKUP_TEMP");
		
		BasicDBObject andQuery = new BasicDBObject();
        List<BasicDBObject> whereQuery = new ArrayList<BasicDBObject>();
        whereQuery.add(new BasicDBObject("deleted",false));
        whereQuery.add(new BasicDBObject("blocked",false));
        andQuery.put("$and", whereQuery);
        // Both finds are lazy, so their queries run only when the loops below iterate them.
        FindIterable<Document> devices = deviceColl.find(andQuery);
       
        FindIterable<Document> completedDevices = deviceReBkpTmpColl.find();
    
        System.out.println(deviceColl.count(andQuery));
       
        List<Document> filteredDevice= new ArrayList<Document>();
       
        // A device whose UUID is in this set is skipped, so a rerun resumes where the last one
        // stopped; if reading fails partway, the set keeps what was read and the run goes on.
        Set<String> completedUUIDS = new HashSet<String>();
		try {
			for(Document completedDevice : completedDevices) {
				if(completedDevice != null && !StringUtils.isEmpty(completedDevice.getString("deviceUUID"))) {
					
					completedUUIDS.add(completedDevice.getString("deviceUUID"));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		System.out.println(completedUUIDS.size());
		
		for(Document dev : devices) {
			
			// Devices with an empty or missing clientVersion are dropped without any output.
			if(dev != null && !StringUtils.isEmpty(dev.getString("clientVersion"))) {
				
				if(!completedUUIDS.contains(dev.getString("deviceUUID"))) {
					
				      System.out.println(dev.getString("clientVersion"));
				      if(isInstalledversionLatest("2.5.2.13", dev.getString("clientVersion")))
				    	  filteredDevice.add(dev);
				      else
				    	  System.out.println(".......");
					
				}else {
					System.out.println(dev.getString("clientVersion") +" already done so continue");
				}
			}
			
		}
		
		System.out.println(Thread.currentThread().getName()+" filter device count : "+filteredDevice.size());
		
		// Devices run concurrently on the common fork-join pool; each task builds its own folder
		// list and file maps, and only the database handles are shared.
		filteredDevice.parallelStream().forEach(device -> {
			
			BasicDBObject folderQuery = new BasicDBObject();
			List<BasicDBObject> folderWhereQuery = new ArrayList<BasicDBObject>();
			folderWhereQuery.add(new BasicDBObject("deviceUUID",device.getString("deviceUUID")));
			folderWhereQuery.add(new BasicDBObject("folder",true));
			folderWhereQuery.add(new BasicDBObject("present",true));
			folderQuery.put("$and", folderWhereQuery);
			
			// The backup collection is named by the device's own destCollection field.
			MongoCollection bkpColl= db.getCollection(device.getString("destCollection"));
			List<Document> allFoldersList = new ArrayList<Document>();
			
			// Pages hold 500 documents, and page n skips n*500; every folder is loaded first, and
			// the empty page that ends paging starts the file pass.
			int skip =0;
			while(true) {
				
				FindIterable<Document> folders = bkpColl.find(folderQuery).skip(skip*500).limit(500);

				// first() runs the page query only to test whether it is empty; the for loop then
				// runs the query again to read the rows.
				if(folders.first()!= null) {
					
					for(Document folder : folders) {
						
						allFoldersList.add(folder);
					}
					
				}else {
					
					System.out.println(Thread.currentThread().getName()+" folder is done deviceUUID :"+device.getString("deviceUUID") +" folders size :"+allFoldersList.size() );
					
				   try {
					   
					   allFoldersList.parallelStream().forEach(folder -> {
						   
						   	Map<String,String> filesMap= new HashMap<String,String>();
						   	BasicDBObject filesQuery = new BasicDBObject();
						   	String folderName = "";
						   	// Files store their parent folder's full path in devicePath; for
						   	// example, devicePath "/docs" and fileName "mail" give "/docs/mail",
						   	// while a top-level folder uses its bare name.
						   	if(StringUtils.isEmpty(folder.getString("devicePath"))) {
						   		folderName = folder.getString("fileName");
						   	}else {
						   		folderName =folder.getString("devicePath")+ "/" + folder.getString("fileName");
						   	}
						   	
						   	System.out.println(folderName);
							List<BasicDBObject> filesWhereQuery = new ArrayList<BasicDBObject>();
							filesWhereQuery.add(new BasicDBObject("deviceUUID",device.getString("deviceUUID")));
							filesWhereQuery.add(new BasicDBObject("folder",false));
							filesWhereQuery.add(new BasicDBObject("present",true));
							filesWhereQuery.add(new BasicDBObject("devicePath",  folderName));
							// Matches names ending in pst in any case, such as "archive.PST"; no
							// dot is required before it.
							Pattern pattern = Pattern.compile(Pattern.quote("pst") + "$",Pattern.CASE_INSENSITIVE);
							filesWhereQuery.add(new BasicDBObject("fileName", pattern));
							
							filesQuery.put("$and", filesWhereQuery);
							
							int fileSkip = 0;
							while(true) {
								
								FindIterable<Document> files = bkpColl.find(filesQuery).skip(fileSkip*500).limit(500);
								
								if(files.first()!= null) {
									
									for(Document file : files) {
										
										// Keyed by fileName, so two matches with the same name
										// keep only the _id read last.
										filesMap.put(file.getString("fileName"), file.getObjectId("_id").toString());
									
									}
									fileSkip++;
									
								}else {
									
									System.out.println("........");
									
									//insert Data in table
								
									for (Map.Entry<String, String> entry : filesMap.entrySet()) 
									try {
										
										Document rebkpFile = new Document();
										// Each file is read again by _id, and one that is gone
										// since paging is skipped.
										Document bkpFile = (Document)bkpColl.find(new BasicDBObject("_id",new ObjectId(entry.getValue()))).first();
										if(bkpFile == null)
											continue;
									   	// Reusing the backup document's _id means a repeat insert
									   	// for the same file fails with a duplicate-key error,
									   	// which the catch below prints and passes over.
									   	rebkpFile.put("_id",new ObjectId(entry.getValue()));
									   	rebkpFile.put("userName", bkpFile.getString("userName"));
									   	rebkpFile.put("fileName",  bkpFile.getString("fileName"));
									   	rebkpFile.put("devicePath", bkpFile.getString("devicePath"));
									   	// deviceId is stored as the hex string of the device's
									   	// ObjectId.
									   	rebkpFile.put("deviceId", device.getObjectId("_id").toString());
										reBkpCollection.insertOne(rebkpFile);
										System.out.println("inserted");
									}catch(Exception e){
										
										System.out.println("Exception:"+e.getLocalizedMessage());
									}
									
									break;
								}
							
							}
						   
					   });
				   }catch(Exception e) {
					   e.printStackTrace();
					   // Returning here skips the done marker below, so the next run picks this
					   // device up again.
					   return;
				   }
						
					
					// The done marker is written even when some inserts failed, because those
					// exceptions were caught above; a failed folder pass returns before it.
					try {
						Document deviceReBkpTmp = new Document();
						deviceReBkpTmp.put("deviceUUID",device.getString("deviceUUID"));
						deviceReBkpTmpColl.insertOne(deviceReBkpTmp);
						
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					break;
				}
				
				skip++;
			}
			
		});
		
	}

	/**
	 * Groups images by devicePath and then fileName and keeps, for each pair, the image with the
	 * latest lastServerModifiedTime; three versions of /a/x.pst yield only the newest.
	 */
	private static List<BackUpImage> getFilteredBackupImageList(List<BackUpImage> backUpImages) {
		List<BackUpImage> filteredBackUpImages = new ArrayList<BackUpImage>();
			Map<String, Map<String, List<BackUpImage>>> map = backUpImages.stream()
					.collect(Collectors.groupingBy(BackUpImage::getDevicePath,  Collectors.groupingBy(BackUpImage::getFileName)));

			Iterator<Entry<String, Map<String, List<BackUpImage>>>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Map<String, List<BackUpImage>>> pair = it.next();
				pair.getValue().entrySet().stream().forEach(p -> {
					// groupingBy creates no empty groups, so get() always finds an element; result
					// order follows map iteration and is not defined.
					filteredBackUpImages.add(p.getValue().stream()
							.sorted(Comparator.comparing(BackUpImage::getLastServerModifiedTime).reversed())
							.findFirst().get());
				});

			}

		return filteredBackUpImages;
	}
	
	
	// Returns 0 if equal, 1 if the server version is higher, 2 if the installed version is higher
	public static int VersionCompare(String versionFromServer,String installedVersion) {
		
		int v1Len = StringUtils.countMatches(versionFromServer, ".");
		int v2Len = StringUtils.countMatches(installedVersion, ".");
		int count = 0;
		if (v1Len != v2Len) {
			count = Math.abs(v1Len - v2Len);
			if (v1Len > v2Len) {
				for (int i = 1; i <= count; i++) {
					installedVersion = installedVersion + ".0";
				}
			} else {
				for (int i = 1; i <= count; i++) {
					versionFromServer = versionFromServer + ".0";
				}
			}
		}
		
		// Equal strings after padding return 0 without parsing.
		if (versionFromServer.equals(installedVersion)) {
			return 0;
		}

		String[] v1Str = StringUtils.split(versionFromServer,".");
		String[] v2Str = StringUtils.split(installedVersion,".");
		for (int i = 0; i < v1Str.length; i++) {
			// A part that is not a plain integer, such as "13-beta", makes parseInt throw
			// NumberFormatException.
			int num1 = Integer.parseInt(v1Str[i]);
			int num2 = Integer.parseInt(v2Str[i]);
			if (num1 != num2) {
				if (num1 > num2)
					return 1;
				if (num1 < num2)
					return 2;
			}
		}
		return -1;
		
		
	}
	
	/**
	 * True only for result 2; results 0, 1 and -1 all give false.
	 */
	public static boolean isInstalledversionLatest(String versionFromServer,String installedVersion) {
		 boolean result = false;
		 int compareResult=VersionCompare(versionFromServer,installedVersion);
		 if(compareResult == 1)
			 result=false;
		 else if(compareResult == 2)
			 result= true;
		 
		 return result;
	     
	}
}
