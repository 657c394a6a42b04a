/*
 * Displays one pager page for an Article, its first image and its title, both read from the
 * fragment's arguments.
 */
package com.cyvitix.otakucamera.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.ds.entity.Article;
import com.cyvitix.otakucamera.util.StringUtil;
import com.cyvitix.otakucamera.view.WebImageView;

@SuppressLint("ValidFragment")
public class PagerFragment extends Fragment {

    /**
     * The framework re-creates fragments through this constructor, and onCreateView reads only the
     * arguments.
     */
    public PagerFragment() {
        // 処理なし。
    }

    public PagerFragment(Article article) {
        // What the page shows goes in the arguments, which the framework keeps when it re-creates
        // the fragment with the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("asrImages", article.asrImages);
        arguments.putString("titleText", article.titleText);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.special_pager_list_item, null);
        WebImageView webImageView = (WebImageView) root.findViewById(R.id.special_pager_list_item_WebImageView);
        TextView titleTextView = (TextView) root.findViewById(R.id.special_pager_list_item_title_TextView);
        String urlText = getArguments().getString("asrImages");
        if (!StringUtil.isEmpty(urlText)) {
            // The pattern holds when the text contains a comma, e.g. "a,b" shows "a", while ","
            // splits to an empty array and shows nothing.
            if (urlText.matches(".*,.*")) {
                String[] urls = urlText.split(",");
                if (urls.length != 0) {
                    webImageView.setUri(urls[0]);
                    webImageView.show();
                }
            } else {
                // Without a comma, the whole text is used as the single URI.
                webImageView.setUri(urlText);
                webImageView.show();
            }
        }
        // The title is set even when no image is shown.
        titleTextView.setText(getArguments().getString("titleText"));
        return root;
    }
}
