package com.cyvitix.otakucamera.fragment.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvitix.otakucamera.ds.columns.NewSpecialDataColumns;
import com.cyvitix.otakucamera.ds.db.dao.NewSpecialDao;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.fragment.PagerFragment;
import com.cyvitix.otakucamera.util.StringUtil;

import java.util.ArrayList;

/**
 * Pager of special articles. Each page is a PagerFragment built from the cached specialList.
 */
public class NewPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private Uri uri;
    private Cursor c;
    private String tag;
    int count = 0;
    private ArrayList<Article> specialList;

    public NewPagerAdapter(FragmentManager fm, Context context, Uri uri, String tag) {
        super(fm);
        init(context, uri, tag);
    }

    private void init(Context context, Uri uri, String tag) {
        this.context = context;
        this.uri = uri;
        this.tag = tag;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes specialList, which getCount and notifyDataSetChanged load.
        Fragment fragment = new PagerFragment(specialList.get(position));
        return fragment;
    }

    @Override
    public int getCount() {

        // Queries on every call. An empty tag means no filter; otherwise rows are limited to TAG
        // equal to tag. getSpecialList makes the same choice, so the list matches n.
        int n = 0;
        try {

            if(!StringUtil.isEmpty(this.tag)) {
                c = context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION, "TAG=?", new String[]{this.tag}, null);
            } else {
                c = context.getContentResolver().query(uri, NewSpecialDataColumns.PROJECTION, null, null, null);
            }

            n = c.getCount();

            // The list is reloaded when the row count differs from the last one seen. A change
            // that keeps the count is read again by notifyDataSetChanged.
            if (count != n) {
                count = n;
                specialList = getSpecialList();
            }

        } finally {
            c.close();
        }

        return n;
    }

    @Override
    public void notifyDataSetChanged() {
        // A refreshed set is read again even when it keeps the same number of rows. Its count is
        // kept, so the getCount that the pager calls next does not read it a second time.
        specialList = getSpecialList();
        count = specialList.size();
        super.notifyDataSetChanged();
    }

    // ここを明示的に実装しないとリストをnotifyDataSetChangedしても変化が起きない
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private ArrayList<Article> getSpecialList() {
        ArrayList<Article> list;
        NewSpecialDao newSpecialDao = new NewSpecialDao(context);
        if(StringUtil.isEmpty(this.tag)) {
            list = newSpecialDao.find(this.uri);
        } else {
            list = newSpecialDao.findByTag(this.uri, this.tag);
        }

        return list;
    }
}
