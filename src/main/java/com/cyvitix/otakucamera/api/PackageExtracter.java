/*
 * Installs a frame package from a local zip. It checks the package record and its purchased flag
 * and, for normal packages, downloads meta JSON to update the file size and language. It then
 * checks free disk space, inserts every PNG in the zip as a frame row, marks the package
 * downloaded and finally deletes the zip. extractAsync runs the same steps on an AsyncTask and
 * reports success or failure through a callback. extractDefaultFramePackage skips the meta
 * download and keeps the zip.
 */
package com.cyvitix.otakucamera.api;

import android.os.AsyncTask;

import asia.abeja.utils.DiskUtil;

import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.installer.OutOfDiskSpaceException;
import com.cyvitix.otakucamera.installer.PackageInfoNotFoundException;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageExtracter {
	public class PackageIsNotPurchasedException extends Exception {
		private static final long serialVersionUID = 3806906372394407088L;
		
	}
	public class ThumbnailDownloadErrorException extends Exception {
		private static final long serialVersionUID = 6138769648188801917L;
		
	}
	

	/**
	 * Requires more than 2.5 times the package size to be free on internal storage. A
	 * 10,000,000-byte package needs over 25,000,000 usable bytes.
	 */
	public static boolean checkDiskStorage(long filesizeByte) {
		long usableMemSize = DiskUtil.getInternalUseableMem();
		long necessaryMemSize = (long) (filesizeByte * 2.5f);
		Logger.debug("usable mem:" + usableMemSize + " , necessaryMemSize: "
				+ necessaryMemSize);
		return usableMemSize > necessaryMemSize;
	}
	
	private class FramePackageMetaInfo {
        final String sha256sum;
        final long filesize;
        final long timestamp;
        final String lang;

        public FramePackageMetaInfo(String sha256sum, long filesize, long timestamp, String lang) {
                this.sha256sum = sha256sum;
                this.filesize = filesize;
                this.timestamp = timestamp;
                this.lang = lang;
        }
        @Override
        public String toString() {
        	return "sum:" + this.sha256sum + " size:" + this.filesize + " time:" + this.timestamp + " ln:" + this.lang;
        }
	}
	
	/**
	 * Fetches and parses the package's meta JSON. Any network, read or JSON error returns null, as
	 * do a status other than 200 and a missing key, since downloadedInfo then stays null.
	 */
	private FramePackageMetaInfo downloadMetaInfo(String packageId) {
		Logger.start();
		FramePackageMetaInfo downloadedInfo = null;
		String url = APIUtil.getMetaInfoUrl(packageId);
		
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse responce = null;
        try {
        responce = httpClient.execute(httpGet);
        } catch (ClientProtocolException e) {
        		Logger.warm(e);
                return null;
        } catch (IOException e) {
        		Logger.warm(e);
                return null;
        }
        if ( responce.getStatusLine().getStatusCode() == 200 ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(); 
                try {
					responce.getEntity().writeTo(out);
				} catch (IOException e) {
					Logger.warm(e);
					return null;
				}
                String responseStr = out.toString();
                JSONObject jsonResponce = null;
                try {
                        jsonResponce = new JSONObject(responseStr);
                } catch (JSONException e) {
                        Logger.err(e);
                        return null;
                }
                Logger.debug("responce:" + jsonResponce.toString());
                try {
                        downloadedInfo =
                                        new FramePackageMetaInfo(jsonResponce.getString("sha256sum"),
                                                jsonResponce.getLong("filesize"),
                                                jsonResponce.getLong("timestamp"),
                                                jsonResponce.getString("lang"));
                } catch (JSONException e) {
                		Logger.warm(e);
                }                               
        }               
        return downloadedInfo;

	}
	
	/**
	 * Order matters here: the size from the meta info feeds the disk check, and the record is
	 * marked downloaded only after every frame is inserted. If any step throws, the zip is left on
	 * disk.
	 */
	public void extract(String packageId, String zipFilePath) throws
		OutOfDiskSpaceException, ZipException, FrameInfoDAO.FrameInsertionErrorException, PackageInfoNotFoundException, ThumbnailDownloadErrorException, PackageIsNotPurchasedException {
		
		FramePackageInfoDAO dataSource = FramePackageInfoDAO.getDataSource();
		FramePackageInformation pkgInfo = dataSource.findPackageInfo(packageId);
                if (null == pkgInfo) throw new PackageInfoNotFoundException();
                if (!pkgInfo.isPurchased()) throw new PackageIsNotPurchasedException();
                FramePackageMetaInfo downloadedInfo = this.downloadMetaInfo(pkgInfo.getPackageId());
                // Without meta info the install stops with PackageInfoNotFoundException, as if the
                // record were missing.
                if (null == downloadedInfo) throw new PackageInfoNotFoundException();
       	        pkgInfo.setFilesize(downloadedInfo.filesize);
                pkgInfo.setLangage(downloadedInfo.lang);
                boolean isStorageLeft = checkDiskStorage(pkgInfo.getFilesize());
                Logger.debug("checkDiskStorage:" + isStorageLeft + " filesize:" + pkgInfo.getFilesize());
                if (!isStorageLeft) throw new OutOfDiskSpaceException();
                
		Logger.debug("path:" + zipFilePath);
		File zipFile = new File(zipFilePath);	

		this.extractPackage(packageId, zipFilePath, pkgInfo.getPassword());	 	         	                             
        pkgInfo.setDownloaded(true);
        Logger.debug("updatePackageInfo:" + pkgInfo.toString());
		dataSource.updatePackageInfo(pkgInfo);
		
		// delete package file
		boolean result = zipFile.delete();
		if (!result) {
			Logger.warm("zip cannot delete");
		} else {
			Logger.debug("zip file deleted!");
		}
	}


    public static interface PackageExtractCallback {
        void onSuccess();
        void onFailue();
    }
	
	/**
	 * Runs extract on a background thread. Any of its six declared exceptions is logged and
	 * becomes onFailue; a normal return calls onSuccess, both from onPostExecute.
	 */
	public void extractAsync(final String packageId, final String zipFilePath, final PackageExtractCallback callback) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void,  Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean ret = true;
				try {
					PackageExtracter.this.extract(packageId, zipFilePath);
				} catch (OutOfDiskSpaceException e) {
					Logger.warm(e);
					ret = false;
				} catch (ZipException e) {
					Logger.warm(e);
					ret = false;
				} catch (FrameInfoDAO.FrameInsertionErrorException e) {
					Logger.warm(e);
					ret = false;
				} catch (PackageInfoNotFoundException e) {
					Logger.warm(e);
					ret = false;
				} catch (ThumbnailDownloadErrorException e) {
					Logger.warm(e);
					ret = false;
				} catch (PackageIsNotPurchasedException e) {
					Logger.warm(e);
					ret = false;
		        }
				return ret;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
                    callback.onSuccess();
                } else {
                    callback.onFailue();
                }
			}

		};
		task.execute((Void) null);
	}

    /**
     * Same as extract, but it checks the disk using the file size already stored in the record
     * instead of downloading meta info, and it does not delete the zip.
     */
    public void extractDefaultFramePackage(String packageId, String zipFilePath) throws FrameInfoDAO.FrameInsertionErrorException, PackageInfoNotFoundException, OutOfDiskSpaceException, ZipException, PackageIsNotPurchasedException {
        FramePackageInfoDAO dataSource = FramePackageInfoDAO.getDataSource();
        FramePackageInformation pkgInfo = dataSource.findPackageInfo(packageId);
        if (null == pkgInfo) throw new PackageInfoNotFoundException();
        if (!pkgInfo.isPurchased()) throw new PackageIsNotPurchasedException();
        boolean isStorageLeft = checkDiskStorage(pkgInfo.getFilesize());
        if (!isStorageLeft) throw new OutOfDiskSpaceException();
        this.extractPackage(packageId, zipFilePath, pkgInfo.getPassword());
        pkgInfo.setDownloaded(true);
        Logger.debug("updatePackageInfo:" + pkgInfo.toString());
        dataSource.updatePackageInfo(pkgInfo);
    }
	
	
	/**
	 * Inserts one frame row for each PNG entry in the zip, using the stored password when the
	 * archive is encrypted. Directories, non-PNG names and names starting with a dot are only
	 * logged. A frame with a bad extension is skipped, but an insertion error stops the whole
	 * extraction.
	 */
	private void extractPackage(String packageId, String zipFilePath, String password) throws ZipException, FrameInfoDAO.FrameInsertionErrorException {
		ZipFile unzipper = new ZipFile(zipFilePath); 					
		if (unzipper.isEncrypted()) {
			unzipper.setPassword(password);
		}
		List<FileHeader> fileHeaderList = unzipper.getFileHeaders();
		for (int i=0; i<fileHeaderList.size(); i++) {
  		   FileHeader fileHeader = fileHeaderList.get(i);
  		   if (fileHeader != null) {
  			   if (fileHeader.isDirectory()) {
  				 Logger.warm("is dir");
  			   } else {
  				   // Only the last path segment is kept, so "set/sub/a_ja.png" is stored as
  				   // "a_ja.png".
  				   String[] tmp = fileHeader.getFileName().split("/");
  				   String filename = tmp[tmp.length-1];
  				   Logger.debug("filename:" + filename);
  				   if (filename.endsWith(".png") && !filename.startsWith(".") ) {
	  					ZipInputStream is = unzipper.getInputStream(fileHeader);
	  					try {
	                            this.insertFrameInfo(packageId, filename, is);
	                        } catch (FrameInfoDAO.InvalidExtensionException e) {
	                        	Logger.warm(e);
	                        } catch (FrameInfoDAO.FrameInsertionErrorException e) {
	                        	Logger.err(e);
	                        	throw e;
	                        }                        
	  					finally {
	  					   // Each entry's stream is closed in finally, whether or not the insert
	  					   // succeeded; a close error is only logged.
	  					   if (is != null) {
	  						   try {
								is.close();
							} catch (IOException e) {
								Logger.warm(e);
							}
	  					   }
	  					}
	  				Logger.debug("Done extracting: " + fileHeader.getFileName());
  				} else {
  					Logger.warm("not png file:" + filename);
  				}
  			   }
  		   } else {
  			   Logger.warm("FileHeader does not exist");
  		   }
  		}
	}
	
	/**
	 * Works out the frame's attributes from its file name: any "@" marks a color frame, and the
	 * second "_"-separated part is taken as the language. For "a_ja@.png", isColor is true and the
	 * language is "ja@.png".
	 */
	private void insertFrameInfo(String packageId, String filename, InputStream is) throws FrameInfoDAO.InvalidExtensionException, FrameInfoDAO.FrameInsertionErrorException {
		
	    boolean isColor = false;
		if (filename.contains("@")) {
			isColor = true;						
		}
		
		String[] parsed = filename.split("_");

		String frameName = filename;
		String langage = parsed[1];
		FrameInfoDAO dao = FrameInfoDAO.getDataSource();
		dao.insertFrame(packageId, frameName, langage, isColor, is);
	}
}
