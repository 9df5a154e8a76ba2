/*
 * Draws text from a strip of glyph images. The constructor cuts each character's column range out
 * of one resource bitmap, scales it, and records in a 128-entry table the glyph's index and
 * advance width. The drawing and measuring loops walk a char array through that table, and the pen
 * moves by the glyph width minus the shared spacing value, so spacing tightens the text. drawText
 * and its paint and highlight variants centre on x using measureChars, while drawCharsRight lays
 * text out from a right edge and backs TextRun and drawCenteredText. drawCharsRight and drawNumber
 * keep state between calls in lastX and in the cached digit array.
 */
package app.graphics.bitmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 自定义位图字体类
 * 支持多字符、缩放、文字测量和绘制
 */
public class BitmapFont {
    /**
     * Filled in the order of the characters string, so glyph i is the image for
     * characters.charAt(i).
     */
    private BitmapSprite[] glyphs;      // 字符精灵数组
    /**
     * Subtracted from every advance rather than added, so a larger value packs glyphs closer.
     * measureChars and measureReversed use it the same way, so they stay in step with the drawing
     * loops.
     */
    public int spacing;                  // 字符间距
    private float tabStop;               // 最大字符宽度的四分之一
    /**
     * Starts at -1 so the first drawNumber call always converts, because the value it is compared
     * with is never -1 once the sign is dropped.
     */
    private int cachedValue = -1;        // 缓存的数值（用于数字绘制优化）
    private char[] digits;               // 数字字符数组
    public int lineHeight;               // 行高
    /**
     * Set by drawCharsRight to the x of the last glyph it placed, which is the leftmost one. An
     * empty array leaves it unchanged.
     */
    public float lastX;                  // 最新绘制位置

    private int maxWidth;                // 最大字符宽度
    /**
     * Indexed by char code. Column 0 holds the glyph index or -1 for no image, and column 1 holds
     * the advance width. Codes not in the character set keep -1 in both columns, so they draw
     * nothing yet still move the pen by -1 - spacing.
     */
    private int[][] glyphTable;          // 字符查询表

    /**
     * 构造函数 - 创建自定义字体
     *
     * @param context        上下文
     * @param fontWidth      字体图片宽度
     * @param fontHeight     字体图片高度（保留参数）
     * @param bitmapResId    字体位图资源ID
     * @param characters     字符集字符串
     * @param charMetrics    字符度量数据 [startX, endX]
     * @param columns        列数
     * @param spacingScale   字符间距缩放
     * @param spaceScale     空格宽度缩放
     */
    public BitmapFont(Context context, int fontWidth, int fontHeight, int bitmapResId,
                      String characters, int[][] charMetrics, int columns,
                      float spacingScale, float spaceScale) {
        // pixelSize, which is fontWidth / columns, is the scale passed to cropScaled for every
        // glyph; for example, fontWidth 64 with 16 columns scales each crop by 4. The sheet is
        // loaded unscaled and untrimmed, so the x ranges in charMetrics address the resource's own
        // pixel columns.
        int index = 0;

        // 计算精灵大小缩放
        float pixelSize = (float) fontWidth / columns;

        // 加载字体位图
        BitmapSprite sprite = new BitmapSprite(context, bitmapResId, 1.0f, false, false);

        // 初始化字符精灵数组和查询表
        glyphs = new BitmapSprite[characters.length()];
        // Only codes 0 to 127 fit. A character at or above 128 in the set makes the table store in
        // the loop throw ArrayIndexOutOfBoundsException.
        glyphTable = new int[128][2];

        // 初始化查询表
        for (int i = 0; i < 128; i++) {
            for (int j = 0; j < 2; j++) {
                glyphTable[i][j] = -1;
            }
        }

        // Holds the widest glyph in pixels, which then sizes spacing, the space width, tabStop and
        // the rounded-up maxWidth field; for example, 20 with spacingScale 0.1 gives spacing 2.
        // lineHeight is read from glyph 0, so an empty character set fails there.
        float maxWidth = 0;

        // 遍历所有字符
        while (true) {
            // Each pass crops glyph index from column charMetrics[index][0] up to
            // charMetrics[index][1] at full height. A character that appears twice in the set ends
            // up pointing at its later glyph.
            if (index >= characters.length()) {
                break;
            }

            // 裁剪并缩放当前字符
            glyphs[index] = BitmapSprite.cropScaled(
                    context,
                    sprite,
                    charMetrics[index][0],
                    charMetrics[index][1],
                    pixelSize
            );

            // 获取字符并更新查询表
            char ch = characters.charAt(index);

            // 记录字符在glyphs数组中的索引
            glyphTable[ch][0] = index;
            // 记录字符宽度
            glyphTable[ch][1] = glyphs[index].getWidth();

            // 计算最大字符宽度
            maxWidth = Math.max(glyphTable[ch][1], maxWidth);

            index++;
        }

        // 计算字符间距
        spacing = (int) (spacingScale * maxWidth);

        // 获取行高
        lineHeight = glyphs[0].getHeight();

        // 处理空格字符
        float spaceWidth = spaceScale * maxWidth;
        // Space gets a width from spaceScale even when it has no image. Its index stays -1 unless
        // ' ' is in the set, so it advances without drawing. Example: maxWidth 20 and spaceScale
        // 0.5 give space 10 and '~' 5.
        glyphTable[' '][1] = (int) spaceWidth;

        // '~' 的宽度为空格的一半
        glyphTable['~'][1] = (int) (spaceWidth / 2.0F);

        tabStop = maxWidth / 4.0F;

        // 计算最大宽度
        this.maxWidth = (int) Math.ceil(maxWidth);
    }

