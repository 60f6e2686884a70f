/*
 * Row view that hosts the shared preview. setUp binds a url and position, play() takes over a new
 * TextureView for the manager and registers itself as the active row, and hide() gives the texture
 * up. Because a new TextureView is built on every play(), its surface callback makes the manager
 * prepare a fresh player. updateBackground shows the background view only for landscape video.
 */
package com.zenroro.club.sv.room.listplay;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.RoundOutlineProvider;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

//自定义播放器view 主要是为了展示和监听界面逻辑
public class ListPlayView extends FrameLayout {

    private String url;
    private int position;
    private ViewGroup textureContainer;
    private View textureBg;

    public ListPlayView(Context context) {
        super(context);
        initViews(context);
    }

    public ListPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public ListPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, getLayoutId(), this);
        textureContainer = (ViewGroup) findViewById(R.id.texture_container);
        textureBg = findViewById(R.id.texture_bg);
    }

    private int getLayoutId() {
        return R.layout.list_play_layout;
    }


    public void setUp(String url, int position) {
        // Rebinding to the same url keeps whatever is playing.
        if (this.url != null && this.url.equals(url)) {
            return;
        }
        // If this view's previous url is the one the manager is playing, that playback stops
        // before the view takes the new item; setUp itself never starts playback.
        if (isSameSource()) {
            ListPlayManager.getInstance().stop();
        }
        this.url = url;
        this.position = position;
    }

    private void addTextureToContainer() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textureContainer.addView(ListPlayManager.getInstance().getTextureView(), layoutParams);
    }

    private void createTexture() {
        // Detaching the old view and clearing the kept texture first makes the manager treat the
        // new view's texture as fresh and prepare a player.
        removeTexture();
        TextureView textureView = new TextureView(NimSessionHelper.getAppContext());
        // The 8 dp rounded clip relies on outline support from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textureView.setOutlineProvider(new RoundOutlineProvider(ScreenUtil.dip2px(8)));
            textureView.setClipToOutline(true);
        }
        textureView.setSurfaceTextureListener(ListPlayManager.getInstance());
        ListPlayManager.getInstance().setTextureView(textureView);
    }

    private boolean isSameSource() {
        return (url != null && (ListPlayManager.getInstance().getUrl() != null) && ListPlayManager.getInstance().getUrl().equals(url));
    }

    private void removeTexture() {
        ListPlayManager.getInstance().setSurfaceTexture(null);
        TextureView textureView = ListPlayManager.getInstance().getTextureView();
        if (textureView != null && textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
    }


    /**
     * The previously active row is hidden first, so only one row shows the preview.
     */
    public void play() {
        if (ListPlayManager.getInstance().getPlayView() != null) {
            ListPlayManager.getInstance().getPlayView().hide();
            ListPlayManager.getInstance().setPlayView(null);
        }
        textureBg.setVisibility(GONE);
        setVisibility(VISIBLE);
        createTexture();
        addTextureToContainer();
        // The url is stored after the texture is attached; the surface callback that prepares the
        // player comes later, once the view is laid out.
        ListPlayManager.getInstance().setUrl(url);
        ListPlayManager.getInstance().setPosition(position);
        ListPlayManager.getInstance().setPlayView(this);
    }

    public void hide() {
        // Detaching the texture lets the manager's destroy callback release the player; INVISIBLE
        // keeps the row's layout space.
        removeTexture();
        textureBg.setVisibility(GONE);
        setVisibility(INVISIBLE);
    }


    public void updateBackground() {
        // Wider-than-tall video shows the background behind the letterboxed frame; portrait or
        // square video hides it.
        if (ListPlayManager.getInstance().getVideoWidth() > ListPlayManager.getInstance().getVideoHeight()) {
            textureBg.setVisibility(VISIBLE);
        } else {
            textureBg.setVisibility(GONE);
        }
    }
}
