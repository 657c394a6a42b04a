/*
 * Applies a duration, repeat mode and repeat count to an AlphaAnimation in one call and returns
 * the same instance for chaining.
 */
package com.cyvitix.otakucamera.util;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {

//object（オブジェクト）:duration
//　AnimationにかけるDurationをミリ秒単位で設定します。
//object（オブジェクト）:repeatMode
//　この設定項目は繰り返し隣上の動作を指定します。定数で指定するのですがANDROID.VIEW.ANIMATION.ANIMATION.RESTART
//は動作の最初から同じように最後まで繰り返すように動きます。ANDROID.VIEW.ANIMATION.ANIMATION.REVERSE
//は逆で動く様子を最後まで繰り返すように動きます。
//object（オブジェクト）:repeatCount
//　繰り返す回数を指定します。無限にループさせるにはANDROID.VIEW.ANIMATION.ANIMATION.INFINITE
//を指定します。

    public static AlphaAnimation setProperty(AlphaAnimation alphaAnimation, long duration, int repeatMode, int repeatCount) {
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatMode(repeatMode);
        // The count is of extra runs after the first, so 2 plays three times in total; a null
        // animation throws NullPointerException at setDuration.
        alphaAnimation.setRepeatCount(repeatCount);
        return alphaAnimation;
    }

}
