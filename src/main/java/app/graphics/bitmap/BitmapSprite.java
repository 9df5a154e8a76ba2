/*
 * Wraps an Android Bitmap with its logical size and a set of draw helpers. The resource
 * constructors decode the image, retrying once after a garbage collection, and can rescale it; two
 * of them can also trim fully transparent margins. Trimming replaces the bitmap but leaves width
 * and height at the untrimmed size, storing the cut-off left and top in offsetX and offsetY. Most
 * draw methods add those offsets, so a trimmed sprite lands where its full image would have.
 * Static factories build new sprites by cropping, flipping or picking a resource by threshold. All
 * instances share the static paints, and each instance reuses one Matrix across draws.
 */
package app.graphics.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 位图精灵封装类
 * 功能：支持多种绘制方式、图片缩放、裁剪、特效处理
 */
public class BitmapSprite {
    /**
     * Logical size, set from the decoded or rescaled bitmap and left alone by trimTransparent.
     * After trimming it can exceed the held bitmap's size, and getWidth and getHeight return it.
     */
    private int width;              // 图片宽度
    private int height;             // 图片高度
    /**
     * Columns and rows removed by trimTransparent, added back at draw time so trimmed pixels keep
     * their place in the untrimmed frame. Both are 0 when no trim has run.
     */
    int offsetX = 0;                // X轴偏移量（透明边缘）
    private int offsetY = 0;        // Y轴偏移量（透明边缘）

    // 共享的Paint对象
    public static Paint plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Static, and drawAlpha sets its alpha, so the last alpha set stays in force for every sprite
     * that draws with this paint.
     */
    public static Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public static Paint altPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Dither only, with no bitmap filtering or anti-aliasing, so mirrored draws sample pixels
     * unfiltered.
     */
    public static Paint mirrorPaint = new Paint(Paint.DITHER_FLAG);  // 镜像绘制专用

    public Bitmap bitmap;           // 核心位图对象
    /**
     * Reused by every matrix-based draw on this sprite. Each of those draws resets it with
     * set(null) before building its transform.
     */
    private Matrix matrix = new Matrix();  // 共享变换矩阵

