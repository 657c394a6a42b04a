/*
 * Holds the metadata for one frame package: its identity (id, name and password, fixed at
 * construction), its purchase and download flags, its display data and a validity window. isEnable
 * and isImmortal read birthDate and expireDate to decide whether the package is usable at the
 * current time. isNew passes the whole object to the ConstFramePackageInfo singleton and returns
 * its answer.
 */
package com.cyvitix.otakucameralibrary.model;

import com.cyvitix.otakucameralibrary.config.ConstFramePackageInfo;

public class FramePackageInfo {
	private final String packageName;
	private final String packageId;
	private final String password;
	private long filesize;
	private String langage;
	private boolean free;		// 無料パッケージか
	private boolean purchased;	// 購入したか
	private boolean downloaded;	// ダウンロード済みか
	private String description;
	private String thumbPath;
	private long birthDate;		// frame generation date.
	private long expireDate;	// frame end validate date
	private int priority;		// priority

	/**
	 * The defaults assigned first are replaced by birth and exp straight after. filesize starts at
	 * 1000000000, language at "en", and both purchased and downloaded start false.
	 */
	public FramePackageInfo(String id, String name, String pass, long birth, long exp, boolean isFree) {
		birthDate = 0;
		expireDate = Long.MAX_VALUE;
		priority = 0;
		packageId = id;
		packageName = name;
		password = pass;
		birthDate = birth;
		expireDate = exp;
		filesize = 1000000000;
		langage = "en";
		free = isFree;
		purchased = false;
		downloaded = false;
	}
	/**
	 * birthDate stays 0 and expireDate stays Long.MAX_VALUE, so a package built this way is
	 * reported by isImmortal as never expiring.
	 */
	public FramePackageInfo(String id, String name, String pass, boolean isFree) {
		birthDate = 0;
		expireDate = Long.MAX_VALUE;
		priority = 0;
		packageId = id;
		packageName = name;
		password = pass;
		filesize = 1000000000;
		langage = "en";
		free = isFree;
		purchased = false;
		downloaded = false;
	}
	public FramePackageInfo(String id, String name, String pass, long birth, long exp, boolean isFree, String desc) {
		this(id, name, pass, birth, exp, isFree);
		description = desc;
	}
	public FramePackageInfo(String id, String name, String pass, long birth, long exp, boolean isFree, String desc, int prio) {
		this(id, name, pass, birth, exp, isFree, desc);
		priority = prio;
	}

	
	public String getThumbPath() {
		return thumbPath;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public String getLangage() {
		return langage;
	}
	public void setLangage(String langage) {
		this.langage = langage;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	public boolean isPurchased() {
		return purchased;
	}
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
	public boolean isDownloaded() {
		return downloaded;
	}
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getPackageId() {
		return packageId;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getPassword() {
		return password;
	}
	public long getBirthDate() {
		return birthDate;
	}
	public long getExpireDate() {
		return expireDate;
	}
	public void setBirthDate(long birth) {
		birthDate = birth;
	}
	public void setExpireDate(long expire) {
		expireDate = expire;
	}
	/**
	 * expireDate is compared with the current time in whole seconds since the epoch, so it must be
	 * stored in seconds. With expireDate 1000, a time of 999 s is enabled and a time of 1000 s is
	 * not. birthDate is not checked, so a package whose birth time is in the future still counts
	 * as enabled.
	 */
	public boolean isEnable() {
		boolean retEnable = true;
		if(!isImmortal()) {
			long sinceEpoch = System.currentTimeMillis() / 1000;
			if(sinceEpoch < expireDate) {
				retEnable = true;
			} else {
				retEnable = false;
			}
		}
		return retEnable;
	}
	public boolean isImmortal() {
		boolean retImmortal = false;

		// Two states mean no expiry: expireDate 0, or both fields left at their constructor
		// defaults. A nonzero birthDate with expireDate Long.MAX_VALUE is not immortal, but
		// isEnable still returns true because the current time is below that value.
		if( (expireDate == 0)
			|| (birthDate == 0 && expireDate == Long.MAX_VALUE) ) { // デフォルト値の場合
			retImmortal = true;
		} else {
			retImmortal = false;
		}
		return retImmortal;
	}
	
	public boolean isNew() {
		boolean ret = false;
		ConstFramePackageInfo cInfo = ConstFramePackageInfo.getInstance();
		ret = cInfo.isNewPackage(this);
		return ret;
	}
}
