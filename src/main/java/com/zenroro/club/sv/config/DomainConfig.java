/*
 * Resolves backend, CDN and upload hosts and the URLs built on them from a table of host rows,
 * selected by a static index. initDomainIndex reads the saved index and custom host from the
 * "version_sp" preferences and sets the log switch. setDomainAndCustomHost writes the index and
 * custom host, and saveDomainSettings writes the hosts of the selected row. URL getters read the
 * table and index at call time, so switching changes later calls but not URLs already built. The
 * news-portal page URLs are fixed when the class loads.
 */
package com.zenroro.club.sv.config;

import android.net.Uri;
import android.text.TextUtils;

import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.chat.tips.NimSessionHelper;

public class DomainConfig {

    /**
     * Rows are environments picked by currentDomainIndex; columns are API, CDN and upload hosts.
     * Row 4 is the custom row whose API and upload hosts are replaced at runtime.
     */
    private static String[][] domainTable = new String[][] {
            // 正式环境
            {
                    "https://api.cdn.service.example",
                    "http://h5.static.service.example/imgs",
                    "https://upload.cdn.service.example",
            },
            // 测试环境
            {
                    "http://api.test.example",
                    "http://h5.test.example/imgs",
                    "http://upload.test.example",
            },
            // 预发布环境
            {
                    "http://api.pre.example",
                    "http://h5.pre.example/imgs",
                    "http://upload.pre.example",
            },
            // 开发环境
            {
                    "http://api.dev.example",
                    "http://h5.dev.example/imgs",
                    "http://upload.dev.example",
            },
            // 自定义
            {
                    "http://192.168.0.103",
                    "http://h5.test.example/imgs",
                    "http://upload.test.example",
            }
    };

    private static String newsHost = "http://news.portal.example";

    /**
     * Built from newsHost, so getAgreementUrl returns the same page whichever environment row is
     * selected.
     */
    private static final String agreementUrl = newsHost + "/?p=2741";

    // 初始化index
    public static int currentDomainIndex = 0;

    /**
     * These pages use newsHost rather than domainTable, so they do not follow environment
     * switches.
     */
    public static final String helpUrl = newsHost + "/?p=1351";
    public static final String guideUrl = newsHost + "/?p=1490";
    public static final String rulesUrl = newsHost + "/?p=917";
    public static final String noticeUrl = newsHost + "/?p=2224";
    public static final String activityUrl = newsHost + "/?p=2236";
    public static final String faqUrl = newsHost + "/?p=2354";
    public static final String vipUrl = newsHost + "/?p=2765";
    public static final String contactUrl = newsHost + "/?p=2754";
    public static final String privacyUrl = newsHost + "/?p=3245";

    /**
     * 获取API域名
     */
    private static String getApiHost() {
        // The index must be within 0..4 or this throws ArrayIndexOutOfBoundsException. Every
        // getter that reads a host shares this precondition.
        return domainTable[currentDomainIndex][0];
    }

    /**
     * 设置切换域名
     */
    public static void setDomainIndex(int domainIndex) {
        // Sets the index without a range check and without saving it. On the next start
        // initDomainIndex replaces it with the saved value.
        DomainConfig.currentDomainIndex = domainIndex;
    }

    public static String getAgreementUrl() {
        return DomainConfig.agreementUrl;
    }

    public static String getImageIndexUrl() {
        return domainTable[currentDomainIndex][2] + "/image/index";
    }

    public static void initDomainIndex() {
        SpUtil preferences = SpUtil.of( NimSessionHelper.getAppContext(), "version_sp");
        // The current index is the default, so with nothing saved the index stays at its start
        // value of 0. The cast needs the stored value to be an Integer.
        int localSaveValue = (int) preferences.get("domain_local_save", currentDomainIndex);
        if (localSaveValue == 4) {
            String customDomain = (String) preferences.get("domain_custom_save", "");
            if (!TextUtils.isEmpty(customDomain)) {
                // Row 4 gets the saved host as both its API and upload host. Its CDN column keeps
                // the test CDN host.
                domainTable[localSaveValue][0] = domainTable[localSaveValue][2] = customDomain;
                currentDomainIndex = localSaveValue;
            } else {
                // A custom choice with no saved host falls back to the test row.
                currentDomainIndex = 1;
            }
        } else {
            // Any other saved index is used as it is, with no range check.
            currentDomainIndex = localSaveValue;
        }
        // The saved log switch defaults to LogUtil's current state, so with nothing saved logging
        // is left unchanged.
        boolean localLoEnable = (boolean) preferences.get("domain_log_save", LogUtil.getInstance().isEnabled());
        LogUtil.getInstance().setEnabled(localLoEnable);
    }