    /**
     * 从资源创建位图精灵，使用指定的像素格式
     *
     * @param context  上下文
     * @param resId    资源ID
     * @param scale    缩放比例（1.0为原始大小）
     * @param config   解码使用的像素格式
     */
    public BitmapSprite(Context context, int resId, float scale, Bitmap.Config config) {
        // 配置位图解码选项
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;                    // 启用抖动，提升图像质量
        options.inPreferredConfig = config;
        // If both decode attempts fail, bitmap stays null and the getWidth call that follows
        // throws NullPointerException.
        loadBitmap(context.getResources(), resId, options);

        // 如果需要缩放
        if (scale != 1.0F) {
            // Filtered rescale, so 200x100 at scale 0.5 becomes 100x50. Sizes truncate, so a side
            // that drops to 0 makes createScaledBitmap throw.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
        }

        // 确定最终尺寸
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * 从Bitmap对象直接创建
     */
    public BitmapSprite(Bitmap b) {
        // Takes the bitmap as it is, with no trimming, so the offsets stay 0 and width and height
        // match the bitmap.
        bitmap = b;
        width = b.getWidth();
        height = b.getHeight();
    }

    /**
     * 加载位图资源
     * 解码失败时触发垃圾回收，稍候重试一次
     *
     * @param resources  资源对象
     * @param id         资源ID
     * @param options    解码选项
     */
    private void loadBitmap(Resources resources, int id, BitmapFactory.Options options) {
        // 第一次尝试加载
        if (options == null) {
            // decodeResource returns null when the data cannot be decoded, so the retry below
            // covers a null result, a thrown Exception and running out of memory.
            try {
                bitmap = BitmapFactory.decodeResource(resources, id);
            } catch (Exception | OutOfMemoryError e) {
                bitmap = null;
            }
        } else {
            try {
                bitmap = BitmapFactory.decodeResource(resources, id, options);
            } catch (Exception | OutOfMemoryError e) {
                bitmap = null;
            }
        }

        // 加载失败，尝试垃圾回收后重试
        if (bitmap == null) {
            // After a failed first attempt it asks for a collection and waits 100 ms before one
            // retry, ignoring an interrupt during the wait. The retry catches only Exception, so
            // an OutOfMemoryError on the second decode reaches the caller.
            System.gc();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // 第二次尝试加载
            if (options == null) {
                try {
                    bitmap = BitmapFactory.decodeResource(resources, id);
                } catch (Exception e) {
                    bitmap = null;
                }
            } else {
                try {
                    bitmap = BitmapFactory.decodeResource(resources, id, options);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
        }
    }

    /**
     * 从精灵列表中根据数值选择最佳匹配图片
     *
     * @param context  上下文
     * @param value    当前数值
     * @param values   阈值数组
     * @param ids      对应的资源ID数组
     * @return 匹配的位图精灵
     */
    public static BitmapSprite fromBestMatch(Context context, int value, int[] values, int[] ids) {
        // Keeps the largest threshold not above value, comparing each candidate against the
        // current best, and ties keep the earlier index. Example: values {0, 10, 20} with value 15
        // picks index 1. When no later entry qualifies, index 0 is used. The sprite comes from the
        // four-argument constructor with rescale false, so it is unscaled and trimmed.
        int bestIndex = 0;
        // 找到不超过value且最接近的值
        for (int i = 0; i < values.length; i++) {
            if (values[i] <= value && values[i] > values[bestIndex]) {
                bestIndex = i;
            }
        }
        return new BitmapSprite(context, ids[bestIndex], 1, false);
    }

    /**
     * 水平翻转复制 - 创建新的水平翻转精灵
     *
     * @param src 源精灵
     * @return 翻转后的新精灵
     */
    public static BitmapSprite flipHorizontalCopy(BitmapSprite src) {
        // The copy is sized by the untrimmed getWidth and getHeight, uses RGB_565 with no alpha
        // channel, and ends up with zero offsets.
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // 使用镜像绘制
        src.drawFlipX(canvas, 0, 0);
        return new BitmapSprite(bitmap);
    }

    /**
     * 垂直翻转复制 - 创建新的垂直翻转精灵
     *
     * @param src 源精灵
     * @return 翻转后的新精灵
     */
    public static BitmapSprite flipVerticalCopy(BitmapSprite src) {
        // Same as flipHorizontalCopy, but mirrored top to bottom through drawFlipY.
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // 使用镜像绘制
        src.drawFlipY(canvas, 0, 0);
        return new BitmapSprite(bitmap);
    }

    /**
     * 裁剪并缩放位图 - 从源精灵中裁剪指定区域并可选缩放
     *
     * @param context   上下文
     * @param source    源精灵
     * @param startX    裁剪起始X
     * @param endX      裁剪结束X
     * @param scale     缩放比例（1.0为原始大小）
     * @return 裁剪缩放后的新精灵
     */
    public static BitmapSprite cropScaled(Context context, BitmapSprite source, int startX, int endX, float scale) {
        // 裁剪指定区域
        Bitmap result = Bitmap.createBitmap(
                source.bitmap,
                startX,
                0,
                endX - startX,
                source.bitmap.getHeight()
        );

        // 如果需要缩放
        if (scale != 1) {
            // Each side is truncated and then clamped to at least 1, so a 3-pixel-wide crop at
            // scale 0.2 still yields width 1.
            int newWidth = (int) (result.getWidth() * scale);
            if (newWidth <= 0) newWidth = 1;
            int newHeight = (int) (result.getHeight() * scale);
            if (newHeight <= 0) newHeight = 1;

            Bitmap scaled = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            // Scaling about the target's centre while drawing the source centred on that point
            // stretches it to fill the target. Example: a 10x32 crop at 0.5 gives 5x16 with pivot
            // (2.5, 8); the source is drawn at (-2.5, -8) and maps back to (0, 0).
            float pivotX = newWidth / 2f;
            float pivotY = newHeight / 2f;
            float scaleX = (float) newWidth / result.getWidth();
            float scaleY = (float) newHeight / result.getHeight();

            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);
            Canvas canvas = new Canvas(scaled);
            // Clears the new ARGB_8888 target to 0, so anything the source does not cover stays
            // transparent.
            canvas.drawColor(0);
            canvas.setMatrix(matrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(result, pivotX - result.getWidth() / 2, pivotY - result.getHeight() / 2, paint);
            result = scaled;
        }

        // The returned sprite is untrimmed, with zero offsets.
        return new BitmapSprite(result);
    }

    /**
     * 裁剪透明边缘 - 去除图片周围的透明像素
     * 算法：从四边向内扫描全透明的列/行，裁剪后每边保留一列/行透明像素
     */
    private void trimTransparent() {
        // Reads pixels using the width and height fields, so they must equal the current bitmap's
        // size when this runs; trimming itself does not update them. The buffer holds width *
        // height ints at once.
        int totalPixels = width * height;
        int[] pixels = new int[totalPixels];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int startX = 0;
        int endX = width - 1;
        int startY = 0;
        int endY = height - 1;
        boolean found;

        // 从左侧扫描，记录第一个非透明列之前的最后一个透明列
        for (int x = 0; x < width; x++) {
            found = false;
            for (int y = 0; y < height; y++) {
                // Only a pixel int of exactly 0 counts as empty, so a pixel with zero alpha but
                // nonzero colour bits still counts as content.
                if (pixels[width * y + x] != 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            // startX advances only while columns are empty and ends on the last empty column,
            // which the crop keeps. Example: width 10 with content in columns 3 to 6 gives startX
            // 2, endX 7, a 6-pixel crop and offsetX 2.
            startX = x;
        }

        // 从右侧扫描，记录最后一个非透明列之后的第一个透明列
        for (int x = width; --x >= 0; ) {
            found = false;
            for (int y = 0; y < height; y++) {
                if (pixels[width * y + x] != 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            endX = x;
        }

        // 从顶部扫描，记录第一个非透明行之前的最后一个透明行
        for (int y = 0; y < height; y++) {
            found = false;
            for (int x = 0; x < width; x++) {
                if (pixels[width * y + x] != 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            startY = y;
        }

        // 从底部扫描，记录最后一个非透明行之后的第一个透明行
        for (int y = height; --y >= 0; ) {
            found = false;
            for (int x = 0; x < width; x++) {
                if (pixels[width * y + x] != 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            endY = y;
        }

        // If every pixel is 0, the start passes the end and there is nothing to trim to, so the
        // image is kept whole.
        if (startX > endX || startY > endY)
            return;

        // 裁剪图片
        offsetX = startX;
        offsetY = startY;

        // The bounds are inclusive, hence the + 1 on each size.
        bitmap = Bitmap.createBitmap(bitmap, startX, startY, endX - startX + 1, endY - startY + 1);
    }

    /**
     * 按指定角度旋转绘制
     */
    public void drawRotated(Canvas canvas, float x, float y, int angle) {
        // Rotates by angle degrees about the bitmap's top-left corner, then moves that corner to
        // (x + offsetX, y + offsetY).
        matrix.set(null);
        matrix.postRotate(angle);
        matrix.postTranslate(x + offsetX, y + offsetY);
        canvas.drawBitmap(bitmap, matrix, plainPaint);
    }

    /**
     * 带透明度的绘制
     *
     * @param canvas  画布
     * @param x       X坐标
     * @param y       Y坐标
     * @param alpha   透明度 [0-255]
     */
    public void drawAlpha(Canvas canvas, float x, float y, int alpha) {
        alphaPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, alphaPaint);
    }

    /**
     * 旋转并缩放绘制 - 同时支持旋转和缩放
     *
     * @param canvas  画布
     * @param x       X坐标
     * @param y       Y坐标
     * @param angle   旋转角度（弧度）
     * @param scale   缩放比例
     */
    public void drawRotatedScaled(Canvas canvas, float x, float y, float angle, float scale) {
        // Rotates about the held bitmap's centre, then scales the whole result about the origin.
        // The last shift centres the scaled untrimmed frame on (x, y), with the offsets scaled
        // too.
        matrix.set(null);
        // 移到中心 -> 旋转 -> 移回中心
        matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        // Matrix rotations take degrees, so the radian angle is converted with 180 / 3.1415.
        matrix.postRotate(angle * 180.0f / 3.1415f);
        matrix.postTranslate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        // 应用缩放
        matrix.postScale(scale, scale);
        // 平移到目标位置
        matrix.postTranslate(
                x + offsetX * scale - getWidth() * scale / 2f,
                y + offsetY * scale - scale * getHeight() / 2f
        );
        canvas.drawBitmap(bitmap, matrix, plainPaint);
    }

    /**
     * 缩放绘制
     */
    public void drawScaled(Canvas canvas, float x, float y, float scale) {
        // Centres the scaled untrimmed frame on (x, y); a width of 40 at scale 2 puts the frame's
        // left edge 40 left of x.
        matrix.set(null);
        matrix.postScale(scale, scale);
        matrix.postTranslate(
                x + offsetX * scale - getWidth() * scale / 2f,
                y + offsetY * scale - scale * getHeight() / 2f
        );
        canvas.drawBitmap(bitmap, matrix, plainPaint);
    }

    /**
     * X轴翻转绘制 - 水平镜像
     */
    public void drawFlipX(Canvas canvas, float x, float y) {
        // Mirroring maps the bitmap to the left of its origin. Shifting by getWidth() - offsetX
        // puts the content at its mirrored place inside an untrimmed frame whose left edge is x.
        matrix.set(null);
        matrix.postScale(-1f, 1f);
        matrix.postTranslate(x + getWidth() - offsetX, y + offsetY);
        canvas.drawBitmap(bitmap, matrix, mirrorPaint);
    }

    /**
     * Y轴翻转绘制 - 垂直镜像
     */
    public void drawFlipY(Canvas canvas, float x, float y) {
        // The vertical counterpart of drawFlipX: shifting by getHeight() - offsetY mirrors the
        // content inside a frame whose top is y.
        matrix.set(null);
        matrix.postScale(1f, -1f);
        matrix.postTranslate(x + offsetX, y + getHeight() - offsetY);
        canvas.drawBitmap(bitmap, matrix, mirrorPaint);
    }

    /**
     * X轴镜像绘制 - 另一种实现方式
     */
    public void drawMirroredX(Canvas canvas, float x, float y) {
        matrix.set(null);
        matrix.postScale(-1f, 1f);
        // Differs from drawFlipX only in drawing with plainPaint rather than mirrorPaint.
        matrix.postTranslate(x + getWidth() - offsetX, y + offsetY);
        canvas.drawBitmap(bitmap, matrix, plainPaint);
    }

    /**
     * 缩放到指定位置
     */
    public void drawScaledAt(Canvas canvas, float x, float y, float scale) {
        // Puts the frame's top-left at (x, y), with the offsets scaled along with the image so
        // trimmed content stays in place.
        matrix.set(null);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x + offsetX * scale, y + offsetY * scale);
        canvas.drawBitmap(bitmap, matrix, plainPaint);
    }

    /**
     * 使用默认画笔缩放绘制
     */
    public void drawScaledDefault(Canvas canvas, float x, float y, float scale) {
        // Unlike drawScaledAt, the offsets are not scaled and no paint is passed, so the bitmap is
        // drawn without the shared paints' filtering.
        matrix.set(null);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x + offsetX, y + offsetY);
        canvas.drawBitmap(bitmap, matrix, (Paint) null);
    }

    /**
     * 从资源创建精灵（ARGB_8888），可选缩放，并裁剪透明边缘
     */
    public BitmapSprite(Context context, int resId, float scale, boolean rescale) {
        // 配置选项
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  // 使用ARGB_8888保持透明信息
        loadBitmap(context.getResources(), resId, options);

        // 缩放处理
        if (rescale) {
            // Only the rescale flag decides whether scale is applied; with rescale false, scale is
            // ignored. There is no lower clamp here, so a side that truncates to 0 makes
            // createBitmap throw. Example: 100x50 at scale 0.5 becomes 50x25.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);
            Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            float pivotX = newWidth / 2f;
            float pivotY = newHeight / 2f;

            Matrix matrix = new Matrix();
            matrix.setScale((float) newWidth / width, (float) newHeight / height, pivotX, pivotY);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(0);
            canvas.setMatrix(matrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth() / 2, pivotY - bitmap.getHeight() / 2, paint);
            bitmap = result;
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Trimming here is unconditional and runs after width and height are reset from the
        // possibly rescaled bitmap.
        trimTransparent();
    }

    /**
     * 从资源创建精灵（ARGB_8888），可选缩放，可选裁剪透明边缘
     */
    public BitmapSprite(Context context, int resId, float scale, boolean rescale, boolean trim) {
        // 配置选项
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        loadBitmap(context.getResources(), resId, options);

        // 缩放处理
        if (rescale) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);
            Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            float pivotX = newWidth / 2f;
            float pivotY = newHeight / 2f;

            Matrix matrix = new Matrix();
            matrix.setScale((float) newWidth / width, (float) newHeight / height, pivotX, pivotY);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(0);
            canvas.setMatrix(matrix);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth() / 2, pivotY - bitmap.getHeight() / 2, paint);
            bitmap = result;
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // With trim false, the offsets stay 0 and width and height equal the bitmap's size.
        if (trim) {
            trimTransparent();
        }
    }

    // ============ Getter 方法 ============

    public int getWidth() {
        // The untrimmed width; getBitmapWidth gives the width of the pixels actually held.
        return width;
    }

    public int getHeight() {
        return height;
    }

    // ============ Draw 方法系列 ============

    /**
     * 在指定位置绘制
     */
    public void drawAt(Canvas canvas, float x, float y) {
        // (x, y) is the top-left of the untrimmed frame, and the offset shifts the trimmed pixels
        // back into it.
        canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, plainPaint);
    }

    /**
     * 使用自定义画笔绘制
     */
    public void drawWithPaint(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, paint);
    }

    /**
     * 在指定位置居中绘制
     */
    public void drawCenteredOffset(Canvas canvas, float centerX, float centerY) {
        // Centres the untrimmed frame on the point, with getWidth() / 2 and getHeight() / 2 done
        // in ints.
        canvas.drawBitmap(bitmap, centerX + offsetX - getWidth() / 2, centerY + offsetY - getHeight() / 2, plainPaint);
    }

    /**
     * 简单居中绘制
     */
    public void drawCentered(Canvas canvas, float centerX, float centerY) {
        // Uses the held bitmap's own size and ignores the offsets, so it centres the trimmed
        // pixels rather than the original frame.
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, plainPaint);
    }

    /**
     * 水平居中绘制（Y坐标参数）
     */
    public void drawHCentered(Canvas canvas, float centerX, float y) {
        canvas.drawBitmap(bitmap, centerX + offsetX - getWidth() / 2, y + offsetY, plainPaint);
    }

    /**
     * 从底部水平居中绘制
     */
    public void drawHCenteredFromBottom(Canvas canvas, float centerX, float bottomY) {
        // bottomY is the frame's bottom: subtracting the untrimmed height gives its top, then
        // offsetY moves the content down.
        canvas.drawBitmap(bitmap, centerX + offsetX - getWidth() / 2, bottomY + offsetY - height, plainPaint);
    }

    /**
     * 使用镜像画笔绘制
     */
    public void drawWithMirrorPaint(Canvas canvas, float x, float y) {
        canvas.drawBitmap(bitmap, x + offsetX, y + offsetY, mirrorPaint);
    }

    /**
     * 在右下角对齐绘制
     */
    public void drawAnchoredBottomRight(Canvas canvas, float rightX, float bottomY) {
        // Anchors the untrimmed frame's bottom-right corner at the point, and drawAt then adds the
        // offsets.
        drawAt(canvas, rightX - width, bottomY - height);
    }

    /**
     * 右对齐绘制
     */
    public void drawRightAligned(Canvas canvas, float rightX, float y) {
        canvas.drawBitmap(bitmap, rightX + offsetX - getWidth(), y + offsetY, plainPaint);
    }

    /**
     * 获取底部中心像素颜色
     */
    public int getPixelBottom() {
        // Reads the middle of the bottom row of the held, possibly trimmed, bitmap and returns a
        // packed ARGB colour int.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 1);
    }

    /**
     * 获取位图高度
     */
    public int getBitmapHeight() {
        // The height of the held bitmap, which after a trim can be smaller than getHeight.
        return bitmap.getHeight();
    }

    /**
     * 获取位图宽度
     */
    public int getBitmapWidth() {
        return bitmap.getWidth();
    }

    /**
     * 获取顶部中心像素颜色
     */
    public int getPixelTop() {
        // Reads the middle column of the top row of the held bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, 0);
    }
}
