/*
 * Static helpers for showing gifts: they map gift ids to a downloaded file or a bundled drawable,
 * give a fixed cost per id, and hold gifts whose download failed. getGiftUri and getSvgaPath read
 * the "download_sp" preferences that GiftDownloadService writes, under the key giftId + "_path".
 * startDownloads sends each gift to that service, which decides whether to fetch it.
 */
package com.zenroro.club.sv.gift.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.gift.download.GiftDownloadService;

import java.util.ArrayList;
import java.util.List;

public class GiftResources {

  //等待重新下载的大礼物
  private static List<InitCfgResponse.BigGift> bigGifts = new ArrayList<>();

  public static void addBigGift(InitCfgResponse.BigGift bigGift) {
    bigGifts.add(bigGift);
  }

  /**
   * Returns null when the gift has no usable source: either a downloaded-file gift with an empty
   * stored path, or a gift with no drawable mapping.
   */
  public static Uri getGiftUri(int giftId, Context context) {
    Uri giftUri;
    if (
        //使用已下载文件的礼物
        giftId == 35
            || giftId == 50009
            || giftId == 22
            || giftId == 23
            || giftId == 21
            || giftId == 46
            || giftId == 84)
    {
      String oldGiftSVGA = (String) SpUtil.of(context, "download_sp").get(giftId + "_path", "");
      if (TextUtils.isEmpty(oldGiftSVGA)) {
        return null;
      } else {
        giftUri = Uri.parse("file://" + oldGiftSVGA);
      }
    } else {
      //其他礼物使用本地资源
      int giftResId = getResourceId(giftId);
      if (giftResId == 0) {
        return null;
      } else {
        giftUri = Uri.parse("res://" + context.getPackageName() + "/" + giftResId);
      }
    }
    return giftUri;
  }

  private static int getResourceId(int giftId) {
    if (giftId == 48) {
      return R.drawable.webp_sweet;
    } else if (giftId == 50) {
      return R.drawable.webp_single_noble;
    } else {
      return 0;
    }
  }

  /**
   * Ids not listed here cost 0.
   */
  public static int getGiftCost(int giftId) {
    if (giftId == 35) {
      return 5500;
    } else if (giftId == 23) {
      return 8000;
    } else if (giftId == 22) {
      return 6500;
    } else if (giftId == 21) {
      return 2500;
    } else if (giftId == 48) {
      return 2700;
    } else if (giftId == 50) {
      return 2400;
    } else if (giftId == 50009) {
      return 3200;
    } else if (giftId == 84) {
      return 19500;
    } else if (giftId == 46) {
      return 13000;
    } else {
      return 0;
    }
  }

  public static boolean isSpecialGift(int giftId) {
    return giftId == 21;
  }

  /**
   * Hands every failed gift back to the service and then empties the list, so each retry request
   * is sent once per call.
   */
  public static void downloadPendingGifts(Context context) {
    startDownloads(context, bigGifts);
    bigGifts.clear();
  }

  /**
   * 为每个礼物启动Service，由Service判断是否需要下载
   */
  public static void startDownloads(Context context, List<InitCfgResponse.BigGift> bigGiftList) {
    // A null or empty list starts nothing; otherwise each gift gets its own startService call and
    // its own onStartCommand.
    if (bigGiftList != null && bigGiftList.size() > 0) {
      for (InitCfgResponse.BigGift bigGift : bigGiftList) {
        Intent intent = new Intent(context, GiftDownloadService.class);
        intent.putExtra("gift", bigGift);
        context.startService(intent);
      }
    }
  }

  /**
   * This set also includes 4, 48 and 50, which getGiftUri does not look up as downloaded files.
   */
  public static boolean hasSvga(int giftId) {
    if (giftId == 4
        || giftId == 21
        || giftId == 22
        || giftId == 23
        || giftId == 35
        || giftId == 48
        || giftId == 50
        || giftId == 50009
        || giftId == 84
    ) {
      return true;
    } else {
      return false;
    }
  }

  public static String getSvgaPath(int giftId, Context context) {
    String svgaPath = (String) SpUtil.of(context, "download_sp")
        .get(giftId + "_path", "");
    LogUtil.getInstance().debug("getSVGAPath--->giftId:" + giftId + "--" + svgaPath);
    // Returns "" for a gift that has no stored path.
    return svgaPath;
  }
}
