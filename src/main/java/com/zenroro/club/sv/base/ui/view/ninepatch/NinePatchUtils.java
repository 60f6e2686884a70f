/*
 * Builds NinePatchDrawable objects from bitmaps. When the bitmap carries a compiled nine-patch
 * chunk, its padding is read from the chunk and its layout bounds are fetched by reflection.
 * Otherwise the 1px border is scanned for markers: black on the top and left edges for stretch
 * regions, black on the bottom and right for content padding, and red at the ends of the bottom
 * and right edges for layout bounds. A chunk is then encoded in native byte order and the border
 * is cropped off. Either path ends in buildNinePatchDrawable, which prefers a constructor found by
 * reflection that accepts layout bounds.
 */
package com.zenroro.club.sv.base.ui.view.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchUtils {

    /**
     * Creates a NinePatchDrawable from a bitmap. If the bitmap has no nine-patch chunk, one is built
     * from the markers in its 1px border.
     *
     * @param resources The Resources object passed to the drawable
     * @param bitmap    The decoded bitmap for this patch
     * @param srcName   Source name passed to the drawable
     * @return A NinePatchDrawable, or null if no chunk could be built
     */
    public static NinePatchDrawable createNinePatchDrawable(Resources resources, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null) {
            // this is a valid nine patch image
            return createNinePatchWithChunk(resources, bitmap, chunk, srcName);
        } else {
            // this is not
            return createGeneratedNinePatch(resources, bitmap, srcName);
        }
    }

    private static NinePatchDrawable createGeneratedNinePatch(Resources resources, Bitmap bitmap, String srcName) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap needs at least one content pixel inside its 1px border in each direction. Null
        // tells the caller that no drawable was made.
        if (width < 3 || height < 3) {
            return null;
        }

        Rect padding = new Rect(0, 0, 0, 0);
        Rect layoutBounds = new Rect(0, 0, 0, 0);

        ByteBuffer chunkBuffer = encodeNinePatchChunk(bitmap, width, height, padding, layoutBounds);
        if (chunkBuffer == null) {
            return null;
        }

        // Stretch positions in the chunk have already been shifted by one, so they line up with
        // this cropped bitmap.
        width -= 2;
        height -= 2;
        Bitmap bm = Bitmap.createBitmap(bitmap, 1, 1, width, height);
        if (bm == null) {
            return null;
        }

        return buildNinePatchDrawable(resources, bm, chunkBuffer.array(), padding, layoutBounds, srcName);
    }

    private static NinePatchDrawable createNinePatchWithChunk(Resources resources, Bitmap bitmap, byte[] chunk, String srcName) {
        Rect padding = readChunkPadding(chunk);
        Rect layoutBounds = readLayoutBounds(bitmap);

        return buildNinePatchDrawable(resources, bitmap, chunk, padding, layoutBounds, srcName);
    }

    /**
     * Reads the layout that encodeNinePatchChunk writes: four header bytes, two ints, then the
     * left, right, top and bottom padding.
     */
    private static Rect readChunkPadding(byte[] chunk) {
        Rect padding = new Rect(0, 0, 0, 0);
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // skip the four header bytes and the two int fields before the padding
        buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();
        buffer.getInt();
        buffer.getInt();
        padding.left = buffer.getInt();
        padding.right = buffer.getInt();
        padding.top = buffer.getInt();
        padding.bottom = buffer.getInt();
        return padding;
    }

    private static Rect readLayoutBounds(Bitmap bitmap) {
        Rect layoutBounds = new Rect(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                Method method = bitmap.getClass().getMethod("getLayoutBounds");
                int[] bounds = (int[]) method.invoke(bitmap);
                if (bounds != null) {
                    // The array is taken as left, top, right, bottom, the order Rect.set expects.
                    layoutBounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
                }
            } catch (NoSuchMethodException e) {

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return layoutBounds;
    }

    private static ByteBuffer encodeNinePatchChunk(Bitmap bitmap, int width, int height, Rect padding,
                                                   Rect layoutBounds) {
        // NinePatch chunk
        //   ninePatch streching area
        final int[] xStretches = new int[width - 1];
        // Stretch boundaries are stored as pairs: the first black pixel of a run and the first
        // pixel after it. Example: in a 10px-wide bitmap with black at x 3 to 5, xStretches
        // becomes 3, 6.
        int xStretchCount = 0;
        final int[] yStretches = new int[height - 1];
        int yStretchCount = 0;

        // colors
        int[] colors = new int[128 - 1];

        // true means the scan is outside a black run, so the next black pixel opens one.
        boolean previousColor = true;
        for (int x = 1; x < width - 1; x++) {
            int color = bitmap.getPixel(x, 0);
            if (previousColor) {
                if (color == Color.BLACK) {
                    xStretches[xStretchCount] = x;
                    xStretchCount++;
                    previousColor = false;
                }
            } else {
                if (color != Color.BLACK) {
                    xStretches[xStretchCount] = x;
                    xStretchCount++;
                    previousColor = true;
                }
            }
        }
        if (xStretchCount == 0) {
            // The image seems to be a standard Bitmap Drawable
            return null;
        }
        // An odd count means the last black run reached the last content pixel without ending.
        if (xStretchCount % 2 == 1) {
            // ninepatch stretch area open at one side, so let it reach the end
            xStretches[xStretchCount] = width - 2;
            xStretchCount++;
        }

        previousColor = true;
        // Same run scan down the left column, for vertical stretches.
        for (int y = 1; y < height - 1; y++) {
            int color = bitmap.getPixel(0, y);
            if (previousColor) {
                if (color == Color.BLACK) {
                    yStretches[yStretchCount] = y;
                    yStretchCount++;
                    previousColor = false;
                }
            } else {
                if (color != Color.BLACK) {
                    yStretches[yStretchCount] = y;
                    yStretchCount++;
                    previousColor = true;
                }
            }
        }
        if (yStretchCount == 0) {
            // The image seems to be a standard Bitmap Drawable
            return null;
        }
        if (yStretchCount % 2 == 1) {
            // ninepatch streching area open at one side, so let it reach the end
            yStretches[yStretchCount] = height - 2;
            yStretchCount++;
        }

        // padding
        int ymax = height - 1;
        int xmax = width - 1;
        previousColor = true;

        // Padding comes from the first black run on the bottom row and, below, the right column,
        // in cropped-content coordinates. Example: width 10 with black at x 2 to 6 gives left 2 -
        // 1 = 1 and, at x 7, right 10 - 7 - 1 = 2. A run reaching the last content pixel leaves
        // right at 0.
        for (int x = 1; x < width - 1; x++) {
            int color = bitmap.getPixel(x, ymax);
            if (previousColor) {
                if (color == Color.BLACK) {
                    padding.left = x - 1;
                    previousColor = false;
                }
            } else {
                if (color != Color.BLACK) {
                    padding.right = width - x - 1;
                    break;
                }
            }
        }

        previousColor = true;
        for (int y = 1; y < height - 1; y++) {
            int color = bitmap.getPixel(xmax, y);
            if (previousColor) {
                if (color == Color.BLACK) {
                    padding.top = y - 1;
                    previousColor = false;
                }
            } else {
                if (color != Color.BLACK) {
                    padding.bottom = height - y - 1;
                    break;
                }
            }
        }

        // dynamic layout bounds
        if (bitmap.getPixel(1, ymax) == Color.RED) {
            // Red pixels at the start of the bottom row give the left layout inset as their count.
            // Example: red at x 1 and 2 with x 3 not red gives left 3 - 1 = 2.
            for (int x = 2; x < width - 1; x++) {
                int color = bitmap.getPixel(x, ymax);
                if (color != Color.RED) {
                    layoutBounds.left = x - 1;
                    break;
                }
            }
        }

        if (bitmap.getPixel(width - 2, ymax) == Color.RED) {
            // Scans back from the right end. With width 10, red at x 8 and 7 and x 6 not red gives
            // right 10 - 6 - 2 = 2.
            for (int x = width - 3; x > 0; x--) {
                int color = bitmap.getPixel(x, ymax);
                if (color != Color.RED) {
                    layoutBounds.right = width - x - 2;
                    break;
                }
            }
        }

        if (bitmap.getPixel(xmax, 1) == Color.RED) {
            for (int y = 2; y < height - 1; y++) {
                int color = bitmap.getPixel(xmax, y);
                if (color != Color.RED) {
                    layoutBounds.top = y - 1;
                    break;
                }
            }
        }
        if (bitmap.getPixel(xmax, height - 2) == Color.RED) {
            for (int y = height - 3; y > 0; y--) {
                int color = bitmap.getPixel(xmax, y);
                if (color != Color.RED) {
                    layoutBounds.bottom = height - y - 2;
                    break;
                }
            }
        }

        // patches
        int realXStrechCount = xStretchCount + 1 - (xStretches[0] > 1 ? 0 : 1)
                - (xStretches[xStretchCount - 1] < width - 2 ? 0 : 1);
        // On each axis, the patch count is the number of stretch boundaries plus one, less one for
        // each stretch touching a content edge, since that side has no fixed span. Example:
        // stretches 3, 6 in width 10 start after x 1 and end before x 8, so there are three
        // columns.
        int realYStrechCount = yStretchCount + 1 - (yStretches[0] > 1 ? 0 : 1)
                - (yStretches[yStretchCount - 1] < height - 2 ? 0 : 1);
        int totalPatches = realXStrechCount * (realYStrechCount);

        // The count is written as a single byte and the colors array holds 127 entries, so larger
        // grids are rejected.
        if (totalPatches > 127) {
            return null;
        }

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int patchIndex = 0;
        // Walks rows between consecutive y boundaries and, inside each, columns between x
        // boundaries, skipping zero-width spans. One color is recorded per nonempty patch, in
        // row-major order.
        for (int y = 0; y <= yStretchCount; y++) {
            if (y == 0) {
                top = 1;
            }
            if (y < yStretchCount) {
                bottom = yStretches[y];
            } else {
                bottom = height - 2;
            }
            if (top < bottom) {
                for (int x = 0; x <= xStretchCount; x++) {
                    if (x == 0) {
                        left = 1;
                    }
                    if (x < xStretchCount) {
                        right = xStretches[x];
                    } else {
                        right = width - 2;
                    }
                    if (left < right) {
                        // right and bottom are exclusive boundaries, so the region passed ends one
                        // pixel before them, inclusive.
                        colors[patchIndex] = getRegionColor(bitmap, left, top, right - 1, bottom - 1);
                        patchIndex++;
                    }
                    left = right;
                }
            }
            top = bottom;
        }

        // normalize stretches
        for (int i = 0; i < xStretchCount; i++) {
            // Shifts boundaries from bordered-bitmap coordinates to the cropped content, where x 1
            // becomes 0.
            xStretches[i]--;
        }
        for (int i = 0; i < yStretchCount; i++) {
            yStretches[i]--;
        }

        // The 32 bytes cover the four header bytes and seven ints. Each stretch boundary and each
        // patch color adds four bytes.
        int allocSize = 32 + xStretchCount * 4 + yStretchCount * 4 + totalPatches * 4;
        ByteBuffer buffer = ByteBuffer.allocate(allocSize).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xStretchCount);
        buffer.put((byte) yStretchCount);
        buffer.put((byte) totalPatches);
        // These two zero ints are the fields readChunkPadding skips. Another zero int follows the
        // padding, before the stretch lists.
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int i = 0; i < xStretchCount; i++) {
            buffer.putInt(xStretches[i]);
        }
        for (int i = 0; i < yStretchCount; i++) {
            buffer.putInt(yStretches[i]);
        }
        for (int i = 0; i < totalPatches; i++) {
            buffer.putInt(colors[i]);
        }
        return buffer;
    }

    /**
     * Returns the shared color of the region, 1 when the region mixes colors, or Color.TRANSPARENT
     * when its first pixel has zero alpha. Pixels that differ only while both are fully
     * transparent count as equal, so a region of 0x00FF0000 and 0x00000000 yields
     * Color.TRANSPARENT.
     */
    private static int getRegionColor(Bitmap bitmap, int left, int top, int right, int bottom) {
        int color = bitmap.getPixel(left, top);

        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int c = bitmap.getPixel(x, y);
                if (c != color) {
                    if (((c | color) & 0xff000000) != 0) {
                        // 1 marks a region without a single solid color
                        return 1;
                    }
                }
            }
        }
        if ((color & 0xff000000) == 0) {
            return Color.TRANSPARENT;
        }
        return color;
    }

    private static NinePatchDrawable buildNinePatchDrawable(Resources resources, Bitmap bitmap, byte[] chunk,
                                                            Rect padding, Rect layoutBounds, String srcName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // The six-argument constructor that also takes layout bounds is looked up by
                // reflection. If it is missing or fails, the public five-argument constructor is
                // used and the layout bounds are dropped.
                Constructor constructor = NinePatchDrawable.class.getConstructor(Resources.class, Bitmap.class,
                        byte[].class, Rect.class, Rect.class, String.class);

                return (NinePatchDrawable) constructor.newInstance(resources, bitmap, chunk, padding, layoutBounds, srcName);
            } catch (NoSuchMethodException e) {
                // fall through
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new NinePatchDrawable(resources, bitmap, chunk, padding, srcName);
    }
}
