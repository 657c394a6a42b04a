/*
 * Draws a bitmap stretched into a square crop box and lets the user drag or resize that box with
 * one finger, dimming everything outside it. sizeSet must be called with the view's size before
 * drawing or touching, since it sets the bounds and centres the first square. onTouchEvent picks a
 * mode on ACTION_DOWN from where the finger lands. On each ACTION_MOVE it updates the box centre
 * or size, clamps the box inside the view and redraws. getTrimData reports the box as its top-left
 * corner plus width and height in view coordinates.
 */
package com.cyvitix.otakucamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
public class TrimView extends View {

    /** タッチモード */
    enum TouchMode {
        /** なにもなし */
        NONE,
        /** 移動 */
        MOVE,
        /** ズーム */
        SCALE,
    }

    /** フレーム画像 */
    private Bitmap mFrameImage;

    /** 直前のタッチＸ座標 */
    private float mAxisX = 0;

    /** 直前のタッチＹ座標 */
    private float mAxisY = 0;

    /** ビュー幅 */
    private int mWidth = 0;

    /** ビュー高さ */
    private int mHeight = 0;

    /** 正方形の幅 */
    private int mSqWidth = 0;

    /** 正方形の高さ */
    private int mSqHeight = 0;

    /** 正方形の中心のX座標 */
    private int mSqX = 0;

    /** 正方形の中心のY座標 */
    private int mSqY = 0;

    private Paint mShadePaint;

    private Paint mBorderPaint;

    private Paint mHandlePaint;

    private Rect mSrcRect = new Rect();

    private Rect mDstRect = new Rect();

    private TouchMode mTouchMode = TouchMode.NONE;

    /**
     * Distance from the box centre to the finger at the previous event; SCALE divides the new
     * distance by it to get the resize rate.
     */
    float mDistance = 0;

    @SuppressLint("FloatMath")
    private static float calcDistance(int x1, int y1, int x2, int y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    public TrimView(Context context, Bitmap image) {
        super(context);

        mFrameImage = image;

        // トリミング外エリアの設定
        mShadePaint = new Paint();
        mShadePaint.setColor(0xCC000000);

        mShadePaint.setAntiAlias(true);

        // トリミングエリアの設定
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xffcccccc);

        mHandlePaint = new Paint();
        mHandlePaint.setAntiAlias(true);
        mHandlePaint.setColor(0xffcccccc);
    }

