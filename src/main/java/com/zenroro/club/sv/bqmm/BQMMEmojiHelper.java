/*
 * Static registry that maps emoji codes to drawable resources, built by init from two parallel
 * resource arrays. init fills a map for lookup by code and a list in array order. getEmojiDrawable
 * reads that map and the saved Resources, so it must not run before init, while those fields are
 * still null.
 */
package com.zenroro.club.sv.bqmm;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.axiaodiao.huacha.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BQMMEmojiHelper {

    private static Map<Integer, EmojiItem> emojiMap;
    private static List<EmojiItem> emojiList;
    private static Resources resources;
    private static float density;

    public static void init(Context context) {
        emojiMap = new HashMap<>();
        emojiList = new ArrayList<>();
        resources = context.getResources();
        int[] emojiCodeArr = resources.getIntArray(R.array.emoji_code);
        TypedArray emojiResArr = resources.obtainTypedArray(R.array.emoji_res);
        // The two arrays are paired by index, so a length mismatch aborts init after recycling the
        // TypedArray; by then the map and list have already been replaced by empty ones.
        if (emojiCodeArr.length != emojiResArr.length()) {
            emojiResArr.recycle();
            throw new RuntimeException("Emoji resource init fail.");
        } else {
            for (int i = 0; i < emojiCodeArr.length; i++) {
                // getResourceId stores -1 when an entry is not a resource reference. A duplicate
                // code overwrites its map entry but appears twice in the list.
                EmojiItem emojiItem = new EmojiItem(emojiCodeArr[i], emojiResArr.getResourceId(i, -1));
                emojiMap.put(emojiCodeArr[i], emojiItem);
                emojiList.add(emojiItem);
            }
        }
        emojiResArr.recycle();
        density = context.getResources().getDisplayMetrics().density;
        Log.d("SystemUtils","density:"+density);
    }

    public static abstract class EmojiSpan extends ReplacementSpan {
        public static Drawable getEmojiDrawable(int emojiCode) {
            // Returns null for any code not in the map; a known code loads its drawable through
            // the Resources saved by init.
            if (emojiMap.containsKey(emojiCode)) {
                EmojiItem emojiItem = emojiMap.get(emojiCode);
                return resources.getDrawable(emojiItem.getResId());
            } else {
                return null;
            }
        }
    }

}
