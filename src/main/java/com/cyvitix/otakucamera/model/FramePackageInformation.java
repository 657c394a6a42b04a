/*
 * Plain holder whose setters are called by the catalogue loader and the database code. Three
 * derived checks read it: isImmortal, isEnable (expiry against a trusted clock) and isNew (through
 * the FramePackages singleton).
 */
package com.cyvitix.otakucamera.model;

import com.cyvitix.otakucamera.utils.TimestampHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One frame package: a row of package.db, or an entry of the server's catalogue. Birth and expiry
 * dates are in seconds since the epoch; expiry 0, or the untouched defaults, mean no expiry.
 */
public class FramePackageInformation {
    private String packageId;
    private String packageName;
    private String password;
    private long filesize;
    private String langage;
    private boolean free;
    private boolean purchased;
    private boolean downloaded;
    private boolean selectable;
    private String description;
    private String thumbPath;
    private String price;
    private long birthDate = 0;
    /**
     * With birthDate still 0, this default counts as "never set" and so as no expiry.
     */
    private long expireDate = Long.MAX_VALUE;

    public String getPackageId() { return packageId; }
    public void setPackageId(String packageId) { this.packageId = packageId; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public long getFilesize() { return filesize; }
    public void setFilesize(long filesize) { this.filesize = filesize; }
    public String getLangage() { return langage; }
    public void setLangage(String langage) { this.langage = langage; }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isPurchased() { return purchased; }
    public void setPurchased(boolean purchased) { this.purchased = purchased; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public boolean isSelectable() { return selectable; }
    public void setSelectable(boolean selectable) { this.selectable = selectable; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public long getBirthDate() { return birthDate; }
    public void setBirthDate(long birthDate) { this.birthDate = birthDate; }
    /** Expiry in seconds, as stored in package.db. */
    public long getExpireDateTime() { return expireDate; }
    public void setExpireDate(long expireDate) { this.expireDate = expireDate; }

    public boolean isImmortal() {
        // Examples: expire 0 is immortal; birth 0 with expire Long.MAX_VALUE is immortal; birth
        // 1500000000 with expire Long.MAX_VALUE is not immortal, but isEnable still holds because
        // no clock reaches that value.
        return expireDate == 0 || (birthDate == 0 && expireDate == Long.MAX_VALUE);
    }

    /** Enabled while the trusted time (TimestampHelper, else the device clock) is before the expiry. */
    public boolean isEnable() {
        if (isImmortal()) {
            return true;
        }
        TimestampHelper helper = TimestampHelper.getInstance();
        // TimestampHelper.getInstance may give null, and then the device clock is used.
        long now = (helper != null) ? helper.now() : System.currentTimeMillis();
        // Milliseconds become seconds to match expireDate; the check is strict, so at now
        // 1500000000500 ms and expire 1500000000 the package is already disabled.
        return now / 1000 < expireDate;
    }

    public boolean isNew() {
        // Needs FramePackages.createInstance to have run, since getInstance is null before that.
        return FramePackages.getInstance().isNewPackage(this);
    }

    /** The expiry date in the given pattern, or "" for a package that never expires. */
    public String getExpireAtFormatted(String datePattern) {
        if (isImmortal()) {
            return "";
        }
        // Seconds become milliseconds; the text uses the device's default time zone and locale,
        // e.g. expire 86400 with "yyyy/MM/dd" gives 1970/01/02 in UTC.
        return new SimpleDateFormat(datePattern).format(new Date(expireDate * 1000));
    }

    @Override
    public String toString() {
        // Leaves out password, price, description and the dates other than expiry.
        return packageId + " (" + packageName + ") size:" + filesize + " lang:" + langage + " expire:" + expireDate
                + " free:" + free + " purchased:" + purchased + " downloaded:" + downloaded + " selectable:" + selectable;
    }
}