    public TrimData getTrimData() {
        TrimData trim = new TrimData();
        // Integer halving drops a pixel on odd sizes: a 101-wide box centred at 200 gives axisX
        // 150 and width 101.
        trim.axisX = mSqX - mSqWidth / 2;
        trim.axisY = mSqY - mSqHeight / 2;
        trim.width = mSqWidth;
        trim.height = mSqHeight;
        return trim;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画像のクリッピング領域
        int imgWidth = mFrameImage.getWidth();
        int imgHeight = mFrameImage.getHeight();

        // The whole bitmap is the source, so it is stretched to fill the box rather than cut.
        mSrcRect.set(0, 0, imgWidth, imgHeight);
        mDstRect.set(mSqX - mSqWidth / 2, mSqY - mSqHeight / 2, mSqX + mSqWidth / 2, mSqY + mSqHeight / 2);

        // 画像の描画
        canvas.drawBitmap(mFrameImage, mSrcRect, mDstRect, null);

        // トリミング外エリア（上）を描画
        canvas.drawRect(0, 0, mWidth, mSqY - mSqHeight / 2, mShadePaint);
        // トリミング外エリア（左）を描画
        canvas.drawRect(0, mSqY - mSqHeight / 2, mSqX - mSqWidth / 2, mSqY + mSqHeight / 2, mShadePaint);
        // トリミング外エリア（右）を描画
        canvas.drawRect(mSqX + mSqWidth / 2, mSqY - mSqHeight / 2, mWidth, mSqY + mSqHeight / 2, mShadePaint);
        // トリミング外エリア（下）を描画
        canvas.drawRect(0, mSqY + mSqHeight / 2, mWidth, mHeight, mShadePaint);

        // Border, then round handles of radius 14 at the four edge midpoints and the four corners.
        canvas.drawRect(mSqX - mSqWidth / 2, mSqY - mSqHeight / 2, mSqX + mSqWidth / 2, mSqY + mSqHeight / 2, mBorderPaint);

        canvas.drawCircle(mSqX, mSqY - mSqHeight / 2, 14, mHandlePaint);
        canvas.drawCircle(mSqX, mSqY + mSqHeight / 2, 14, mHandlePaint);
        canvas.drawCircle(mSqX - mSqWidth / 2, mSqY, 14, mHandlePaint);
        canvas.drawCircle(mSqX + mSqWidth / 2, mSqY, 14, mHandlePaint);

        canvas.drawCircle(mSqX - mSqWidth / 2, mSqY - mSqHeight / 2, 14, mHandlePaint);
        canvas.drawCircle(mSqX - mSqWidth / 2, mSqY + mSqHeight / 2, 14, mHandlePaint);
        canvas.drawCircle(mSqX + mSqWidth / 2, mSqY - mSqHeight / 2, 14, mHandlePaint);
        canvas.drawCircle(mSqX + mSqWidth / 2, mSqY + mSqHeight / 2, 14, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float disx;
        float disy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // タッチエリアの取得

                mAxisX = event.getX();
                mAxisY = event.getY();

                // 正方形の内側（枠から20px以上内側）を押下していたら移動、枠付近（±20px）なら拡縮
                if (((mSqX - mSqWidth / 2) + 20) < mAxisX && ((mSqX + mSqWidth / 2) - 20) > mAxisX) {
                    if (((mSqY - mSqHeight / 2) + 20) < mAxisY && ((mSqY + mSqHeight / 2) - 20) > mAxisY) {
                        mTouchMode = TouchMode.MOVE;
                        break;
                    }
                    if (((mSqY - mSqHeight / 2) - 20) < mAxisY && ((mSqY + mSqHeight / 2) + 20) > mAxisY) {
                        mDistance = calcDistance(mSqX, mSqY, (int) event.getX(), (int) event.getY());
                        mTouchMode = TouchMode.SCALE;
                    }
                } else if (((mSqX - mSqWidth / 2) - 20) < mAxisX && ((mSqX + mSqWidth / 2) + 20) > mAxisX) {
                    if (((mSqY - mSqHeight / 2) - 20) < mAxisY && ((mSqY + mSqHeight / 2) + 20) > mAxisY) {
                        mDistance = calcDistance(mSqX, mSqY, (int) event.getX(), (int) event.getY());
                        mTouchMode = TouchMode.SCALE;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchMode = TouchMode.NONE;
                break;
            // 画像切り出し範囲の拡縮・移動
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TouchMode.MOVE) {
                    disx = event.getX() - mAxisX;
                    disy = event.getY() - mAxisY;
                    // 画像の移動設定
                    mSqX = (int) (mSqX + disx);
                    mSqY = (int) (mSqY + disy);
                } else if (mTouchMode == TouchMode.SCALE) {
                    float distance = calcDistance(mSqX, mSqY, (int) event.getX(), (int) event.getY());
                    // Clamped to 0.95..1.05 so each event resizes by at most 5%, e.g. a distance
                    // of 120 against a previous 100 gives 1.2, cut to 1.05; a previous distance of
                    // 0 gives infinity or NaN, and both end as 1.05.
                    float rate = distance / mDistance;
                    if (!(rate < 1.05))
                        rate = (float) 1.05;
                    if (!(rate > 0.95))
                        rate = (float) 0.95;
                    // Width is clamped to 100..view width, then height to 100..view height and
                    // copied back, so the box stays square and within the shorter side unless that
                    // side is under 100.
                    mSqWidth = (int) (mSqWidth * rate);
                    if (mSqWidth > mWidth) {
                        mSqWidth = mWidth;
                    } else if (mSqWidth < 100) {
                        mSqWidth = 100;
                    }
                    mSqHeight = mSqWidth;
                    if (mSqHeight > mHeight) {
                        mSqHeight = mHeight;
                    } else if (mSqHeight < 100) {
                        mSqHeight = 100;
                    }
                    mSqWidth = mSqHeight;
                }
                // Runs after every move, whatever the mode, pushing the centre back so the box
                // stays within the view.
                if (mSqX - mSqWidth / 2 < 0) {
                    mSqX = mSqWidth / 2;
                } else if (mSqX + mSqWidth / 2 > mWidth) {
                    mSqX = mWidth - mSqWidth / 2;
                }
                if (mSqY - mSqHeight / 2 < 0) {
                    mSqY = mSqHeight / 2;
                } else if (mSqY + mSqHeight / 2 > mHeight) {
                    mSqY = mHeight - mSqHeight / 2;
                }

                // Resets the distance and last touch on each event, so both moving and scaling
                // work from the previous event, not from the first touch.
                mDistance = calcDistance(mSqX, mSqY, (int) event.getX(), (int) event.getY());
                mAxisX = event.getX();
                mAxisY = event.getY();
                invalidate();

                break;
        }
        // Consumes every event so ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
        return true;
    }

    /**
     * Replaces only the bitmap; the box keeps its position and size.
     */
    public void setFrame(Bitmap image) {
        mFrameImage = image;
        invalidate();
    }

    public void sizeSet(int width, int height) {
        mWidth = width;
        mHeight = height;
        // E.g. a 720x1000 view gives a 700px square centred at (360,500).
        mSqWidth = Math.min(mWidth - 20, mHeight - 20);
        mSqHeight = mSqWidth;
        mSqX = width / 2;
        mSqY = height / 2;
    }

    /** 範囲指定データクラス */
    public class TrimData {

        public int width = 0;

        public int height = 0;

        public int axisX = 0;

        public int axisY = 0;
    }
}
