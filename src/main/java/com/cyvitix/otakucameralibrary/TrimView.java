/*
 * A custom view that draws a frame bitmap stretched into a square crop box over the full view
 * area. It dims everything outside the box and marks the edges and corners with knobs. A drag
 * inside the box moves it, and a drag near an edge resizes it around its centre. The box is stored
 * as a centre (mSqX, mSqY) plus width and height, with every edge derived as centre ± half the
 * size. sizeSet must run before drawing or touching, because all of these start at zero.
 */
package com.cyvitix.otakucameralibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
public class TrimView extends View {

  /**
   * Chosen at ACTION_DOWN, applied on each ACTION_MOVE and reset to NONE at ACTION_UP.
   */
  enum TouchMode {
    NONE, MOVE, SCALE
  };

  // Trimしたデータ
  public class TrimData {
    // Trim する領域の幅
    public int width  = 0;
    // Trim する領域の高さ
    public int height = 0;
    // Trim する領域左上座標x
    public int axisX  = 0;
    // Trim する領域左上座標y
    public int axisY  = 0;
  }

  // フレーム表示用
  private Bitmap         mFrameImage;

  // 四角で囲まれていない在る方向の色
  private Paint          mPaint1;
  // 枠線の色
  private Paint          mPaint2;
  // 円形の色
  private Paint          mPaint3;

  // タッチイベントのY軸の値
  private float          mAxisY     = 0;
  // タッチイベントのX軸の値
  private float          mAxisX     = 0;

  // ビューのフル幅
  private int            mWidth     = 0;
  // ビューのフル高
  private int            mHeight    = 0;
  // 変形後の正方形幅
  private int            mSqWidth   = 0;
  // 変形後の正方形高
  private int            mSqHeight  = 0;
  // 変形後の正方形X軸
  private int            mSqX       = 0;
  // 変形後の正方形Y軸
  private int            mSqY       = 0;

  private Rect           mSrcRect   = new Rect();
  /**
   * Reused on every draw so onDraw allocates nothing.
   */
  private Rect           mDstRect   = new Rect();

  private TouchMode      mTouchMode = TouchMode.NONE;

  /**
   * Distance from the box centre to the last touch point; it is the baseline for the next zoom
   * ratio.
   */
  float                  mDistance  = 0;

  public TrimView(final Context context, final Bitmap frame) {
    super(context);
    this.mFrameImage = frame;
    this.mPaint1 = new Paint();
    this.mPaint1.setColor(0xCC000000);
    this.mPaint1.setAntiAlias(true);
    this.mPaint2 = new Paint();
    this.mPaint2.setStyle(Paint.Style.STROKE);
    this.mPaint2.setColor(Color.LTGRAY);
    this.mPaint3 = new Paint();
    this.mPaint3.setAntiAlias(true);
    this.mPaint3.setColor(Color.LTGRAY);
  }

  /**
   * Euclidean distance between (x1, y1) and (x2, y2); e.g. (0, 0) to (3, 4) gives 5.
   */
  @SuppressLint("FloatMath")
  private static float calcDistance(final int x1, final int y1, final int x2, final int y2) {

    final float dis1 = x1 - x2;
    final float dis2 = y1 - y2;
    final float dis = (dis1 * dis1) + (dis2 * dis2);
    return FloatMath.sqrt(dis);
  }

  public TrimData getTrimData() {
    final TrimData trimmData = new TrimData();
    // 左上座標
    trimmData.axisX = this.mSqX - (this.mSqWidth / 2);
    // Converts the centre to the top-left corner in view pixels. For example, centre (360, 500)
    // with side 700 gives axisX 10 and axisY 150.
    trimmData.axisY = this.mSqY - (this.mSqHeight / 2);

    // 幅と高さ
    trimmData.width = this.mSqWidth;
    trimmData.height = this.mSqHeight;

    return trimmData;
  }

