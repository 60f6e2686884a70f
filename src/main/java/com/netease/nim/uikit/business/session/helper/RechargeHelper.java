/*
 * Builds authenticated form requests for chat billing and real-time call endpoints, and hands each
 * server reply to one shared listener. aVChatCheck runs a gating chain before a call request: a
 * feature check, then for video calls a one-time beauty settings screen or a rules dialog, both
 * driven by preference flags, and finally askForRealtime. The other public methods each post one
 * request directly. Every request starts from CommonUtils.getAuthParams and adds touid or tuid, a
 * type code and, for some modes, a chat_from value. On success the parsed response goes to
 * rechargeResultListener, and on failure null goes there, so the listener must be set before the
 * reply arrives or the result is dropped.
 */
package com.netease.nim.uikit.business.session.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.ChatMode;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.dialog.VideoChatRulesDialog;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.m.msg.MessageType;
import com.zenroro.club.sv.msg.activity.AVChatBeautySettingsActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.wordfilter.FilterCodec;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class RechargeHelper {
    /**
     * Read inside each callback when the reply arrives, not when the request is sent, so replacing
     * it redirects replies of requests still pending; while null, results are discarded.
     */
    public RechargeResultListener rechargeResultListener;

    /**
     * Mission mode needs feature 5 and skips the video checks, going straight to askForRealtime;
     * every other mode needs feature 1 and passes through avChatBeautyCheck. When a feature check
     * fails the method returns silently, leaving loadingDialog untouched and calling the listener
     * with nothing.
     */
    public void aVChatCheck(final Context context, final DelayedDialog loadingDialog, final String touid, final MediaType type, final String fromType) {
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            if (!JumpHelper.canAccessFeature(5)) {
                return;
            }
            askForRealtime(loadingDialog, touid, type, fromType);
        } else {
            if (!JumpHelper.canAccessFeature(1)) {
                return;
            }
            avChatBeautyCheck(context, loadingDialog, touid, type, fromType);
        }
    }

    /**
     * Only a video call by a user whose gender value is 2, with the "beauty_im_face_first" flag
     * still at its default true, takes the early branch. That branch ends the chain without
     * sending any call request; it opens AVChatBeautySettingsActivity with touid and fromType,
     * while type and loadingDialog are not passed on. Every other case continues to
     * avChatSheHuangCheck.
     */
    private void avChatBeautyCheck(Context context, DelayedDialog loadingDialog, String touid, MediaType type, String fromType) {
        //仅限视频，且性别为 2
        if(type == MediaType.VIDEO && UserManager.getInstance().getGender() == 2) {
            boolean bool = (boolean) UserManager.getInstance().getPrefs().get("beauty_im_face_first", true);

            if(bool) {
                //隐藏加载框
                loadingDialog.dismiss();

                // Writing false here makes the next matching video call skip this branch, so the
                // settings screen opens only on the first one.
                UserManager.getInstance().getPrefs().put("beauty_im_face_first", false);

                //显示美颜界面
                Intent intent = new Intent(context, AVChatBeautySettingsActivity.class);
                intent.putExtra("touid", touid);
                intent.putExtra("fromType", fromType);
                context.startActivity(intent);

                return;
            }


        }

        avChatSheHuangCheck(context, loadingDialog, touid, type, fromType);
    }

    /**
     * For video while "video_she_huang" is true (its default), the rules dialog is shown and
     * askForRealtime is deferred until it closes. This method never writes that flag, so the
     * dialog appears on each such call for as long as the flag stays true. Audio calls, or a false
     * flag, go straight to askForRealtime.
     */
    private void avChatSheHuangCheck(Context context, final DelayedDialog loadingDialog, final String touid, final MediaType type, final String fromType) {
        //仅限视频
        if (type == MediaType.VIDEO) {
            boolean bool = (boolean) UserManager.getInstance().getPrefs().get("video_she_huang", true);

            if (bool) {

                //显示弹窗，关闭后继续发起通话
                Dialog dialog = new VideoChatRulesDialog(context);
                // A dismiss listener fires however the dialog closes, including cancel, so closing
                // it by any route still sends the call request.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        askForRealtime(loadingDialog, touid, type, fromType);
                    }
                });
                dialog.show();

                return;
            }
        }
        askForRealtime(loadingDialog, touid, type, fromType);
    }

    /**
     * Posts to /social/im/askforrealtime. loadingDialog is used without a null check here, so
     * every path into this method must supply one; both callbacks dismiss it before notifying the
     * listener.
     */
    private void askForRealtime(final DelayedDialog loadingDialog, final String touid, final MediaType type, final String fromType) {
        loadingDialog.showWithDelay();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", touid);
        // Type code: "1" when type is null or neither AUDIO nor VIDEO, "3" for AUDIO, "4" for
        // VIDEO; a video call therefore sends type=4.
        String _type = "1";
        if (type != null) {
            if (type == MediaType.AUDIO) {
                _type = "3";
            } else if (type == MediaType.VIDEO) {
                _type = "4";
            }
        }
        params.put("type", _type);
        // Only Fast and Mission modes add chat_from; any other mode sends no chat_from key.
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Fast) {
            params.put("chat_from", "fast");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            params.put("chat_from", "yueliao");
        }
        String url = "/social/im/askforrealtime";
        // ImCheckResponse is the class the handler parses the reply into before passing it on as
        // an HttpBaseResponse.
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(params), new ApiResponseHandler(ImCheckResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                DialogFactory.dismiss(loadingDialog);
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DialogFactory.dismiss(loadingDialog);
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * Checks the code against message types in order and returns the category string for the
     * server's cat field. Text and both bqmm sticker types give "words", audio gives "voice", the
     * three custom_bar types give "baf" and image gives "pic". Any other code falls back to
     * "words".
     */
    public String getCategory(int type) {
        if (type == MessageType.text.getCode() || type == MessageType.custom_bqmm.getCode() || type == MessageType.custom_bqmm_big_face.getCode()) {
            return "words";
        }
        if (type == MessageType.audio.getCode()) {
            return "voice";
        }
        if(type == MessageType.custom_bar_text.getCode() || type == MessageType.custom_bar_image.getCode() || type == MessageType.custom_bar_audio.getCode()){
            return "baf";
        }
        if (type == MessageType.image.getCode()) {
            return "pic";
        }

        return "words";
    }
    /**
     * 检查用户财产 IM消费检查
     */
    public void imCheck(DelayedDialog loadingDialog, final String touid, final MediaType type, IMMessage content, final String fromType) {
        // Unlike askForRealtime, a null loadingDialog is allowed here; every use of it is guarded.
        if (loadingDialog != null) {
            loadingDialog.showWithDelay();
        }
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("touid", touid);
        // With a null message neither msg nor cat is sent, only touid, type and chat_from. Text
        // messages contribute their content after FilterCodec.decode, and the big face sticker,
        // sweet circle gift and comment types contribute their push content. All other types send
        // no msg.
        if (content != null) {
            String msg = null;
            if (MessageType.fromMessage(content) == MessageType.text) {
                msg = FilterCodec.decode(content.getContent());
            } else if (MessageType.fromMessage(content) == MessageType.custom_bqmm_big_face ||
                    MessageType.fromMessage(content) == MessageType.custom_sweet_circle_gift ||
                    MessageType.fromMessage(content) == MessageType.custom_sweet_circle_comment) {
                msg = content.getPushContent();
                LogUtil.getInstance().error(msg);
            }
            // msg is added only when it holds at least one character, so an empty text or push
            // content omits the key.
            if (msg != null) {
                if (!TextUtils.isEmpty(msg)) {
                    map.put("msg", msg);
                }
            }
            // The category is derived from the same message. A sweet circle gift matches none of
            // getCategory's lists, so it is sent as cat=words.
            map.put("cat", getCategory(MessageType.fromMessage(content).getCode()));
        }
        String _type = "1";
        if (type != null) {
            if (type == MediaType.AUDIO) {
                _type = "3";
            } else if (type == MediaType.VIDEO) {
                _type = "4";
            }
        }
        map.put("type", _type);

        // This is the only request that also maps Feed mode, to chat_from=feed.
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Fast) {
            map.put("chat_from", "fast");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            map.put("chat_from", "yueliao");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Feed) {
            map.put("chat_from", "feed");
        }
        String url = "/v1-1/im/check";
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(map), new ApiResponseHandler(ImCheckResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (loadingDialog != null) {
                    DialogFactory.dismiss(loadingDialog);
                }
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (loadingDialog != null) {
                    DialogFactory.dismiss(loadingDialog);
                }
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * 接受语音视频
     *
     * @param touid
     * @param type
     * @param fromType
     * @param rt_id
     */
    public void receiveAVChat(final String touid, MediaType type, String fromType, String rt_id) {
        // Posts to /social/im/accept_realtime with the call's rt_id and shows no loading dialog.
        // The type code and chat_from mapping match askForRealtime.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("touid", touid);
        String _type = "1";
        if (type != null) {
            if (type == MediaType.AUDIO) {
                _type = "3";
            } else if (type == MediaType.VIDEO) {
                _type = "4";
            }
        }
        map.put("type", _type);
        map.put("rt_id", rt_id);
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Fast) {
            map.put("chat_from", "fast");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            map.put("chat_from", "yueliao");
        }
        String url = "/social/im/accept_realtime";
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(map), new ApiResponseHandler(ImCheckResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * 拒绝语音视频通话
     *
     * @param tuid
     * @param type
     * @param fromType
     * @param rt_id
     * @param connecting_state
     */

    public void refuseFastIM(String tuid, MediaType type, String fromType, int connecting_state, String rt_id) {
        // Sends the peer under the key tuid rather than touid. The type code defaults to "3", not
        // "1", so a null type is sent as audio.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("tuid", tuid);
        String _type = "3";
        if (type != null) {
            if (type == MediaType.AUDIO) {
                _type = "3";
            } else if (type == MediaType.VIDEO) {
                _type = "4";
            }
        }
        map.put("type", _type);
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Fast) {
            map.put("chat_from", "fast");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            map.put("chat_from", "yueliao");
        }
        // The int is sent as its decimal string; a connecting_state of 0 becomes "0".
        map.put("connecting_state", "" + connecting_state);
        map.put("rt_id", rt_id);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/deny_realtime"), new RequestParams(map), new ApiResponseHandler(ImCheckResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * type and hangup are sent as raw ints with no MediaType mapping, so the caller supplies the
     * server's type code directly; for example, type 4 with hangup 1 sends type=4 and hangup=1.
     * The peer goes under tuid and the reply is parsed as ImCheckResponse.
     */
    public void getSessionCost(final String touid, int type, int hangup, final String fromType, String rt_id) {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("tuid", touid);
        map.put("type", type + "");
        map.put("hangup", hangup + "");
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Fast) {
            map.put("chat_from", "fast");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            map.put("chat_from", "yueliao");
        }
        map.put("rt_id", rt_id);
        String url = "/social/im/getsessioncost";
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(map), new ApiResponseHandler(ImCheckResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * 聊天消费
     *
     * @param touid
     * @param category
     * @param uuid
     * @param message
     */
    public void sendMessageKF(String touid, String category, String uuid, IMMessage message, final String fromType) {
        // Passes a null dynamicId, so the request carries no dynamic_id key.
        sendMessageKF(touid, category, uuid, message, fromType, null);
    }

    /**
     * Posts to /v1-1/im/chat_spend. Here cat comes from the caller instead of getCategory, no type
     * code is sent, Feed mode adds no chat_from, and the reply is parsed as
     * RechargeSuccessResponse. message is read without a null check. The msg extraction follows
     * the same rules as imCheck.
     */
    public void sendMessageKF(String touid, String category, String uuid, IMMessage message, final String fromType, String dynamicId) {
        Map<String, String> map = CommonUtils.getAuthParams();
        map.put("cat", category);
        map.put("touid", touid);
        map.put("uuid", uuid);
        String msg = null;
        if (MessageType.fromMessage(message) == MessageType.text) {
            msg = FilterCodec.decode(message.getContent());
        } else if (MessageType.fromMessage(message) == MessageType.custom_bqmm_big_face ||
                MessageType.fromMessage(message) == MessageType.custom_sweet_circle_gift ||
                MessageType.fromMessage(message) == MessageType.custom_sweet_circle_comment) {
            msg = message.getPushContent();
        }
        if (msg != null) {
            if (!TextUtils.isEmpty(msg)) {
                map.put("msg", msg);
            }
        }
        if (AvChatLauncher.parseMode(fromType) == ChatMode.Fast) {
            map.put("chat_from", "fast");
        } else if (AvChatLauncher.parseMode(fromType) == ChatMode.Mission) {
            map.put("chat_from", "yueliao");
        }
        // dynamic_id is sent only when dynamicId is non-null and non-empty.
        if (!TextUtils.isEmpty(dynamicId)) {
            map.put("dynamic_id", dynamicId);
        }
        String url = "/v1-1/im/chat_spend";
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(map), new ApiResponseHandler(RechargeSuccessResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * Posts only the auth params and rt_id to /social/im/check_realtime. The optional loading
     * dialog is shown before the request and dismissed in both callbacks.
     */
    public void agoraAVChatReceiveCheck(DelayedDialog loadingDialog, String rt_id) {
        if (loadingDialog != null) {
            loadingDialog.showWithDelay();
        }
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("rt_id", rt_id);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/check_realtime"), new RequestParams(map), new ApiResponseHandler(ImCheckResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (loadingDialog != null) {
                    DialogFactory.dismiss(loadingDialog);
                }
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(response);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (loadingDialog != null) {
                    DialogFactory.dismiss(loadingDialog);
                }
                if (rechargeResultListener != null) {
                    rechargeResultListener.result(null);
                }
            }
        });
    }

    /**
     * hbr is the parsed reply on success and null on any request failure, so implementers tell
     * failure apart by checking for null. One listener serves every request type, so it cannot
     * tell which call a reply belongs to unless only one request is pending.
     */
    public interface RechargeResultListener {
        void result(HttpBaseResponse hbr);
    }

    public RechargeResultListener getRechargeResultListener() {
        return rechargeResultListener;
    }

    public void setRechargeResultListener(RechargeResultListener rechargeResultListener) {
        this.rechargeResultListener = rechargeResultListener;
    }
}
