/*
 * Holds the metadata recorded for one backed-up file or folder: its database id, its server,
 * client, cloud-upload and access times, its checksum, sizes, paths, device and storage location,
 * sharing details and status flags. It has no logic of its own, and each accessor reads or writes
 * exactly one field. Callers fill an instance with setters and read it back with getters. Java
 * serialization can carry it whole because it implements Serializable and its id type, the BSON
 * ObjectId, is serializable too.
 */
package com.utility;

import java.io.Serializable;

import org.bson.types.ObjectId;

public class BackUpImage implements Serializable {
	/**
	 * A BSON ObjectId that stays null until a caller sets it; nothing here generates one.
	 */
	private ObjectId id;

	/**
	 * Fixed serialization version: changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -8783897421809089413L;

	private long lastServerModifiedTime;

	private long lastClientModifiedTime;

	private String md5Checksum;

	/**
	 * Starts at 0 and is independent of sizeInBytes; no code here keeps the two in step, so
	 * callers must set each one they rely on.
	 */
	private long size = 0;

	/**
	 * Its accessors are spelled getfSPath and setfSPath with a lower-case f, so code that calls
	 * them by name must use that spelling.
	 */
	private String fSPath;

	/**
	 * The boolean flags all default to false, so a fresh instance is a non-folder that is not
	 * present, not a base backup, not on external storage, not compressed and not busy until set.
	 */
	private boolean folder = false;

	private boolean present = false;

	private boolean baseBackup = false;

	private String status;

	private String userName;

	private boolean externalStorage = false;

	private String fileName;

	private String devicePath;

	private String storagePlace;

	private String deviceUUID;

	private String gatewayName;

	private String containerName;

	private String containerType;

	private long lastCloudUploadedTime;

	private long accessTime;

	private boolean compressed;

	private long sizeInBytes = 0;

	/**
	 * Unlike the other timestamps this one is a String, and it starts as null rather than 0.
	 */
	private String sharedTimeStamp = null;

	private String sharedBy;

	private String odItemId;

	private boolean busy;

	private String odParentItemId;

	public String getOdParentItemId() {
		return odParentItemId;
	}

	public void setOdParentItemId(String odParentItemId) {
		this.odParentItemId = odParentItemId;
	}

	public String getOdItemId() {
		return odItemId;
	}

	public void setOdItemId(String odItemId) {
		this.odItemId = odItemId;
	}

	public String getSharedTimeStamp() {
		return sharedTimeStamp;
	}

	public void setSharedTimeStamp(String sharedTimeStamp) {
		this.sharedTimeStamp = sharedTimeStamp;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public long getLastCloudUploadedTime() {
		return lastCloudUploadedTime;
	}

	/**
	 * The parameter name differs from the field, but it still writes lastCloudUploadedTime.
	 */
	public void setLastCloudUploadedTime(long lastUploadedTime) {
		this.lastCloudUploadedTime = lastUploadedTime;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getfSPath() {
		return fSPath;
	}

	public void setfSPath(String fSPath) {
		this.fSPath = fSPath;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public boolean isExternalStorage() {
		return externalStorage;
	}

	public void setExternalStorage(boolean externalStorage) {
		this.externalStorage = externalStorage;
	}

	public long getLastServerModifiedTime() {
		return lastServerModifiedTime;
	}

	public void setLastServerModifiedTime(long lastServerModifiedTime) {
		this.lastServerModifiedTime = lastServerModifiedTime;
	}

	public long getLastClientModifiedTime() {
		return lastClientModifiedTime;
	}

	public void setLastClientModifiedTime(long lastClientModifiedTime) {
		this.lastClientModifiedTime = lastClientModifiedTime;
	}

	public String getMd5Checksum() {
		return md5Checksum;
	}

	public void setMd5Checksum(String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isBaseBackup() {
		return baseBackup;
	}

	public void setBaseBackup(boolean baseBackup) {
		this.baseBackup = baseBackup;
	}

	/**
	 * Static, so bean tools that inspect only instance getters do not treat it as a property; it
	 * just returns the fixed version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStoragePlace() {
		return storagePlace;
	}

	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}