  @Override
  protected void onDraw(final Canvas argCanvas) {

    final int width = this.mFrameImage.getWidth();
    final int height = this.mFrameImage.getHeight();
    // The whole bitmap is scaled into the box, so the frame always fills the crop square.
    this.mSrcRect.set(0, 0, width, height);
    this.mDstRect.set(this.mSqX - (this.mSqWidth / 2), this.mSqY - (this.mSqHeight / 2), this.mSqX + (this.mSqWidth / 2), this.mSqY + (this.mSqHeight / 2));

    // 画像表示
    argCanvas.drawBitmap(this.mFrameImage, this.mSrcRect, this.mDstRect, null);

    // 四角の外の部分の色を塗る

    // 上
    argCanvas.drawRect(0, 0, this.mWidth, this.mSqY - (this.mSqHeight / 2), this.mPaint1);
    // 左
    argCanvas.drawRect(0, this.mSqY - (this.mSqHeight / 2), this.mSqX - (this.mSqWidth / 2), this.mSqY + (this.mSqHeight / 2), this.mPaint1);
    // 右
    argCanvas.drawRect(this.mSqX + (this.mSqWidth / 2), this.mSqY - (this.mSqHeight / 2), this.mWidth, this.mSqY + (this.mSqHeight / 2), this.mPaint1);
    // 下
    argCanvas.drawRect(0, this.mSqY + (this.mSqHeight / 2), this.mWidth, this.mHeight, this.mPaint1);

    // 四角を描画
    argCanvas.drawRect(this.mSqX - (this.mSqWidth / 2), this.mSqY - (this.mSqHeight / 2), this.mSqX + (this.mSqWidth / 2), this.mSqY + (this.mSqHeight / 2), this.mPaint2);

    // 四角の周りにカーボーンノブ
    // 十字
    argCanvas.drawCircle(this.mSqX, this.mSqY - (this.mSqHeight / 2), 14.0F, this.mPaint3);
    // Knobs with a radius of 14 sit at the four edge midpoints and then at the four corners.
    argCanvas.drawCircle(this.mSqX, this.mSqY + (this.mSqHeight / 2), 14.0F, this.mPaint3);
    argCanvas.drawCircle(this.mSqX - (this.mSqWidth / 2), this.mSqY, 14.0F, this.mPaint3);
    argCanvas.drawCircle(this.mSqX + (this.mSqWidth / 2), this.mSqY, 14.0F, this.mPaint3);
    // 四角
    argCanvas.drawCircle(this.mSqX - (this.mSqWidth / 2), this.mSqY - (this.mSqHeight / 2), 14.0F, this.mPaint3);
    argCanvas.drawCircle(this.mSqX - (this.mSqWidth / 2), this.mSqY + (this.mSqHeight / 2), 14.0F, this.mPaint3);
    argCanvas.drawCircle(this.mSqX + (this.mSqWidth / 2), this.mSqY - (this.mSqHeight / 2), 14.0F, this.mPaint3);
    argCanvas.drawCircle(this.mSqX + (this.mSqWidth / 2), this.mSqY + (this.mSqHeight / 2), 14.0F, this.mPaint3);

  }

