package com.coloros.ocrscanner.translator;

import androidx.annotation.NonNull;

/**
 * The upright box of one OCR region on the result view: its bounding box string is either four
 * corners ("x1,y1,...,x4,y4") or "x,y,width,height". offset is the room the text may grow into on
 * the right. A string that can't be read gives an empty box at 0,0.
 */
class TextBlock {
    int left;
    int top;
    int width;
    int height;
    int offset;

    TextBlock(String boundingBox) {
        if (boundingBox == null) {
            return;
        }
        String[] keys = boundingBox.split(",");
        try {
            if (keys.length == 8) {
                int minX = Integer.MAX_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int maxY = Integer.MIN_VALUE;
                for (int i = 0; i < 8; i += 2) {
                    int x = Integer.parseInt(keys[i].trim());
                    int y = Integer.parseInt(keys[i + 1].trim());
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
                left = minX;
                top = minY;
                width = maxX - minX;
                height = maxY - minY;
            } else if (keys.length == 4) {
                left = Integer.parseInt(keys[0].trim());
                top = Integer.parseInt(keys[1].trim());
                width = Integer.parseInt(keys[2].trim());
                height = Integer.parseInt(keys[3].trim());
            }
        } catch (NumberFormatException e) {
            left = 0;
            top = 0;
            width = 0;
            height = 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "TextBlock[" + left + "," + top + "," + width + "x" + height + ", offset " + offset + "]";
    }
}
