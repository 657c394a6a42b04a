/*
 * The catalogue arrives as one JSON array. Each entry becomes a FramePackageInformation, and the
 * purchase and download flags are copied from package.db. Progress is reported for each entry. The
 * full list replaces the FramePackages singleton only after every entry parsed. A failed read or
 * any bad entry makes the whole result null and leaves the singleton as it was.
 */
package com.cyvitix.otakucamera.loader;

import android.content.Context;

import com.cyvitix.otakucamera.RemoteFileReader;
import com.cyvitix.otakucamera.api.APIUtil;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.model.FramePackages;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.ProgressHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the frame-package server's catalogue, marks what is already in package.db, and fills
 * FramePackages with it. The result is null when the list cannot be read.
 */
public class AsyncGetFramePackagesLoader extends BaseAsyncTaskLoader<List<FramePackageInformation>> {
    private final ProgressHandler mProgressHandler;

    public AsyncGetFramePackagesLoader(Context context, ProgressHandler handler) {
        super(context);
        mProgressHandler = handler;
    }

    @Override
    public List<FramePackageInformation> loadInBackground() {
        // A failed read gives null here, and that null is passed straight back as the loader's
        // result.
        String data = RemoteFileReader.read(new DefaultHttpClient(), new HttpGet(APIUtil.getPackageListUrl()));
        if (data == null) {
            return null;
        }
        List<FramePackageInformation> packages = new ArrayList<FramePackageInformation>();
        try {
            JSONArray list = new JSONArray(data);
            // The maximum is the entry count, and publish below sends 1..count, so progress ends
            // at exactly the maximum.
            ProgressHandler.setMax(mProgressHandler, list.length());
            for (int i = 0; i < list.length(); i++) {
                // Every key below is required: a missing or wrongly typed key throws JSONException
                // and drops the whole list, not just that entry.
                JSONObject p = list.getJSONObject(i);
                FramePackageInformation info = new FramePackageInformation();
                info.setPackageId(p.getString("id"));
                info.setPackageName(p.getString("name"));
                info.setPassword(p.getString("password"));
                info.setFilesize(p.getLong("filesize"));
                // "expire" and "birth" are seconds since the epoch, the unit that isEnable and
                // isNewPackage compare against.
                info.setExpireDate(p.getLong("expire"));
                info.setLangage(p.getString("lang"));
                info.setFree(p.getBoolean("free"));
                info.setPrice(p.getString("price"));
                info.setDescription(p.getString("description"));
                info.setBirthDate(p.getLong("birth"));
                info.setSelectable(p.getBoolean("selectable"));
                // The thumbnail URL is built from the package id rather than read from the entry.
                info.setThumbPath(APIUtil.getThumbUrl(info.getPackageId()));
                // Purchased and downloaded come only from the local database, so the server cannot
                // change them; a package not stored keeps both false.
                FramePackageInformation stored = FramePackageInfoDAO.getDataSource().findPackageInfo(info.getPackageId());
                if (stored != null) {
                    info.setPurchased(stored.isPurchased());
                    info.setDownloaded(stored.isDownloaded());
                }
                packages.add(info);
                ProgressHandler.publish(mProgressHandler, i + 1);
            }
        } catch (JSONException e) {
            Logger.err(e);
            return null;
        }
        // FramePackages.createInstance must have run before, since getInstance returns null until
        // then.
        FramePackages.getInstance().setPackages(getContext(), packages);
        return packages;
    }
}
