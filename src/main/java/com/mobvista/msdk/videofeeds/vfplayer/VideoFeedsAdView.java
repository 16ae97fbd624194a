/*
 * Shows a video feed ad: it inflates a layout holding a player, an icon, the app name, a star
 * rating, a description and a call-to-action button, binds them to a campaign taken from a
 * download task, and sends clicks to a click handler. setDatas has to run before the view is
 * attached. It stores the campaign, listener and unit setting, picks the video source, and sets
 * dataReady from the player's init result. onAttachedToWindow then calls play once, and play
 * chooses autoplay or a tap-to-play end view from the unit setting and the network. pause, resume,
 * start and release forward to the player and keep the paused flag, which onWindowFocusChanged
 * reads before it adds or removes the surface.
 */
package com.mobvista.msdk.videofeeds.vfplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.msdk.base.common.image.ImageLoader;
import com.mobvista.msdk.base.common.image.ImageLoaderListener;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.DeviceUtil;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.base.utils.ResourceUtil;
import com.mobvista.msdk.click.CampaignClickHandler;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.NativeListener;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videocommon.cache.CampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownloadTask;
import com.mobvista.msdk.videocommon.view.MyImageView;
import com.mobvista.msdk.videocommon.view.StarLevelView;
import com.mobvista.msdk.videofeeds.cache.VideoFeedsCache;
import com.mobvista.msdk.videofeeds.constant.VideoFeedsConstants;
import com.mobvista.msdk.videofeeds.listener.VideoFeedsAdListener;
import com.mobvista.msdk.videofeeds.listener.VideoFeedsPlayerHandler;
import com.mobvista.msdk.widget.AbstractClickListener;

import java.io.File;
import java.util.Map;

public class VideoFeedsAdView extends LinearLayout {
    private static final String TAG = VideoFeedsAdView.class.getName();
    public static final String INTENT_FILTERN_ACTION = "com.mobvista.msdk.adview";
    public static final String INTENT_DATA_CUR_POSITION = "cur_position";
    /**
     * Fallback width used in setDatas when the campaign's resolution gives no positive width, and
     * also when the screen width is not positive.
     */
    public static final float WIDTH_DEFAUL = 1280.0f;
    /**
     * Fallback height used in setDatas when the campaign's resolution gives no positive height.
     */
    public static final float HEIGHT_DEFAUL = 720.0f;
    /**
     * 是否第一次自动播放过了
     */
    private boolean hasAutoPlayed = false;
    /**
     * Set true by pause and false by resume or start, and only when playerView exists;
     * onWindowFocusChanged leaves the surface alone while it is true.
     */
    private boolean paused = false;
    /**
     * Set by initViews when the layout is missing; setDatas then returns at once, because none of
     * the child views were found.
     */
    private boolean resourceNotFound = false;
    private String unitId;
    /**
     * Comes only from downloadTask.getCampaign() in setDatas, so it stays null until a download
     * task carrying a campaign is supplied.
     */
    private CampaignEx campaign;
    private UnitSetting autoPlaySetting;
    private Context context;

    private LinearLayout mainLayout;
    private VideoFeedsPlayerView playerView;
    private TextView ctaView;
    private TextView appNameView;
    private TextView descView;
    private StarLevelView starLevelView;

    /**
     * Kept after a successful icon load so that release can detach it from iconView and drop the
     * reference.
     */
    Bitmap iconBitmap;
    MyImageView iconView;

    // 点击跳转handler
    private CampaignClickHandler clickHandler;

    /**
     * True only when playerView.initVFPData accepted a non-empty video URL; play does nothing and
     * onAttachedToWindow reports an error while it is false.
     */
    private boolean dataReady;
    private   VideoFeedsAdListener adListener;
    /**
     * Rebuilt on each setDatas that has a campaign, and registered in VideoFeedsCache.listenerMap
     * under unitId so that other code can reach it by unit.
     */
    private   VideoFeedsPlayerHandler playerController;
    private CampaignDownloadTask downloadTask;
    /**
     * Filled by resolveVideoUrl in setDatas and passed to the player's init; an empty value leaves
     * dataReady false.
     */
    private String videoUrl;

