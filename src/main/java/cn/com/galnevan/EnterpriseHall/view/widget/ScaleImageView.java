/*
 * An ImageView that lets the user drag the image with one finger and pinch-zoom it with two, by
 * editing a Matrix. At the start of each gesture the current image matrix is saved. Every move
 * rebuilds currentMatrix from that saved copy plus the offset or scale since then, and the result
 * is applied after every event. mode holds 0 for idle, 1 for drag and 2 for zoom.
 */
package cn.com.galnevan.EnterpriseHall.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片缩放显示控件
 */

public class ScaleImageView extends ImageView {

    private static float calcSpacing(MotionEvent event) {
        // Distance between the first two pointers; for (100,100) and (160,180) it is sqrt(60*60 +
        // 80*80) = 100.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(x * x + y * y);
    }

    // 计算双指中点位置
    private static PointF calcMidPoint(MotionEvent event) {
        // The average of the first two pointers, used as the fixed point of the zoom.
        float x = event.getX(1) + event.getX(0);
        float y = event.getY(1) + event.getY(0);
        PointF point = new PointF(x / 2, y / 2);
        return point;
    }

    // 当前图片和保存之前图片的矩阵, 主要用到移动和缩放的时候
    private Matrix currentMatrix = new Matrix(), savedMatrix = new Matrix();
    private int mode = 0;
    // 初始手指之间的距离, 手势中点位置
    private float oldDist = 0;
    private PointF midPoint;
    // 手势第一次按下时的位置
    private PointF startPoint = new PointF();

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so a second finger going down or up matches the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;                                   // 移动
                // 在down的时候，因为变量图片是不变化的，所以需要把它存入savedMatrix
                // getImageMatrix是将图片的matrix复制给它
                savedMatrix.set(this.getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = calcSpacing(event);
                // Fingers 10 px apart or less don't start a zoom, which also keeps oldDist, the
                // divisor used below, above 10.
                if (oldDist > 10f) {
                    mode = 2;                               // 缩放/变大缩小
                    midPoint = calcMidPoint(event);
                    savedMatrix.set(this.getImageMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The image matrix takes effect only in MATRIX scale type, so that type is
                // switched on at the first move.
                this.setScaleType(ImageView.ScaleType.MATRIX);
                if (mode == 1) {
                    float dx = event.getX() - startPoint.x; // 水平移动距离
                    float dy = event.getY() - startPoint.y; // 垂直移动距离
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(dx, dy);
                } else if (mode == 2) {
                    float newDist = calcSpacing(event);
                    if (newDist > 10) {
                        // 计算缩放程度
                        float scale = newDist / oldDist;
                        currentMatrix.set(savedMatrix);
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the zoom, and no dragging happens until the next
                // first-finger down.
                mode = 0;
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
        }
        // 设置imageView的matrix
        this.setImageMatrix(currentMatrix);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
