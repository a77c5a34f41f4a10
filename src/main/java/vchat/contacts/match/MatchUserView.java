/*
 * Shows one recommended user as a full-screen match card: a face video, name, signature, sex and
 * age, country flag, call cost, like and call controls, and a timed tag bubble. A list adapter
 * reuses the view, calling setPosition and setListener, then setUser, which rebinds static content
 * only when the user id changes and always runs refreshState for state that can change. Bubble
 * visibility follows the RecommendUser flags tagIgnore, videoPlayed and showAnimation, so the data
 * object carries that state across rebinds. Taps go back through the MatchAdapter.IMatchUser
 * listener, or through ARouter to the profile and conversation pages.
 */
package vchat.contacts.match;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.ChatTag;
import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.UserBg;
import vchat.common.manager.CountryManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MatchManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.MatchFaceVideoView;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserConverOnlineTextView;
import vchat.common.widget.UserNameView;
import vchat.contacts.R;

/**
 * Reused as a page in the match list, so each bind has to overwrite every visibility and click
 * listener that an earlier user may have set.
 */
public class MatchUserView extends FrameLayout {

    FaceImageView countryView;

    AppCompatImageView videoCallImg;

    ConstraintLayout callLayout;

    LinearLayout onlineLayout;

    LinearLayout costLayout;

    AppCompatTextView videoCostText;

    AppCompatTextView costUnitText;

    SVGAImageView videoCallAnimation;

    MatchFaceVideoView faceVideoView;

    UserConverOnlineTextView converOnlineText;

    UserNameView nameView;

    AppCompatImageView vipLogo;

    AppCompatTextView signatureText;

    ConstraintLayout bottomLayout;

    LinearLayout attrLayout;

    AppCompatImageView sexIcon;

    AppCompatTextView ageText;

    LinearLayout recommendationLayout;

    ConstraintLayout tagLayout;

    UserAvatarView tagAvatar;

    TextView tagContent;

    TextView tagIgnore;

    TextView tagAccept;

    AppCompatImageView likeHeartImg;

    SVGAImageView svgaView;

    /**
     * Callback to the owning list; may be null, and every call through it checks for that first.
     */
    MatchAdapter.IMatchUser matchListener;

    /**
     * Card's current user; set by setUser, which must run before refreshState, the play and pause
     * methods or any click, because they all read it without a null check.
     */
    RecommendUser user;
    /**
     * Adapter index of this card, compared with MatchManager's current position so only the
     * visible page reacts when its video finishes.
     */
    int position;