    public VideoFeedsAdView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoFeedsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Returns 0 for null, empty or unparsable text, so "abc" gives 0 and the caller's "<= 0" check
     * swaps in a default size.
     */
    private static float parseFloatOrZero(String s) {
        float f = 0.0f;
        try {
            if (!TextUtils.isEmpty(s)) {
                f = Float.parseFloat(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * 已下载完成且本地文件存在时返回本地路径，否则返回网络url
     */
    private String resolveVideoUrl() {
        // Returns null when downloadTask or campaign is null, or when the task is not in state 5
        // and the campaign has no encoded URL; any exception gives "" instead. In state 5, a blank
        // local path or a missing file falls back to the network URL. setDatas treats null and ""
        // alike through TextUtils.isEmpty.
        String videoUrl=null;
        try {
            if (downloadTask!=null&&campaign!=null) {
                // The local file path is considered only when the task reports state 5; every
                // other state goes straight to the network URL.
                if (downloadTask.getState()==5){
                    LogUtil.debug(TAG, "进来的时候 发现已经下载好 获取本地文件地址");
                    videoUrl =  downloadTask.getLocalFilePath();
                    if (TextUtils.isEmpty(videoUrl)|| !(new File(videoUrl).exists())){
                        LogUtil.debug(TAG, "localurl为空 或者本地文件 不存在 获取网络url");
                        videoUrl = campaign.getVideoUrlEncode();
                    }
                }else{
                    LogUtil.debug(TAG, "进来的时候 没有下载好 获取网络url");
                    if (!TextUtils.isEmpty(campaign.getVideoUrlEncode())) {
                        videoUrl = campaign.getVideoUrlEncode();
                    }else{
                        LogUtil.debug(TAG, "获取videoUrl为空");
                        return null;
                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
            videoUrl = "";
        }
        return videoUrl;
    }



    /**
     * Looks up the layout and each child by resource name, keeps the child references that
     * setDatas and the playback methods use, and adds the inflated tree so it fills this view. Any
     * exception is only printed, so fields can stay null.
     */
    private void initViews(Context context) {
        try {
            this.context = context;
            int resId = ResourceUtil.getResId(context,
                    "mobvista_feeds_ad_view", "layout");
            // -1 is the value this code treats as "layout not resolved"; in that case no children
            // exist and resourceNotFound blocks later setup.
            if (resId != -1) {
                View view = View.inflate(context, resId, null);

                mainLayout = (LinearLayout) view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_ll_main", "id"));

                iconView = (MyImageView) view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_iv_icon", "id"));
                appNameView = (TextView) view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_tv_appName", "id"));
                starLevelView = (StarLevelView) view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_sv_level", "id"));

                descView = (TextView) view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_tv_desc", "id"));
                ctaView = (TextView)view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_tv_cta", "id"));
                playerView = (VideoFeedsPlayerView) view
                        .findViewById(ResourceUtil.getResId(context,
                                "mobvista_feeds_vfpv", "id"));
                addView(view, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
            } else {
                resourceNotFound = true;
                LogUtil.error(TAG, "not found resource");
                // The ad listener is only assigned in setDatas, which runs after construction.
                if (adListener != null) {
                    adListener.onError("not found resource");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no context or when the check throws, so play then shows the end
     * view instead of autoplaying.
     */
    private boolean isWifiConnected() {
        boolean isWifiConnected = false;
        try {
            if (getContext() != null) {
                isWifiConnected = DeviceUtil
                        .isWifiConnected(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifiConnected;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            LogUtil.debug(TAG, "onAttachedToWindow");
            // Autoplay runs at most once per view, on the first attach with data ready;
            // hasAutoPlayed is never reset, so attaching again after a detach does not replay.
            // Without data, every attach reports "player init error" to the listener, if one is
            // set.
            if (dataReady) {
                if (!hasAutoPlayed) {
                    play();
                    hasAutoPlayed = true;
                }
            } else {
                if (adListener != null) {
                    adListener.onError("player init error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            LogUtil.debug(TAG, "onDetachedFromWindow");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        try {
            LogUtil.debug(TAG, "=============onWindowFocusChanged hasWindowFocus:" + hasWindowFocus);
            // Reacts only after the first autoplay and while the host has not paused. Gaining
            // focus re-adds the surface and losing it removes it, without touching the paused
            // flag.
            if (dataReady && hasAutoPlayed && !paused) {
                if (hasWindowFocus) {
                    LogUtil.error(TAG, "onWindowFocusChanged start ");
                    playerView.addSurfaceView();
                } else {
                    LogUtil.error(TAG, "onWindowFocusChanged pause 暂停");
                    playerView.removeSurface();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only marks paused when a player exists, so onWindowFocusChanged keeps managing the surface
     * if playerView is null.
     */
    public void pause() {
        try {
            if (playerView != null) {
                playerView.pause();
                paused = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            // Requires dataReady, so play before a successful setDatas, or after a failed player
            // init, does nothing.
            if (playerView != null && dataReady) {
                try {
                    if (CampaignCache.getInstance() != null) {
                        if (campaign != null) {
                            // Records the campaign with its unit id in the shared campaign cache
                            // on every play call, not just the first one.
                            CampaignCache.getInstance().record(campaign, unitId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (downloadTask != null) {
                    // Marks the task as in use and not released while the ad is showing; release
                    // later sets it back to released.
                    downloadTask.setInUse(true);
                }
                downloadTask.setReleased(false);
                try {
                    // Defaults to 1 when no unit setting was supplied. Type 1 plays only on Wi-Fi
                    // and otherwise shows the end view, 2 always shows the end view, 3 always
                    // plays from 0, and any other value shows the end view.
                    int autoPlayType = 1;
                    if (autoPlaySetting != null) {
                        autoPlayType = autoPlaySetting.getAutoPlayType();
                        LogUtil.debug(TAG, "========autoPlayType：" + autoPlayType);
                    }
                    if (autoPlayType == 1) {
                        boolean isWifi = isWifiConnected();
                        if (isWifi) {
                            LogUtil.debug(TAG, "========wifi下自动播放");
                            playerView.playVideo(0);
                        } else {
                            LogUtil.debug(TAG, "========wifi下自动播放 但目前不是wifi环境 现在为点击播放");
                            playerView.showPlayEndView();
                        }
                    } else if (autoPlayType == 2) {
                        LogUtil.debug(TAG, "========点击播放");
                        playerView.showPlayEndView();
                    } else if (autoPlayType == 3) {
                        LogUtil.debug(TAG, "========自动播放");
                        playerView.playVideo(0);
                    } else {
                        LogUtil.debug(TAG, "=======else 点击播放");
                        playerView.showPlayEndView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player, detaches the icon bitmap and marks the download task released.
     * dataReady and hasAutoPlayed are left as they are, so play after release still passes its
     * checks.
     */
    public void release() {
        try {
            if (playerView != null) {
                playerView.release();
            }
            if (iconBitmap != null && !iconBitmap.isRecycled()){
                // Only detaches and drops the bitmap; it is not recycled here, and a bitmap that
                // is already recycled is left referenced.
                iconView.setImageBitmap(null);
                iconBitmap=null;
            }
            try {
                if (downloadTask != null) {
                    downloadTask.setReleased(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (playerView != null) {
                LogUtil.debug(TAG, "onResume========");
                playerView.onResume();
                paused = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The key order matters: unit_id and the ad listener are read before the player handler is
     * built, because the handler receives both. All campaign-dependent work, including styling and
     * click wiring, runs only when a download task with a non-null campaign is given. Otherwise
     * only unitId, the listener and the unit setting are stored.
     */
    public void setDatas(Map<String, Object> settings) {

        try {
            if (resourceNotFound) {
                return;
            }
            if (settings == null) {
                LogUtil.debug(TAG, "数据设置失败");
                return;
            }



            //数据初始化
            if (settings.containsKey("unit_id")) {
                // A non-String unit_id is logged and ignored, so unitId keeps any earlier value,
                // or stays null.
                Object unitObj = settings.get("unit_id");
                if (unitObj instanceof String) {
                    unitId = (String) unitObj;
                } else {
                    LogUtil.error(TAG, "unitId error format");
                }
            }


            if (settings.containsKey(VideoFeedsConstants.KEY_AD_LISTENER)) {
                Object adListenerObj = settings.get(VideoFeedsConstants.KEY_AD_LISTENER);
                // A missing, null or wrongly typed value is ignored and the earlier listener is
                // kept; the same holds for the unit setting and the download task below.
                if (adListenerObj != null && adListenerObj instanceof VideoFeedsAdListener) {
                    adListener = (VideoFeedsAdListener) adListenerObj;
                }
            }

            if (settings.containsKey(VideoFeedsConstants.KEY_UNIT_SETTING)) {
                Object autoPlaySettingObj = settings.get(VideoFeedsConstants.KEY_UNIT_SETTING);
                if (autoPlaySettingObj != null && autoPlaySettingObj instanceof UnitSetting) {
                    autoPlaySetting = (UnitSetting) autoPlaySettingObj;
                }
            }

            if (settings.containsKey(VideoFeedsConstants.KEY_DOWNLOAD_TASK)) {
                Object downloadTaskObj = settings.get(VideoFeedsConstants.KEY_DOWNLOAD_TASK);
                if (downloadTaskObj != null && downloadTaskObj instanceof CampaignDownloadTask) {
                    downloadTask = (CampaignDownloadTask) downloadTaskObj;
                    if (downloadTask != null) {
                        CampaignEx campaignObj = downloadTask.getCampaign();
                        if (campaignObj != null) {
                            campaign = campaignObj;

                            try {
                                //播放器初始化及数据准备
                                dataReady = false;
                                if (playerView != null) {
                                    playerController = new VideoFeedsPlayerHandler(downloadTask, context, campaign, unitId, adListener);
                                    // The handler is registered only for a non-empty unitId; a
                                    // later setDatas with the same unitId replaces the earlier
                                    // entry.
                                    if (VideoFeedsCache.listenerMap != null && !TextUtils.isEmpty(unitId) && playerController != null) {
                                        VideoFeedsCache.listenerMap.put(unitId, playerController);
                                    }
                                    if (downloadTask != null && campaign != null) {
                                        videoUrl = resolveVideoUrl();
                                    }
                                    // An empty URL skips init entirely, so dataReady stays false
                                    // and attaching reports "player init error".
                                    if(!TextUtils.isEmpty(videoUrl)) {
                                        dataReady = playerView.initVFPData(videoUrl, campaign, playerController, unitId);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (settings != null) {
                                if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                                    // Loads asynchronously; the callback sets the icon only for a
                                    // live bitmap, and a failed load leaves the layout's default
                                    // icon.
                                    ImageLoader.getInstance(getContext()).load(campaign.getIconUrl(), new ImageLoaderListener() {

                                        @Override
                                        public void onSuccessLoad(Bitmap bmp, String url) {
                                            if (iconView != null && bmp != null && !bmp.isRecycled()) {
                                                iconBitmap = bmp;
                                                iconView.setImageBitmap(bmp);

                                            }
                                        }

                                        @Override
                                        public void onFailLoad(String message, String url) {

                                        }
                                    });
                                }
                                // The appended "" makes a null getter result show as the text
                                // "null" instead of throwing.
                                appNameView.setText(campaign.getAppName() + "");
                                ctaView.setText(campaign.getAdCall() + "");
                                descView.setText(campaign.getAppDesc() + "");

                                // A rating of 0 or below shows as 5 stars; for example 0 becomes
                                // 5, while 3.5 is shown as 3.5.
                                double rating = campaign.getRating();
                                if (rating <= 0) {
                                    rating = 5;
                                }
                                starLevelView.initScore(rating);


                                if (settings.containsKey("video_feeds_main_color")) {
                                    // The value is used as a resource id. A value that is not an
                                    // Integer throws in the cast, and the outer catch then ends
                                    // setDatas, which skips the remaining styling, the size
                                    // calculation and the click setup.
                                    int video_feeds_main_color = (int) settings.get("video_feeds_main_color");
                                    mainLayout.setBackgroundResource(video_feeds_main_color);
                                }


                                if (settings.containsKey("video_feeds_cta_color")) {
                                    int video_feeds_cta_color = (int) settings.get("video_feeds_cta_color");
                                    ctaView.setBackgroundResource(video_feeds_cta_color);
                                }
                                if (settings.containsKey("video_feeds_desc_font")) {
                                    int fontStyle = (int) settings.get("video_feeds_desc_font");
                                    // Codes 1 to 5 pick default, default bold, monospace, sans
                                    // serif and serif; any other code leaves the layout's
                                    // typeface.
                                    switch (fontStyle) {
                                        case 1:
                                            descView.setTypeface(Typeface.DEFAULT);
                                            break;
                                        case 2:
                                            descView.setTypeface(Typeface.DEFAULT_BOLD);
                                            break;
                                        case 3:
                                            descView.setTypeface(Typeface.MONOSPACE);
                                            break;
                                        case 4:
                                            descView.setTypeface(Typeface.SANS_SERIF);
                                            break;
                                        case 5:
                                            descView.setTypeface(Typeface.SERIF);
                                            break;
                                    }
                                }

                                if (settings.containsKey("video_feeds_desc_size")) {
                                    int video_feeds_desc_size = (int) settings.get("video_feeds_desc_size");
                                    // The size is taken as raw pixels, not scaled units, so the
                                    // same number looks smaller on denser screens.
                                    descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, video_feeds_desc_size);
                                }

                                if (settings.containsKey("video_feeds_desc_color")) {
                                    int video_feeds_desc_color = (int) settings.get("video_feeds_desc_color");
                                    // The value is a color resource id that is resolved through
                                    // getResources, not a packed color.
                                    descView.setTextColor(getResources().getColor(video_feeds_desc_color));
                                }

                                if (settings.containsKey("video_feeds_title_font")) {
                                    int fontStyle = (int) settings.get("video_feeds_title_font");
                                    // Uses the same 1 to 5 typeface codes as the description;
                                    // other codes leave the title's typeface unchanged.
                                    switch (fontStyle) {
                                        case 1:
                                            appNameView.setTypeface(Typeface.DEFAULT);
                                            break;
                                        case 2:
                                            appNameView.setTypeface(Typeface.DEFAULT_BOLD);
                                            break;
                                        case 3:
                                            appNameView.setTypeface(Typeface.MONOSPACE);
                                            break;
                                        case 4:
                                            appNameView.setTypeface(Typeface.SANS_SERIF);
                                            break;
                                        case 5:
                                            appNameView.setTypeface(Typeface.SERIF);
                                            break;
                                    }
                                }

                                if (settings.containsKey("video_feeds_title_size")) {
                                    int video_feeds_title_size = (int) settings.get("video_feeds_title_size");
                                    appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, video_feeds_title_size);
                                }
                                if (settings.containsKey("video_feeds_title_color")) {
                                    int video_feeds_title_color = (int) settings.get("video_feeds_title_color");
                                    appNameView.setTextColor(getResources().getColor(video_feeds_title_color));
                                }
                                try {
                                    // Sizes the player to the full screen width while keeping the
                                    // video's aspect ratio. Any exception keeps the layout's
                                    // original size.
                                    String videoResolution = campaign.getVideoResolution();
                                    float videoWidth = 0.0F;
                                    float videoHeight = 0.0F;
                                    if (!TextUtils.isEmpty(videoResolution)) {
                                        LogUtil.error(TAG, "videoResolution:" + videoResolution);
                                        String[] videoResolutionArray = videoResolution.split("x");
                                        // A resolution needs at least two parts separated by "x";
                                        // "1280" alone leaves both sizes at 0, so the defaults
                                        // apply.
                                        if (videoResolutionArray != null && videoResolutionArray.length > 1) {
                                            videoWidth = parseFloatOrZero(videoResolutionArray[0]);
                                            videoHeight = parseFloatOrZero(videoResolutionArray[1]);
                                        }
                                    }
                                    if (videoWidth <= 0) {
                                        videoWidth = WIDTH_DEFAUL;
                                    }
                                    if (videoHeight <= 0) {
                                        videoHeight = HEIGHT_DEFAUL;
                                    }
                                    float screenWidth = DeviceUtil.getScreenWidth(getContext());
                                    if (screenWidth <= 0) {
                                        screenWidth = WIDTH_DEFAUL;
                                    }
                                    // For example, "1920x1080" on a screen 1080 wide gives
                                    // 1080*1080/1920 = 607.5, which is cut to 607 px. With no
                                    // resolution on a screen 720 wide, the defaults give
                                    // 720*720/1280 = 405.
                                    float height = (videoHeight * screenWidth) / videoWidth;
                                    // This cast expects the player's parent to supply FrameLayout
                                    // params; any other type throws, the catch runs, and the
                                    // height stays unchanged.
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
                                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = (int) height;
                                    playerView.setLayoutParams(layoutParams);
                                    LogUtil.error(TAG, "adView width:" + screenWidth + " height:" + layoutParams.height + "  getWidth:" + playerView.getWidth());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }


                            if (getContext() != null) {
                                // A new click handler is built on each setDatas for the current
                                // unitId; the main layout and the CTA share one listener.
                                clickHandler = new CampaignClickHandler(getContext(), unitId);

                                mainLayout.setOnClickListener(mOnClickListener);
                                ctaView.setOnClickListener(mOnClickListener);
                            }


                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Acts only after setDatas has set both campaign and clickHandler. It notifies the ad listener
     * first, then installs a tracking listener that shows the player's progress during redirection
     * and hides it on finish or failure, and then starts the click.
     */
    public View.OnClickListener mOnClickListener = new AbstractClickListener() {

        @Override
        protected void onViewClick() {
            if (campaign != null
                    && clickHandler != null) {
                if (adListener != null) {
                    adListener.onAdClick();
                }
                clickHandler.setTrackingListener(new NativeListener.NativeTrackingListener() {

                    @Override
                    public void onStartRedirection(Campaign clickedCampaign,
                                                   String url) {
                        try {
                            if (playerView != null) {
                                playerView.showTrackProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onInterceptDefaultLoadingDialog() {
                        // Returns false, so it does not take over the default loading dialog.
                        return false;
                    }

                    @Override
                    public void onFinishRedirection(Campaign clickedCampaign, String url) {
                        if (playerView != null) {
                            playerView.hideTrackProgress();
                        }
                    }

                    // The download and loading callbacks are left empty, so clicks give no
                    // download progress feedback in this view.
                    @Override
                    public void onDownloadStart(Campaign clickedCampaign) {
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                    }

                    @Override
                    public void onDownloadFinish(Campaign clickedCampaign) {
                    }

                    @Override
                    public void onDismissLoading(Campaign clickedCampaign) {
                    }

                    @Override
                    public void onShowLoading(Campaign clickedCampaign) {
                    }

                    @Override
                    public void onRedirectionFailed(Campaign clickedCampaign, String url) {
                        try {
                            if (playerView != null) {
                                playerView.hideTrackProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                clickHandler.click(campaign);
            }
        }
    };

    /**
     * Like resume, this clears paused, but it calls the player's start instead of onResume; pick
     * the one that matches the player state being left.
     */
    public void start() {
        try {
            if (playerView != null) {
                playerView.start();
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