    /**
     * 绘制多行文本（内部方法）
     */
    private void drawLinesSpaced(Canvas canvas, int x, float y, String[] lines,
                                 Paint[] paints, float lineHeight) {
        // Line i is centred horizontally on x at y + i * lineHeight, where the parameter hides the
        // field. It takes paints[i % paints.length], so when there are fewer paints than lines the
        // paints repeat in turn.
        int i = 0;
        while (i < lines.length) {
            Paint paint = paints[i % paints.length];
            String line = lines[i];
            drawTextWithPaint(canvas, x, y + i * lineHeight, line, paint);
            i++;
        }
    }

    /**
     * 检查字符是否可渲染
     */
    private boolean isRenderable(char[] chars) {
        // Only checks that each code fits the 128-entry table, so a code in range but missing from
        // the set still passes. An empty array returns true.
        int i = chars.length;
        while (--i >= 0) {
            if (chars[i] >= glyphTable.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * 以给定X为起点绘制文本（内部从右向左布局）
     */
    public void drawCenteredText(Canvas canvas, int centerX, int y, String text) {
        // measureReversed equals spacing minus measureChars, so the right edge handed to
        // drawCharsRight is centerX - spacing + measureChars and the leftmost glyph lands at
        // centerX - spacing. Example: two glyphs of width 10 with spacing 2 give measureChars 18
        // and measureReversed -16, so the right edge is centerX + 16 and the glyphs land at
        // centerX + 6 and centerX - 2.
        char[] chars = text.toCharArray();
        int width = measureReversed(chars);
        drawCharsRight(canvas, centerX - width, y, chars);
    }

    /**
     * 绘制多行文本 - 垂直居中
     *
     * @param canvas     画布
     * @param x          X坐标
     * @param centerY    中心Y坐标
     * @param lines      文本行数组
     * @param paints     画笔数组
     * @param heightScale 高度缩放比例
     */
    public void drawMultilineCentered(Canvas canvas, int x, int centerY, String[] lines,
                                      Paint[] paints, float heightScale) {
        // 单行高度
        float spacing = lineHeight;
        // The local spacing holds lineHeight and hides the field. The block is one full line plus
        // heightScale-sized steps for the rest: lineHeight 20, three lines and heightScale 1.5
        // give 20 + 2 * 30 = 80, so lines start 40 above centerY, 30 apart. No lines still count
        // as one line but draw nothing.
        float totalHeight;

        if (lines.length > 1) {
            totalHeight = spacing + (lines.length - 1) * spacing * heightScale;
        } else {
            totalHeight = spacing;
        }

        float startY = centerY - totalHeight / 2.0F;
        drawLinesSpaced(canvas, x, startY, lines, paints, lineHeight * heightScale);
    }

    /**
     * 绘制水平居中文本
     */
    public void drawText(Canvas canvas, float centerX, float y, String text) {
        char[] chars = text.toCharArray();
        int width = measureChars(chars);
        // width / 2 is integer division, so an odd width of 17 starts the text 8 pixels left of
        // centerX.
        float x = centerX - width / 2;

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            // Glyphs without an image are skipped, but the pen still moves by the table width
            // minus spacing.
            if (glyphTable[ch][0] >= 0) {
                glyphs[glyphTable[ch][0]].drawAt(canvas, x, y);
            }
            x = x + glyphTable[ch][1] - spacing;
        }
    }

    /**
     * 绘制高亮文本 - 特殊处理选中/按下状态
     *
     * @param canvas       画布
     * @param centerX      中心X坐标
     * @param y            Y坐标
     * @param text         文本内容
     * @param highlightIndex 高亮索引（每个字符占三个索引）
     */
    public void drawTextHighlight(Canvas canvas, float centerX, float y, String text, int highlightIndex) {
        char[] chars = text.toCharArray();
        int width = measureChars(chars);
        float x = centerX - width / 2;

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            // Each character owns three highlight values. i * 3 + 1 draws it at 1.2x, i * 3 and i
            // * 3 + 2 draw it at 1.1x, and anything else draws it at normal size; for example,
            // highlightIndex 4 enlarges character 1 by 1.2. The pen advance stays unscaled, so
            // neighbouring glyphs do not move.
            if (glyphTable[ch][0] >= 0) {
                // 根据索引判断是否需要特殊处理
                if (i * 3 != highlightIndex && i * 3 + 2 != highlightIndex) {
                    int offset = i * 3 + 1;
                    if (offset == highlightIndex) {
                        // 放大显示（1.2倍）
                        BitmapSprite sprite = glyphs[glyphTable[ch][0]];
                        // Shifts left by half the extra width and up by half the extra line
                        // height, so the enlargement spreads around the glyph's box. Width 10 and
                        // lineHeight 20 at 1.2 shift it by 1 and 2 pixels.
                        float expandedWidth = glyphTable[ch][1] * 1.2F;
                        float adjustX = x - (expandedWidth - glyphTable[ch][1]) / 2.0F;
                        int expandedHeight = lineHeight;
                        float expandedHeightFinal = expandedHeight * 1.2F;
                        float adjustY = y - (expandedHeightFinal - expandedHeight) / 2.0F;
                        sprite.drawScaledDefault(canvas, adjustX, adjustY, 1.2F);
                    } else {
                        // 正常显示
                        glyphs[glyphTable[ch][0]].drawAt(canvas, x, y);
                    }
                } else {
                    // 放大显示（1.1倍）
                    BitmapSprite sprite = glyphs[glyphTable[ch][0]];
                    float expandedWidth = glyphTable[ch][1] * 1.1F;
                    float adjustX = x - (expandedWidth - glyphTable[ch][1]) / 2.0F;
                    int expandedHeight = lineHeight;
                    float expandedHeightFinal = expandedHeight * 1.1F;
                    float adjustY = y - (expandedHeightFinal - expandedHeight) / 2.0F;
                    sprite.drawScaledDefault(canvas, adjustX, adjustY, 1.1F);
                }
            }
            x = x + glyphTable[ch][1] - spacing;
        }
    }

    /**
     * 使用自定义画笔绘制文本
     */
    public void drawTextWithPaint(Canvas canvas, float centerX, float y, String text, Paint paint) {
        // Same layout as drawText, but each glyph is drawn with the caller's paint instead of the
        // sprite's shared paint.
        char[] chars = text.toCharArray();
        int width = measureChars(chars);
        float x = centerX - width / 2;

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (glyphTable[ch][0] >= 0) {
                glyphs[glyphTable[ch][0]].drawWithPaint(canvas, x, y, paint);
            }
            x = x + glyphTable[ch][1] - spacing;
        }
    }