    /**
     * A defStyleAttr of -1 passes no real style attribute, so only the XML attributes apply.
     */
    public MatchUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }


    public MatchUserView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The country is found by the user's nation id, and the lookup runs off the main thread. Errors are dropped, so the flag view keeps its previous image.
     */
    private void loadCountryFlag(int nationId) {
        // RxTools2Kt.exec runs doInBackground off the main thread and delivers the result to
        // onSuccess.
        RxTools2Kt.exec(new IExec<String>() {
            @Override
            public String doInBackground() {
                // Linear scan over the country list that returns the first icon whose nation id
                // matches, or null when none does.
                for (CountryManager.Country country : CountryManager.Companion.getInstance().getCountries()) {
                    if (country.getNationId() == nationId) {
                        return country.getIcon();
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(String result) {
                countryView.loadImage(result);
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    /**
     * Inflates the layout, caches every child view once, and hooks the face video into playback
     * callbacks and MatchManager.
     */
    private void initView() {
        // Inflating with this as the root attaches the layout straight to the FrameLayout, so no
        // extra addView call is needed.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_matchuser, this);
        faceVideoView = contentView.findViewById(R.id.video_view);
        converOnlineText = contentView.findViewById(R.id.user_avatar);
        nameView = contentView.findViewById(R.id.user_name);
        vipLogo = contentView.findViewById(R.id.view_vip_logo);
        signatureText = contentView.findViewById(R.id.user_signature);
        bottomLayout = contentView.findViewById(R.id.bottom_layout);
        sexIcon = contentView.findViewById(R.id.user_sex_icon);
        ageText = contentView.findViewById(R.id.user_age);
        attrLayout = contentView.findViewById(R.id.user_attr_layout);
        recommendationLayout = contentView.findViewById(R.id.recommendation_layout);
        tagLayout = contentView.findViewById(R.id.tag_layout);
        tagAvatar = contentView.findViewById(R.id.tag_user_avatar);
        tagContent = contentView.findViewById(R.id.tag_content);
        tagIgnore = contentView.findViewById(R.id.tag_ignore);
        tagAccept = contentView.findViewById(R.id.tag_accept);
        likeHeartImg = contentView.findViewById(R.id.like_heart_img);
        videoCallImg = contentView.findViewById(R.id.match_videocall_img);
        countryView = contentView.findViewById(R.id.country_view);
        callLayout = contentView.findViewById(R.id.call_layout);
        onlineLayout = contentView.findViewById(R.id.user_online_layout);
        costLayout = contentView.findViewById(R.id.user_cost_layout);
        videoCostText = contentView.findViewById(R.id.video_cost);
        costUnitText = contentView.findViewById(R.id.cost_unit);
        videoCallAnimation = contentView.findViewById(R.id.match_videocall_animation);
        svgaView = contentView.findViewById(R.id.svga_view);

        // Only onVideoPlayed acts; the card ignores video start.
        faceVideoView.setListener(new MatchFaceVideoView.IMatchVideoActon() {
            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPlayed() {
                // Show the tag bubble once, only for the page currently on screen
                if (matchListener != null && user.getTag() != null && !user.isVideoPlayed() && !user.isTagIgnore() && position == MatchManager.getInstance().getCurrentPosition()) {
                    // Marking the video as played before the bubble appears means a later
                    // refreshState for the same data redraws the bubble, and this branch will not
                    // fire again for that user.
                    user.setVideoPlayed(true);
                    showTagBubble();
                    matchListener.onVideoPlayed(user, position);
                }
            }
        });
        // Registers the video view with the shared MatchManager, which handles playback across
        // pages.
        MatchManager.getInstance().registerVideoView(faceVideoView);
    }

    /**
     * Binds content that depends only on which user is shown; setUser skips it when the user id is
     * the same, so the video is not restarted.
     */
    private void bindUser() {
        if (!TextUtils.isEmpty(user.getRecommendVideo())) {
            faceVideoView.setVideoUrl(user.getRecommendVideo());
            // Reset comes after the new URL and before play, so playback starts from the new
            // source rather than resuming the previous user's video.
            faceVideoView.reset();
            faceVideoView.play(true);
        } else {
            // With no recommend video, reset alone clears whatever a recycled card was playing.
            faceVideoView.reset();
        }
        converOnlineText.setLiveUser(user);
        nameView.setText(user.getNickname());
        vipLogo.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
        nameView.setUser(user, ContextCompat.getColor(KlCore.getContext(), R.color.white));
        if (TextUtils.isEmpty(user.getSign())) {
            signatureText.setVisibility(GONE);
        } else {
            signatureText.setVisibility(VISIBLE);
            signatureText.setText(user.getSign());
        }
        // A sex value of 1 selects the male background and icon; any other value, including unset,
        // falls through to the female ones.
        if (user.getSex() == 1) {
            attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_male_bg);
            sexIcon.setImageResource(R.mipmap.ic_male);
        } else {
            attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_female_bg);
            sexIcon.setImageResource(R.mipmap.ic_female);
        }

        // Asynchronous, so the flag may appear after the rest of the card is drawn.
        loadCountryFlag(user.nation);

        // A missing age and an age of 0 both display as "0".
        if (user.getAge() == null || user.getAge() == 0) {
            ageText.setText("0");
        } else {
            ageText.setText(String.valueOf(user.getAge()));
        }

        // The lambdas read the user field when tapped, so after a same-id rebind they open the
        // newest RecommendUser object.
        converOnlineText.setOnClickListener(view -> openProfile(user));
        nameView.setOnClickListener(view -> openProfile(user));
        attrLayout.setOnClickListener(view -> openProfile(user));
        signatureText.setOnClickListener(view -> openProfile(user));
    }

    /**
     * Shows the tag bubble, wires its taps, slides it down into place and hides it again after a
     * delay.
     */
    private void showTagBubble() {
        LogUtil.debug("kevin_match", "开始显示" + "tag消息，做动画");
        ChatTag tag = user.getTag();
        if (tag != null) {
            tagLayout.setVisibility(VISIBLE);
            tagAvatar.setUser(user);
            String content = user.getShowNickname() + " " + tag.getListTips();
            tagContent.setText(content);
            // Tapping the bubble body hides it, reports the user as ignored, then opens the chat
            // with that user.
            tagLayout.setOnClickListener(view -> {
                tagLayout.setVisibility(GONE);
                if (matchListener != null) {
                    matchListener.onUserIgnored(user, position);
                }
                openConversation(user, false);
            });
            tagIgnore.setOnClickListener(view -> {
                tagLayout.setVisibility(GONE);
                if (matchListener != null) {
                    matchListener.onUserIgnored(user, position);
                }
            });
            // Slides the bubble in from 92 dp above its resting spot to 0 over 500 ms; at density
            // 3 it starts at -276 px.
            ObjectAnimator.ofFloat(tagLayout, TRANSLATION_Y, -DensityUtil.dip2px(getContext(), 92), 0).setDuration(500).start();
            // Handler() binds to the calling thread's looper, the main thread here because it runs
            // from the video callback path, and hides the bubble 5000 ms later whatever the user
            // has done.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tagLayout.setVisibility(GONE);
                }
            }, 5000);
        }
    }

    /**
     * Logs an analytics event carrying the target's user id, then routes to the conversation
     * detail page keyed by the target's ry id.
     */
    private void openConversation(RecommendUser target, boolean isAccept) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", String.valueOf(target.getUserId()));
        Analytics.getInstance().logEvent("208", args);

        // The path string must match the route that the message module registers, or navigation
        // finds no page.
        Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
        postcard.withString("targetId", target.getRyId());
        postcard.withInt("type", Values.CONVERSATION_TYPE);
        postcard.navigation(getContext());
    }

    /**
     * Opens the contact detail page for the target, passing its numeric user id as a long.
     */
    private void openProfile(RecommendUser target) {
        Postcard postcard = ARouter.getInstance().build("/contacts/detail");
        postcard.withLong("user_id", target.getUserId());
        postcard.navigation(getContext());
    }

    public void setListener(MatchAdapter.IMatchUser matchListener) {
        this.matchListener = matchListener;
    }

    /**
     * Keeps the face video's index in step with the card's index so both sides agree on which page
     * is current.
     */
    public void setPosition(int position) {
        this.position = position;
        if (faceVideoView != null) {
            faceVideoView.setPos(position);
        }
    }

    public RecommendUser getUser() {
        return user;
    }

    /**
     * A null target throws at getUserId when a user is already bound, so callers must pass a real
     * user.
     */
    public void setUser(RecommendUser target) {
        boolean isSameUser = false;
        // Users are compared by id, not by reference, so a fresh object for the same person counts
        // as the same user.
        if (this.user != null && this.user.getUserId() == target.getUserId()) {
            isSameUser = true;
        }
        this.user = target;
        // Full rebind only when a different user is shown
        if (!isSameUser) {
            bindUser();
        }

        refreshState();
    }

    /**
     * Reapplies the mutable state: the tag bubble, the call or recommendation controls, the online
     * and cost display, the like icon and the one-shot animation.
     */
    public void refreshState() {
        ChatTag tag = user.getTag();
        LogUtil.debug("kevin_match", "tag:" + tag + " isIgnore:" + user.isTagIgnore() + " isPlayed:" + user.isVideoPlayed());
        // Redraws the bubble without the slide-in or auto-hide, only when the tag exists, was not
        // ignored and its video has already played once.
        if (tag != null && !user.isTagIgnore() && user.isVideoPlayed()) {
            tagLayout.setVisibility(VISIBLE);
            tagAvatar.setUser(user);
            String content = user.getShowNickname() + " " + tag.getListTips();
            tagContent.setText(content);
            tagLayout.setOnClickListener(view -> {
                tagLayout.setVisibility(GONE);
                if (matchListener != null) {
                    matchListener.onUserIgnored(user, position);
                }
                openConversation(user, false);
            });
            tagIgnore.setOnClickListener(view -> {
                tagLayout.setVisibility(GONE);
                if (matchListener != null) {
                    matchListener.onUserIgnored(user, position);
                }
            });
        } else {
            tagLayout.setVisibility(GONE);
        }

        // Viewers with sex 2 get the recommendation entry instead of the call controls
        if (UserManager.getInstance().getUserInfo().getSex() == 2) {
            // Every call-related control is hidden here, so a recycled card that showed a call
            // button does not keep it.
            callLayout.setVisibility(GONE);
            videoCallAnimation.setVisibility(GONE);
            likeHeartImg.setVisibility(GONE);
            videoCallImg.setVisibility(GONE);

            recommendationLayout.setVisibility(VISIBLE);
            recommendationLayout.setOnClickListener(view -> {
                LocalH5Provider.getInstance().openRecommend(getContext(), "");
            });
        } else {
            callLayout.setVisibility(VISIBLE);

            // The online badge follows user.isOnline, the same flag that later chooses between the
            // animated and the static call button.
            if (user.isOnline()) {
                onlineLayout.setVisibility(VISIBLE);
            } else {
                onlineLayout.setVisibility(GONE);
            }

            LogUtil.debug("kevin_match_test", "user:" + user.getNickname() + " cost:" + user.callCost);
            // A cost of 0 shows the localized free label with no unit; a cost of 30 shows "30"
            // with the unit label visible.
            if (user.callCost == 0) {
                videoCostText.setText(KlCore.getContext().getString(R.string.free));
                costUnitText.setVisibility(GONE);
            } else {
                videoCostText.setText(user.callCost + "");
                costUnitText.setVisibility(VISIBLE);
            }

            likeHeartImg.setVisibility(VISIBLE);
            if (user.isLiked()) {
                likeHeartImg.setImageResource(R.mipmap.match_liked_icon);
            } else {
                likeHeartImg.setImageResource(R.mipmap.match_like_icon);
            }
            // The icon switches to liked at once, before the listener reports it, and nothing
            // stops repeat taps on an already liked user.
            likeHeartImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeHeartImg.setImageResource(R.mipmap.match_liked_icon);
                    if (matchListener != null) {
                        matchListener.onUserLiked(user, position);
                    }
                }
            });

            // Online users get the animated call button; offline users get the static image. Only
            // one is visible at a time.
            if (user.isOnline()) {
                videoCallAnimation.setVisibility(VISIBLE);
                videoCallAnimation.startAnimation();
                videoCallImg.setVisibility(GONE);
            } else {
                videoCallAnimation.setVisibility(GONE);
                videoCallImg.setVisibility(VISIBLE);
            }

            recommendationLayout.setVisibility(GONE);

            // Both call entries log the same analytics event and hand the call to the listener;
            // with no listener a tap does nothing, not even logging.
            videoCallImg.setOnClickListener(view -> {
                if (matchListener != null) {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("uid", String.valueOf(user.getUserId()));
                    Analytics.getInstance().logEvent("209", args);
                    matchListener.openConversation(user, position);
                }
            });

            videoCallAnimation.setOnClickListener(view -> {
                if (matchListener != null) {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("uid", String.valueOf(user.getUserId()));
                    Analytics.getInstance().logEvent("209", args);
                    matchListener.openConversation(user, position);
                }
            });
        }

        // One-shot effect: the flag is cleared right after starting, so the next refresh hides the
        // view; postDelayed stops the animation after 3000 ms.
        if (user.isShowAnimation()) {
            svgaView.setVisibility(VISIBLE);
            svgaView.startAnimation();
            svgaView.postDelayed(() -> {
                if (svgaView != null) {
                    svgaView.stopAnimation();
                }
            }, 3000);
            user.setShowAnimation(false);
        } else {
            svgaView.setVisibility(GONE);
        }
    }

    /**
     * Places the tag bubble 8 dp below the status bar; for example a 72 px status bar at density 3
     * gives a 96 px top margin.
     */
    public void adjustTagTopMargin() {
        // The cast assumes the bubble's parent in the layout is a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tagLayout.getLayoutParams();
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(KlCore.getContext()) + DensityUtil.dip2px(KlCore.getContext(), 8);
        tagLayout.setLayoutParams(layoutParams);
    }

    /**
     * Resumes the face video only when the user's first background entry is a video; other entries
     * are not checked.
     */
    public void playBackgroundVideo() {
        UserBg[] backgroundVideos = user.getBackground_img();
        if (backgroundVideos != null && backgroundVideos.length > 0 && backgroundVideos[0].getType() == UserBg.TYPE_VIDEO) {
            faceVideoView.resume();
        }
    }

    /**
     * Mirror of playBackgroundVideo with the same first-entry check, so play and pause always
     * agree on which users count.
     */
    public void pauseBackgroundVideo() {
        UserBg[] backgroundVideos = user.getBackground_img();
        if (backgroundVideos != null && backgroundVideos.length > 0 && backgroundVideos[0].getType() == UserBg.TYPE_VIDEO) {
            faceVideoView.pause();
        }
    }

}
