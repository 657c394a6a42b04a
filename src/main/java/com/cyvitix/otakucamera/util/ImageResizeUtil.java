/*
 * Computes display width and height in pixels for named image slots by scaling a fixed reference
 * size to the current screen width and subtracting margins. The screen width is read from the
 * Activity's default display on each call. Each recognized imageType string selects one formula,
 * and an unrecognized or null type returns {0, 0}.
 */
package com.cyvitix.otakucamera.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ImageResizeUtil {

    /**
     * Pixel margin subtracted from most computed sizes; it is not scaled with screen width.
     */
    private static final int IMAGE_MARGIN = 36;

    private ImageResizeUtil() {

    }

    /**
     * 画像displayサイズ(幅, 高）計算します。
     * 
     * 
     * @param activity        Activity
     * @param imageType       画像タイプ
     * @return                リサイズ画像サイズ(幅, 高)
     */
    public static int[] getResizeImageSize(final Activity activity, final String imageType) {

        final int[] imagesize = new int[2];

        // 画面サイズの取得
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // 特集・記事詳細の画像用
        if (("special_image").equals(imageType) ||
                ("article_detail_image").equals(imageType)) {
            float weight;
            // Scale factor against a 640-pixel reference width, e.g. a 1080-pixel screen gives
            // 1.6875, so the height is (int)(400 * 1.6875) = 675.
            weight = metrics.widthPixels / 640F;
            imagesize[0] = metrics.widthPixels;
            // 640*400 -> new width*new height
            imagesize[1] = (int) (400 * weight);
        }

        // Featuredリスト用
        if (("article_image").equals(imageType)) {
            float weight;
            weight = metrics.widthPixels / 560F;
            // 左右ます分の20ピクセルを引く
            imagesize[0] = metrics.widthPixels - IMAGE_MARGIN - 20;
            // 560*326 -> new width*new height
            imagesize[1] = (int) (326 * weight) - IMAGE_MARGIN;
        }

        // 記事詳細の写真、左のリスト用
        if (("article_detail_photo_image").equals(imageType)) {
            float weight;
            weight = metrics.widthPixels / 270F;
            // 270*270 -> new width*new height
            imagesize[0] = (int) (270F * weight / 2) - IMAGE_MARGIN;
            imagesize[1] = (int) (270F * weight / 2) - IMAGE_MARGIN;
        }

        // 記事詳細のHeaderで記事の画像、右のリスト用
        if (("article_detail_video_image").equals(imageType)) {
            float weight;
            weight = metrics.widthPixels / 560F;
            // 560*316ー -> new width*new height
            imagesize[0] = metrics.widthPixels - IMAGE_MARGIN;
            // For a 1080-pixel screen: width 1044 and height (int)(316 * 1080 / 560) - 36 = 609 -
            // 36 = 573.
            imagesize[1] = (int) (316 * weight) - IMAGE_MARGIN;
        }
        
        // 記事詳細の下にあるプロダクトのリスト用
        if (("article_detail_relatedtag_image").equals(imageType)) {
            float weight;
            weight = metrics.widthPixels / 560F;
            // 560*160 -> new width*new height
            imagesize[0] = metrics.widthPixels - IMAGE_MARGIN;
            // For a 1080-pixel screen the height is (int)(160 * 1080 / 560) - 36 = 308 - 36 = 272.
            imagesize[1] = (int) (160 * weight) - IMAGE_MARGIN;
        }
        
        // Featuredのヘッダー用
        if (("article_populartag_image").equals(imageType)) {
            float weight;
            weight = metrics.widthPixels / 600F;
            //　600*170 ->  new width*new height
            imagesize[0] = metrics.widthPixels;
            // Full screen width with no margin; e.g. 1080 gives a height of (int)(170 * 1.8) =
            // 306.
            imagesize[1] = (int) (170 * weight);
        }

        return imagesize;
    }

}