  @Override
  public boolean onTouchEvent(final MotionEvent argEvent) {

    switch (argEvent.getAction()) {
    case MotionEvent.ACTION_DOWN:
      this.mAxisX = argEvent.getX();
      this.mAxisY = argEvent.getY();

      // Box内
      if (((this.mSqX - (this.mSqWidth / 2)) + 20 < this.mAxisX) && ((this.mSqX + (this.mSqWidth / 2)) - 20 > this.mAxisX)) {
        // Hit-test with a 20 px margin: a touch inside the box shrunk by 20 on each side means
        // MOVE, and one inside the box grown by 20 means SCALE. With a box spanning x 10..710,
        // x=15 fails the inner test but passes the outer one, so it scales. Outside the grown box
        // the mode stays unchanged, which is NONE after an ACTION_UP.
        if (((this.mSqY - (this.mSqHeight / 2)) + 20 < this.mAxisY) && ((this.mSqY + (this.mSqHeight / 2)) - 20 > this.mAxisY)) {
          this.mTouchMode = TouchMode.MOVE;
        } else if (((this.mSqY - (this.mSqHeight / 2)) - 20 < this.mAxisY) && ((this.mSqY + (this.mSqHeight / 2)) + 20 > this.mAxisY)) {
          // 横
          this.mDistance = TrimView.calcDistance(this.mSqX, this.mSqY, (int) argEvent.getX(), (int) argEvent.getY());
          this.mTouchMode = TouchMode.SCALE;
        }

        // Box外
      } else if (((this.mSqX - (this.mSqWidth / 2)) - 20 < this.mAxisX) && ((this.mSqX + (this.mSqWidth / 2)) + 20 > this.mAxisX)) {
        if (((this.mSqY - (this.mSqHeight / 2)) - 20 < this.mAxisY) && ((this.mSqY + (this.mSqHeight / 2)) + 20 > this.mAxisY)) {
          this.mDistance = TrimView.calcDistance(this.mSqX, this.mSqY, (int) argEvent.getX(), (int) argEvent.getY());
          this.mTouchMode = TouchMode.SCALE;
        }
      }

      break;
    case MotionEvent.ACTION_MOVE:

      if (this.mTouchMode == TouchMode.MOVE) {

        // 移動
        final float widthDiff = argEvent.getX() - this.mAxisX;
        // The delta is measured from the previous event, because mAxisX and mAxisY are updated at
        // the end of every move.
        final float heightDiff = argEvent.getY() - this.mAxisY;
        // 移動量制限オプション加えるなら↓の値変更
        this.mSqX = (int) (this.mSqX + widthDiff);
        this.mSqY = (int) (this.mSqY + heightDiff);

      } else if (this.mTouchMode == TouchMode.SCALE) {

        // 拡大
        final float distance2 = TrimView.calcDistance(this.mSqX, this.mSqY, (int) argEvent.getX(), (int) argEvent.getY());
        // 拡大率
        float zoom = distance2 / this.mDistance;
        // 5%の変化まで
        zoom = zoom < 1.05 ? zoom : 1.05F;
        // The ratio is clamped to 0.95..1.05 per event. For example, a distance going from 200 to
        // 220 gives 1.1, which is clamped to 1.05, so a width of 600 becomes 630.
        zoom = zoom > 0.95 ? zoom : 0.95F;
        this.mSqWidth = (int) (this.mSqWidth * zoom);
        // 最大幅
        if (this.mSqWidth > this.mWidth) {
          this.mSqWidth = this.mWidth;
          // 最小幅
        } else if (this.mSqWidth < 100) {
          this.mSqWidth = 100;
        }

        // 縦は横に合わせる
        this.mSqHeight = this.mSqWidth;

        // 最大、最小高さ
        if (this.mSqHeight > this.mHeight) {
          this.mSqHeight = this.mHeight;
        } else if (this.mSqHeight < 100) {
          this.mSqHeight = 100;
        }

        // とりあえずで
        this.mSqWidth = this.mSqHeight;
      }

      // 範囲外処理
      if ((this.mSqX - (this.mSqWidth / 2)) < 0) {

        // The centre is pushed back so the box stays inside the view after a move or resize; for
        // example, with width 600 a centre x of 250 becomes 300.
        this.mSqX = this.mSqWidth / 2;

      } else if ((this.mSqX + (this.mSqWidth / 2)) > this.mWidth) {

        this.mSqX = this.mWidth - (this.mSqWidth / 2);

      }

      if ((this.mSqY - (this.mSqHeight / 2)) < 0) {

        this.mSqY = this.mSqHeight / 2;

      } else if ((this.mSqY + (this.mSqHeight / 2)) > this.mHeight) {

        this.mSqY = this.mHeight - (this.mSqHeight / 2);

      }

      // Resetting the baseline makes each zoom relative to the previous event, so scaling stays
      // incremental and the clamp limits every step.
      this.mDistance = TrimView.calcDistance(this.mSqX, this.mSqY, (int) argEvent.getX(), (int) argEvent.getY());
      this.mAxisX = argEvent.getX();
      this.mAxisY = argEvent.getY();
      this.invalidate();

      break;

    case MotionEvent.ACTION_UP:
      this.mTouchMode = TouchMode.NONE;
      break;
    }

    // Returns true for every event so the view keeps receiving the rest of the gesture.
    return true;
  }

  /**
   * フレームを変更する。
   */
  public void setFrame(final Bitmap frame) {
    // The box position and size are kept; only the drawn bitmap changes.
    this.mFrameImage = frame;
    this.invalidate();
  }

  public void sizeSet(final int argWidth, final int argHeight) {
    this.mWidth = argWidth;
    this.mHeight = argHeight;
    // The first box is centred, with its side set to the smaller dimension minus 20. For example,
    // 720x1000 gives side 700 at (360, 500), leaving 10 px on the left and right.
    final int sq = Math.min(argWidth - 20, argHeight - 20);
    this.mSqWidth = sq;
    this.mSqHeight = sq;
    this.mSqX = argWidth / 2;
    this.mSqY = argHeight / 2;
  }

}