    /**
     * 绘制多行文本
     *
     * @param canvas    画布
     * @param x         X坐标
     * @param y         Y坐标
     * @param lines     文本行数组
     * @param paints    画笔数组
     */
    public void drawLines(Canvas canvas, int x, float y, String[] lines, Paint[] paints) {
        // Lines sit exactly lineHeight apart starting at y, each centred on x, and the paints
        // repeat by i % paints.length.
        for (int i = 0; i < lines.length; i++) {
            Paint paint = paints[i % paints.length];
            String text = lines[i];
            drawTextWithPaint(canvas, x, y + lineHeight * i, text, paint);
        }
    }

    /**
     * 绘制缩放文本 - 整体缩放
     *
     * @param canvas 画布
     * @param x      X坐标
     * @param y      Y坐标
     * @param text   文本
     * @param scale  缩放比例
     */
    public void drawTextScaled(Canvas canvas, int x, int y, String text, float scale) {
        float currentX = x;
        char[] chars = text.toCharArray();

        // Starts at x rather than centring. Each advance is (width - spacing) * scale, so the
        // glyph boxes span measureChars * scale in total.
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (glyphTable[ch][0] >= 0) {
                glyphs[glyphTable[ch][0]].drawScaledAt(canvas, currentX, y, scale);
            }
            currentX = currentX + glyphTable[ch][1] * scale - spacing * scale;
        }
    }

    /**
     * 准备文本块 - 预计算文本参数
     *
     * @param text 文本内容
     * @return TextRun 对象，无法渲染返回null
     */
    public TextRun prepareRun(String text) {
        // Returns null only when a code lies outside the table. The run's width is measured here
        // once, so a later change to the public spacing field is not reflected in it.
        char[] chars = text.toCharArray();
        if (isRenderable(chars)) {
            TextRun textRun = new TextRun();
            textRun.height = lineHeight;
            textRun.chars = chars;
            textRun.width = measureChars(chars);
            textRun.font = this;
            return textRun;
        }
        return null;
    }

    /**
     * 测量字符数组总宽度
     */
    public int measureChars(char[] chars) {
        // Computes sum(widths) - (n - 1) * spacing; for example, widths 10 and 10 with spacing 2
        // give 18. An empty array returns spacing, not 0.
        int width = -spacing;
        int i = chars.length;
        while (--i >= 0) {
            char ch = chars[i];
            width = width - glyphTable[ch][1] + spacing;
        }
        return -width;
    }

    /**
     * 计算负向宽度：间距总和减去字符宽度总和
     */
    public int measureReversed(char[] chars) {
        // Returns n * spacing - sum(widths), which is spacing minus measureChars and usually
        // negative. Empty input gives 0.
        int width = 0;
        int i = chars.length;
        while (--i >= 0) {
            char ch = chars[i];
            width = width - glyphTable[ch][1] + spacing;
        }
        return width;
    }

    /**
     * 绘制数字 - 缓存字符转换
     * @param canvas 画布
     * @param centerX 中心X坐标
     * @param y Y坐标
     * @param number 数字值
     */
    public void drawNumber(Canvas canvas, float centerX, float y, int number) {
        // Negative values are negated, but Integer.MIN_VALUE stays negative, so its digit text
        // keeps the '-' sign.
        if (number < 0) {
            number = -number;
        }

        // 缓存优化：相同数值不重新转换
        if (cachedValue != number) {
            // The digit array is rebuilt only when the value changes, so drawing the same number
            // again allocates nothing.
            cachedValue = number;
            digits = Integer.toString(number).toCharArray();
        }

        // 计算起始X坐标（居中）
        centerX = centerX - digits.length * glyphTable['0'][1] / 2;

        // Centring assumes every digit is as wide as '0', yet the loop advances by each digit's
        // own width and subtracts no spacing. Three digits with a '0' width of 10 start 15 left of
        // centerX.
        for (int i = 0; i < digits.length; i++) {
            char digit = digits[i];
            if (glyphTable[digit][0] >= 0) {
                glyphs[glyphTable[digit][0]].drawAt(canvas, centerX, y);
            }
            centerX += glyphTable[digit][1];
        }
    }

    /**
     * 从右侧绘制字符数组
     */
    public void drawCharsRight(Canvas canvas, float x, float y, char[] chars) {
        // x is the right edge. The loop walks from the last char backwards, places each glyph so
        // its right side meets the pen, then moves the pen to charX + spacing, which makes
        // neighbours overlap by spacing.
        int i = chars.length;
        while (--i >= 0) {
            char ch = chars[i];
            float charX = x - glyphTable[ch][1];

            if (glyphTable[ch][0] >= 0) {
                glyphs[glyphTable[ch][0]].drawAt(canvas, charX, y);
            }
            lastX = charX;
            x = charX + spacing;
        }
    }

    /**
     * 从右侧绘制字符数组（带透明度）
     */
    public void drawCharsRightAlpha(Canvas canvas, float x, float y, char[] chars, int alpha) {
        // Same right-to-left layout as drawCharsRight, drawn through the sprite's shared alpha
        // paint; lastX is not updated here.
        int i = chars.length;
        while (--i >= 0) {
            char ch = chars[i];
            float charX = x - glyphTable[ch][1];

            if (glyphTable[ch][0] >= 0) {
                glyphs[glyphTable[ch][0]].drawAlpha(canvas, charX, y, alpha);
            }
            x = charX + spacing;
        }
    }

    /**
     * 绘制文本 - 居中基线
     */
    public void drawTextBaselineCentered(Canvas canvas, float x, float y, String text) {
        // lineHeight / 2 is integer division, and y becomes the vertical middle of the line.
        drawText(canvas, x, y - lineHeight / 2, text);
    }

    /**
     * 绘制多行文本 - 居中
     */
    public void drawLinesCentered(Canvas canvas, int x, int y, String[] lines, Paint[] paints) {
        // n * lineHeight / 2 is computed in ints, so three lines of height 15 start 22 pixels
        // above y.
        drawLines(canvas, x, y - lines.length * lineHeight / 2, lines, paints);
    }

    /**
     * 绘制缩放文本 - 居中
     */
    public void drawTextScaledCentered(Canvas canvas, int x, int y, String text, float scale) {
        char[] chars = text.toCharArray();
        // The unscaled width times scale matches the span drawTextScaled produces. Both offsets
        // are truncated to int before drawing.
        int width = measureChars(chars);
        drawTextScaled(canvas, (int) (x - width * scale / 2.0F), (int) (y - lineHeight * scale / 2.0F), text, scale);
    }

    /**
     * 测量文本宽度
     */
    public int measureText(String text) {
        char[] chars = text.toCharArray();
        return measureChars(chars);
    }

    /**
     * 文本块内部类 - 预处理的文本绘制数据
     */
    public class TextRun {
        /**
         * Filled by prepareRun. Every draw method forwards to font and lays chars out from a right
         * edge it derives from x.
         */
        public int height;              // 行高
        public char[] chars;            // 字符数组
        public BitmapFont font;         // 字体引用
        public int width;               // 文本宽度

        public TextRun() {
        }

        /**
         * 绘制文本块
         */
        public void drawAt(Canvas canvas, int x, int y) {
            // A right edge of x + width puts the first glyph's left side at x, since the run spans
            // exactly width.
            font.drawCharsRight(canvas, x + width, y, chars);
        }

        /**
         * 绘制文本块（带透明度）
         */
        public void drawWithAlpha(Canvas canvas, int x, int y, int alpha) {
            font.drawCharsRightAlpha(canvas, x + width, y, chars, alpha);
        }

        /**
         * 绘制文本块 - 居中
         */
        public void drawCenteredRun(Canvas canvas, int x, int y) {
            // A right edge of x + width / 2 centres the run on x, and y - height / 2 centres it
            // vertically.
            font.drawCharsRight(canvas, x + width / 2, y - height / 2, chars);
        }

        /**
         * 绘制文本块 - 水平居中
         */
        public void drawHCenteredRun(Canvas canvas, int x, int y) {
            font.drawCharsRight(canvas, x + width / 2, y, chars);
        }

        /**
         * 简单绘制
         */
        public void draw(Canvas canvas, int x, int y) {
            // Here x is the right edge of the text, not its left.
            font.drawCharsRight(canvas, x, y, chars);
        }

        /**
         * 绘制文本块（带透明度）
         */
        public void drawAlphaAt(Canvas canvas, int x, int y, int alpha) {
            font.drawCharsRightAlpha(canvas, x, y, chars, alpha);
        }

        /**
         * 获取文本块高度
         */
        public int getHeight() {
            return height;
        }

        /**
         * 获取文本块宽度
         */
        public int getWidth() {
            return width;
        }
    }
}