    public static void saveDomainSettings() {
        SpUtil buglyPrefs = SpUtil.of(NimSessionHelper.getAppContext(), "version_sp");
        // Stores the three hosts of the selected row. initDomainIndex does not read these keys
        // back; it restores only the index and the custom host.
        buglyPrefs.put("domain_url_api", domainTable[currentDomainIndex][0]);
        buglyPrefs.put("domain_url_cdn", domainTable[currentDomainIndex][1]);
        buglyPrefs.put("domain_url_upload", domainTable[currentDomainIndex][2]);
    }

    public static String getApiUrl(String path) {
        return getApiHost() + path;
    }

    /**
     * True for a URL on the host of the page a web screen was opened with, or on the API host.
     */
    public static boolean isAppHost(String url, String startUrl) {
        // Parsing a string that has no host yields a null host, which makes the method return
        // false.
        String host = Uri.parse(url).getHost();
        // With a null startUrl, startHost stays null and equalsIgnoreCase(null) is false, so only
        // the API host can match.
        String startHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
        String apiHost = Uri.parse(getApiUrl("/")).getHost();
        return host != null && (host.equalsIgnoreCase(startHost) || host.equalsIgnoreCase(apiHost));
    }

    /**
     * 获取CDN组域名
     */
    private static String getCdnHost() {
        return domainTable[currentDomainIndex][1];
    }

    public static String getHonorImageUrl(String gender, int level) {
        // Version 0 is always appended. Gender "m" and level 3 give CDN host +
        // "/images/honor/m/3.jpg?v=0".
        return buildHonorImageUrl(gender, String.valueOf(level), 0);
    }

    public static String getImgiftUrl(String img) {
        return getCdnHost() + "/images/imgift/webp/" + img + ".webp";
    }

    public static String buildHonorImageUrl(String gender, String levelOrMonth, int version) {
        return getCdnHost() + "/images/honor/" + gender + "/" + levelOrMonth + ".jpg?v=" + version;
    }

    public static String getGiftUrl(int giftId) {
        // Ids from 50000 up use the imgift folder, the same folder as getImgiftUrl. 50001 gives
        // ".../images/imgift/webp/50001.webp", while 120 gives ".../images/gift/webp/120.webp".
        if(giftId>=50000){
            return getCdnHost() + "/images/imgift/webp/" + giftId + ".webp";
        }
        return getCdnHost() + "/images/gift/webp/" + giftId + ".webp";
    }

    /**
     * 获取气泡图片地址
     */
    public static String getBubbleUrl(String bubbleId, String isOther) {
        return getCdnHost() + "/images/bubble/android/" + bubbleId + "/" + isOther + ".png";
    }

    /**
     * 设置自定义域名
     * @param api 自定义接口域名
     * @param cdn 自定义CDN域名
     * @param upload 自定义上传域名
     */
    public static void setCustomDomains(String api, String cdn, String upload) {
        // Overwrites whichever row is currently selected, built-in rows included. The change lives
        // only in memory until the process ends.
        domainTable[currentDomainIndex][0] = api;
        domainTable[currentDomainIndex][1] = cdn;
        domainTable[currentDomainIndex][2] = upload;
    }

    public static void setDomainAndCustomHost(int domainIndex, String customHost) {
        // The index is saved before the check below, so any value passed here, even one out of
        // range, is restored on the next start.
        currentDomainIndex = domainIndex;
        SpUtil preferences = SpUtil.of(NimSessionHelper.getAppContext(), "version_sp");
        preferences.put("domain_local_save", currentDomainIndex);
        if(currentDomainIndex == 4) {
            // Only row 4 takes the custom host, as API and upload host. An empty customHost
            // empties both now, and on the next start initDomainIndex falls back to row 1.
            domainTable[currentDomainIndex][0] = domainTable[currentDomainIndex][2] = customHost;
            preferences.put("domain_custom_save", customHost);
        }
    }
}
