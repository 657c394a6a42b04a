package com.cyvitix.otakucameralibrary.installer;

import android.content.Context;

import com.cyvitix.otakucameralibrary.R;
import com.cyvitix.otakucameralibrary.api.PackageExtracter;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucameralibrary.database.FramePackageInfoDAO;
import com.cyvitix.otakucameralibrary.model.FramePackageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the packages bundled as raw resources, copying each zip to the cache directory and
 * extracting it.
 */
public class DefaultPackageInstaller {

	private final Context mContext;
	FramePackageInfoDAO mFramePackageInfoDataSource;
	FrameInfoDAO mFrameInfoDataSource;
	
	/**
     * Constructor that assigns the passed objects to local mVariables
     *
     * @param context           The context used for resource and file access
     */
	public DefaultPackageInstaller(Context context){
		mContext = context;
		mFramePackageInfoDataSource = FramePackageInfoDAO.getDataSource();
		mFrameInfoDataSource = FrameInfoDAO.getDataSource();
	}
	
	/**
     * Check the package expire date
     * @param packagetName     package name to determine whether to remove
     * @param expireDate       expire date in seconds, 0 for no expiry
	 */
	private void checkPackage(String packagetName, long expireDate){
		// Expiry is in epoch seconds; 0 means the package never expires.
		long localTimeSec = System.currentTimeMillis()/1000;
		if(expireDate != 0){
			if(expireDate < localTimeSec){
				/*Remove package*/
				this.removePackage(packagetName);
			}
		}
	}
	
	/**
     * Copy zip file to cache directory
     * @param assetId resource Id
     * @return file path in cache directory
     */
	private String copyZipFile(int assetId){
		// Every call writes the same tmp.zip, so each zip must be extracted before the next
		// package is copied.
		String absFilepath = mContext.getCacheDir().getAbsolutePath() + "/tmp.zip";
		InputStream is = null;

		//-------------------------------------------
		//Open raw resource
		//-------------------------------------------
		is = mContext.getResources().openRawResource(assetId);
		
		File file = new File(absFilepath);
		OutputStream os;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//failed to open file or IO error occurred
			return null;
		}
		
		BufferedInputStream in = new BufferedInputStream(is, 4096);
		BufferedOutputStream out = new BufferedOutputStream(os, 4096);
		try{
			byte[] buf = new byte[4096];
			for (int size; (size = in.read(buf)) != -1; ) {
				out.write(buf, 0, size);
			}
			out.flush();
			out.close();
		    in.close();
		    if(out != null){
		    	out.close();
		    }
		    if(in != null){
		    	in.close();
		    }
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
		return absFilepath;
	}
	
	/**
     * Install default packages when not installed
	 */
	public void install(){
		
		// Packages are installed in order, and an extraction failure is thrown, so a failure in
		// the first stops the second.
		installPackage("default01.ja",	"Japanese Frame 1", 2000000, 0, R.raw.defaultja01);
		installPackage("default02.ja",	"Japanese Frame 2", 2000000, 0, R.raw.defaultja02);
		
	}
	
	private void installPackage(String packageName, 
			String packageDisplayName, 
			long filesize, 
			long expireDate, 
			int assetId)
	{
		long localTimeSec = System.currentTimeMillis()/1000;
		if(expireDate != 0){
			// Expired packages are removed and not reinstalled.
			if(expireDate < localTimeSec){
				/*Remove package*/
				this.removePackage(packageName);
				return;
			}
		}
		
		//Check whether package exists and downloaded
		FramePackageInfo qinfo = mFramePackageInfoDataSource.findPackageInfo(packageName);
		// A package that is already downloaded is skipped, so calling install on every launch
		// repeats no work.
		if(qinfo != null && qinfo.isDownloaded()){
			return;
		}
		
		/*Copy zip file from raw resources to cache directory*/
		String zipPath = copyZipFile(assetId);
		if (zipPath == null) {
			throw new RuntimeException("cannot copy the zip of " + packageName);
		}
		
		FramePackageInfo info = new FramePackageInfo(
				packageName, 
				packageDisplayName,
				"",
				0,
				Long.MAX_VALUE,
				true
				);
		info.setFilesize(filesize);
		info.setExpireDate(expireDate);
		info.setPurchased(true); //no purchase required to use
		info.setDownloaded(false);
		
		/*Insert to package table and generate file meta from zip file*/
		mFramePackageInfoDataSource.insertPackageInfo(info);
		
		PackageExtracter extracter = new PackageExtracter();
		
		try {
			extracter.extractDefaultFramePackage(mContext, info.getPackageId(), zipPath);
		} catch (Exception e) {
			// Rethrown unchecked, so extraction errors reach the caller of install.
			throw new RuntimeException(e);
		}
		
	}
	
	private void removePackage(String packagetName){
		/*remove files and database enntiries*/
		try {
			// Frames are removed before the package row. Any failure is only logged, so a partial
			// removal is possible.
			mFrameInfoDataSource.removeFramesByPackageName(packagetName);
			mFramePackageInfoDataSource.removePackageInfo(packagetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Copy package thumbnail to internal storage
     * @param packageName package icon name for internal storage
     * @param assetId resource Id
     * @return file path from internal storage
     */
	private String writePackageThumbnail(String packageName, int assetId){
		// Returns this file name, relative to the app's private file storage, or null if any step
		// fails.
		String outputFilePath = packageName + "_thumb";
		InputStream is = null;
		OutputStream os = null;
		//-------------------------------------------
		//Open raw resource
		//-------------------------------------------
		try {
			is = mContext.getResources().openRawResource(assetId);
			os = mContext.openFileOutput(
					outputFilePath, 
					Context.MODE_PRIVATE);
			
			//-------------------------------------------
			//Copy data from raw resource to app internal storage
			//-------------------------------------------
			BufferedInputStream in = new BufferedInputStream(is, 4096);
			BufferedOutputStream out = new BufferedOutputStream(os, 4096);
			
			byte[] buf = new byte[4096];
			for (int size; (size = in.read(buf)) != -1; ) {
				out.write(buf, 0, size);
			}
			out.flush();
			
			out.close();
		    in.close();
		} catch (IOException e) {
			//failed to open file or IO error occurred
			e.printStackTrace();
			outputFilePath = null;
		}finally{
			try {
				if(os != null){
					os.close();
				}
				
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				outputFilePath = null;
			}
		}
		return outputFilePath;
	}
	
}
