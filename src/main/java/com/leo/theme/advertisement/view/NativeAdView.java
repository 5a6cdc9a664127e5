/*
 * Builds a native ad's on-screen view from a layout that the subclass names, in one of three ways:
 * from a WrappedCampaign using plain views and image loading, wrapped in a Facebook
 * NativeAdLayout, or wrapped in an AdMob install or content ad view. Each inflate method records
 * the container and interactor, finds views by shared ids (title, description, cover, icon, action
 * button) and fills them. It swaps the result into the container (the AdMob path only for a
 * recognised type) and calls initCommonAdWidgets so subclasses can finish the layout. Callers then
 * read the component map and content view, and clear() later tears them down on the UI thread.
 */
package com.leo.theme.advertisement.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.theme.advertisement.ThreadManager;
import com.leo.theme.advertisement.WrappedCampaign;
import com.leo.theme.advertisement.adapters.ImageLoaderAdapter;
import com.leo.theme.advertisement.adapters.LoggerAdapter;
import com.leo.theme.earth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NativeAdView implements View.OnClickListener {

    /**
     * Set by every inflate method and nulled by clear(). The null state is how clear() skips
     * repeated teardown.
     */
    protected ViewGroup mAdContainer;
    /**
     * Points at a different view on each path: the ad_layout_wrapper child for campaign ads, the
     * NativeAdLayout for Facebook, or the AdMob ad view (null for an unknown AdMob type).
     */
    protected View mAdContentView;
    /**
     * This class only reads it, through getAdCoverContainer(); any value comes from a subclass.
     */
    protected ViewGroup mAdCoverContainer;
    /**
     * Stored by each inflate method for subclass use; this class itself never calls it.
     */
    protected NativeAdViewInteractor mInteractor;

    /**
     * Maps each ad component to its view so callers can register clicks or hand views to an ad
     * SDK. It is refilled by inflateNativeAdView and the Facebook path, emptied by clear(), and
     * left unchanged by the AdMob path.
     */
    private Map<NativeAdViewComponent, View> mAdComponentMap = new HashMap<>();

    /**
     * A hook called after the views are filled, receiving the inflated layout root. The default
     * does nothing.
     */
    protected void initCommonAdWidgets(View adContentView, WrappedCampaign campaign) {
        // Can be overrided by implementation.
    }

    /**
     * The same hook for the Facebook and AdMob paths, which pass the platform Campaign instead of
     * a WrappedCampaign.
     */
    protected void initCommonAdWidgets(View adContentView, Campaign maxCampaign) {
        // Can be overrided by implementation.
    }

    /**
     * Subclasses must override this: every inflate method throws IllegalStateException while it
     * returns 0.
     */
    protected int getAdContentLayoutResourceId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Can be overrided by implementation.
    }

    protected ViewGroup.LayoutParams getWrapperViewLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Requires a nonzero layout id and a layout containing ad_layout_wrapper with ad_title and
     * ad_action_button inside it, since those two are used without null checks. The description,
     * cover and icon views are optional.
     */
    public void inflateNativeAdView(ViewGroup adContainer, WrappedCampaign campaign, Bitmap coverImage, NativeAdViewInteractor interactor) {
        mAdContainer = adContainer;
        mInteractor = interactor;
        int adContentResourceId = getAdContentLayoutResourceId();
        if(adContentResourceId == 0){
            throw new IllegalStateException("Must supply ad content layout resource id, remember override getAdContentLayoutResourceId() method.");
        }
        final String title = campaign.getAppName();
        final String description = campaign.getDescription();
        final String iconUrl = campaign.getIconUrl();
        final String imageUrl = campaign.getImageUrl();
        final String action = campaign.getAdCall();
        final LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        // Inflating with the container as parent but without attaching gives the root layout
        // params of the container's type, without adding the root yet.
        final View adContent = inflater.inflate(adContentResourceId, adContainer, false);
        // Views are looked up inside the wrapper, but it is the root that finally goes into the
        // container.
        mAdContentView = adContent.findViewById(R.id.ad_layout_wrapper);
        final TextView titleTextView = mAdContentView.findViewById(R.id.ad_title);
        final TextView descriptionTextView = mAdContentView.findViewById(R.id.ad_description);

        // If the layout has a cover stub, it is inflated now, and its inflated root must be an
        // ImageView. Layouts without a stub supply ad_cover directly.
        ViewStub coverImageViewVS = mAdContentView.findViewById(R.id.ad_cover_stub);
        final ImageView coverImageView;
        if (coverImageViewVS != null) {
            coverImageView = (ImageView) coverImageViewVS.inflate();
        } else {
            coverImageView = mAdContentView.findViewById(R.id.ad_cover);
        }

        final ImageView iconImageView = mAdContentView.findViewById(R.id.ad_icon);
        final TextView adActionButton = mAdContentView.findViewById(R.id.ad_action_button);

        // The map is rebuilt from scratch so no views from a previous ad remain, and only views
        // present in this layout get an entry.
        mAdComponentMap.clear();
        if (titleTextView != null) {
            mAdComponentMap.put(NativeAdViewComponent.TITLE_VIEW, titleTextView);
        }
        if (descriptionTextView != null) {
            mAdComponentMap.put(NativeAdViewComponent.DESCRIPTION_VIEW, descriptionTextView);
        }
        if (coverImageView != null) {
            mAdComponentMap.put(NativeAdViewComponent.COVER_VIEW, coverImageView);
        }
        if (iconImageView != null) {
            mAdComponentMap.put(NativeAdViewComponent.ICON_VIEW, iconImageView);
        }
        if (adActionButton != null) {
            mAdComponentMap.put(NativeAdViewComponent.CTA_VIEW, adActionButton);
        }

        // With no description, the title may wrap to two lines and the description is removed from
        // layout. Otherwise the title is held to one line.
        if (TextUtils.isEmpty(description)) {
            titleTextView.setMaxLines(2);
            if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.GONE);
            }
        } else {
            titleTextView.setMaxLines(1);
            if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.VISIBLE);
            }
        }
        titleTextView.setText(title);
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
        adActionButton.setText(action);

        // A bitmap passed by the caller takes priority; otherwise the cover is loaded from the
        // campaign's image URL.
        if (coverImageView != null) {
            if (coverImage != null) {
                coverImageView.setImageBitmap(coverImage);
            } else {
                ImageLoaderAdapter.displayAdCoverWithLoadingResource(imageUrl, coverImageView);
            }
        }

        // With no URL the icon is hidden rather than left blank, as happens for the default
        // promotion ad, whose icon URL is empty.
        if (iconImageView != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImageView.setVisibility(View.VISIBLE);
                ImageLoaderAdapter.displayAdIconWithLoadingResource(iconUrl, iconImageView);
            } else {
                iconImageView.setVisibility(View.GONE);
            }
        }

        // The hook runs before the content is attached, so subclass code sees the filled views
        // while the root still has no parent.
        initCommonAdWidgets(adContent, campaign);
        // Removing the old views first keeps the new ad as the container's only child.
        adContainer.removeAllViews();
        adContainer.addView(adContent);
    }

    /**
     * Unlike the campaign path, views are found in the layout root rather than in
     * ad_layout_wrapper, and the root is wrapped in a NativeAdLayout before it reaches the
     * container.
     */
    public void inflateFacebookNativeAdView(ViewGroup adContainer, Campaign maxCampaign, Bitmap coverImage, NativeAdViewInteractor interactor) {
        mAdContainer = adContainer;
        mInteractor = interactor;
        int adContentResourceId = getAdContentLayoutResourceId();
        if(adContentResourceId == 0){
            throw new IllegalStateException("Must supply ad content layout resource id, remember override getAdContentLayoutResourceId() method.");
        }
        final LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        final View adContent = inflater.inflate(adContentResourceId, adContainer, false);
        // The inner call has already added the wrapper to the container, so the hook below runs on
        // attached views. mAdContentView is assigned only after the hook returns, so during the
        // hook getNativeAdContentView() still returns the earlier value.
        NativeAdLayout nativeAdView = inflateFacebookNativeAdViewInner(adContainer, adContent, maxCampaign);
        initCommonAdWidgets(adContent, maxCampaign);
        mAdContentView = nativeAdView;
    }

    private NativeAdLayout inflateFacebookNativeAdViewInner(ViewGroup adContainer, View adContent, Campaign maxCampaign) {
        // These are the params the inflate call generated for the container's type. They are
        // reused both to size the content inside the wrapper and to add the wrapper to the
        // container.
        final ViewGroup.LayoutParams layoutParams = adContent.getLayoutParams();
        NativeAdLayout nativeAdLayout = new NativeAdLayout(adContainer.getContext());
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        // The content keeps its declared width and height and is centred in the wrapper. Clipping
        // is off so children drawing beyond their bounds stay visible.
        adViewLayoutParams.gravity = Gravity.CENTER;
        nativeAdLayout.setClipChildren(false);
        nativeAdLayout.addView(adContent, adViewLayoutParams);
        final String title = maxCampaign.getAppName();
        final String description = maxCampaign.getDescription();
        final String iconUrl = maxCampaign.getIconUrl();
        final String imageUrl = maxCampaign.getImageUrl();
        final String action = maxCampaign.getAdCall();
        final ViewGroup adChoiceContainer = adContent.findViewById(R.id.ad_choice_container);
        final TextView titleTextView = adContent.findViewById(R.id.ad_title);
        final TextView descriptionTextView = adContent.findViewById(R.id.ad_description);
        // The cover lookup order is a Facebook MediaView stub, then an ImageView stub, then a
        // plain ad_cover view. At most one of coverMediaView and coverImageView is set, so
        // COVER_VIEW gets a single entry.
        ViewStub coverImageViewVS = adContent.findViewById(R.id.ad_cover_facebook_media_stub);
        MediaView coverMediaView = null;
        ImageView coverImageView = null;
        if (coverImageViewVS != null) {
            coverMediaView = (MediaView) coverImageViewVS.inflate();
        } else {
            coverImageViewVS = adContent.findViewById(R.id.ad_cover_stub);
            if (coverImageViewVS != null) {
                coverImageView = (ImageView) coverImageViewVS.inflate();
            } else {
                coverImageView = adContent.findViewById(R.id.ad_cover);
            }
        }

        final ImageView iconImageView = adContent.findViewById(R.id.ad_icon);
        final TextView adActionButton = adContent.findViewById(R.id.ad_action_button);

        mAdComponentMap.clear();
        mAdComponentMap.put(NativeAdViewComponent.TITLE_VIEW, titleTextView);
        if (descriptionTextView != null) {
            mAdComponentMap.put(NativeAdViewComponent.DESCRIPTION_VIEW, descriptionTextView);
        }
        if (coverMediaView != null) {
            // Once the media view's width is known after layout, this resizes its height.
            resetCoverHeight(coverMediaView);
            mAdComponentMap.put(NativeAdViewComponent.COVER_VIEW, coverMediaView);
        }
        if (coverImageView != null) {
            mAdComponentMap.put(NativeAdViewComponent.COVER_VIEW, coverImageView);
        }
        if (iconImageView != null) {
            mAdComponentMap.put(NativeAdViewComponent.ICON_VIEW, iconImageView);
        }
        if (adChoiceContainer != null) {
            // This entry exists only when the layout defines ad_choice_container.
            mAdComponentMap.put(NativeAdViewComponent.AD_CHOICE_CONTAINER, adChoiceContainer);
        }
        mAdComponentMap.put(NativeAdViewComponent.CTA_VIEW, adActionButton);
        // Unlike the campaign path, this path also exposes the wrapper itself.
        mAdComponentMap.put(NativeAdViewComponent.NATIVE_AD_CONTAINER, nativeAdLayout);
        if (TextUtils.isEmpty(description)) {
            titleTextView.setMaxLines(2);
            if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.GONE);
            }
        } else {
            titleTextView.setMaxLines(1);
            if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.VISIBLE);
            }
        }
        titleTextView.setText(title);
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
        adActionButton.setText(action);

        // Icon handling matches the campaign path: the icon is loaded from its URL, or hidden when
        // there is none.
        if (iconImageView != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImageView.setVisibility(View.VISIBLE);
                ImageLoaderAdapter.displayAdIconWithLoadingResource(iconUrl, iconImageView);
            } else {
                iconImageView.setVisibility(View.GONE);
            }
        }
        adContainer.removeAllViews();
        // The wrapper takes the root's original params, so it fills the space the layout asked for
        // in the container.
        adContainer.addView(nativeAdLayout, layoutParams);
        return nativeAdLayout;
    }



    /**
     * admobType selects the AdMob wrapper. For any other value nothing is built or added, the
     * container keeps its children and mAdContentView becomes null, though initCommonAdWidgets
     * still runs.
     */
    public void inflateAdMobNativeAdView(int admobType, ViewGroup adContainer, Campaign maxCampaign, NativeAdViewInteractor interactor) {
        mAdContainer = adContainer;
        mInteractor = interactor;
        int adContentResourceId = getAdContentLayoutResourceId();
        if(adContentResourceId == 0){
            throw new IllegalStateException("Must supply ad content layout resource id, remember override getAdContentLayoutResourceId() method.");
        }
        final LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        final View adContent = inflater.inflate(adContentResourceId, adContainer, false);
        com.google.android.gms.ads.formats.NativeAdView admobNativeAdView = null;
        // 2: app install ad, 3: content ad
        if (2 == admobType) {
            admobNativeAdView = inflateAppInstallAdView(adContainer, adContent, maxCampaign);
        } else if (3 == admobType) {
            admobNativeAdView = inflateContentAdView(adContainer, adContent, maxCampaign);
        }
        initCommonAdWidgets(adContent, maxCampaign);
        mAdContentView = admobNativeAdView;
    }

    /**
     * Builds a new list on each call, in the order CTA, title, icon, cover. The description,
     * choices container and wrapper are not included.
     */
    public List<NativeAdViewComponent> getClickableComponents() {
        List<NativeAdViewComponent> clickableComponents = new ArrayList<>();
        clickableComponents.add(NativeAdViewComponent.CTA_VIEW);
        clickableComponents.add(NativeAdViewComponent.TITLE_VIEW);
        clickableComponents.add(NativeAdViewComponent.ICON_VIEW);
        clickableComponents.add(NativeAdViewComponent.COVER_VIEW);
        return clickableComponents;
    }

    /**
     * Null before the first inflate and after a clear() has taken effect.
     */
    public View getNativeAdContentView() {
        return mAdContentView;
    }

    /**
     * Returns the live map, not a copy, so later inflates and clear() change what holders of it
     * see.
     */
    public Map<NativeAdViewComponent, View> getAdComponentMap() {
        return mAdComponentMap;
    }

    public ViewGroup getAdCoverContainer() {
        return mAdCoverContainer;
    }
    /**
     * Runs 100 ms later on the UI thread; once mAdContainer is null, further calls do nothing
     * until the next inflate, and an ad inflated in the meantime is kept.
     */
    public void clear() {
        // Comparing by reference against this snapshot is what detects a newer inflate in the 100
        // ms gap.
        final View adContentView = mAdContentView;
        ThreadManager.executeOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (mAdContainer != null && mAdContentView == adContentView) {
                    mAdComponentMap.clear();
                    mAdContainer.clearAnimation();
                    mAdContainer.removeAllViews();
                    mAdContainer = null;
                    mAdContentView = null;
                }
            }
        }, 100L);
    }

    /**
     * Sets the cover height to its width divided by 1.9 after the first layout pass, truncated to
     * an int. For example, a width of 380 px gives 200 px, and 100 px gives 52.
     */
    private void resetCoverHeight(final View coverView) {
        coverView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions need the earlier
                // name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed at once so the height is set only after the first
                    // layout. Otherwise the height change would trigger another layout pass and
                    // another call.
                    coverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    coverView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                final int coverWidth = coverView.getWidth();
                final int coverHeight = coverView.getHeight();
                LoggerAdapter.d("native ad", "cover width=" + coverWidth + ", height=" + coverHeight);
                final ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                layoutParams.height = (int) (coverWidth / 1.9);
                coverView.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Uses the same three-step cover lookup as the Facebook path, but with the AdMob media stub.
     * The content goes inside a NativeAppInstallAdView, centred at its declared size, and the
     * wrapper replaces the container's children.
     */
    private com.google.android.gms.ads.formats.NativeAdView inflateAppInstallAdView(ViewGroup adContainer, View adContent, Campaign campaign) {
        final ViewGroup.LayoutParams layoutParams = adContent.getLayoutParams();
        TextView titleTv = adContent.findViewById(R.id.ad_title);
        TextView descriptionTextView = adContent.findViewById(R.id.ad_description);
        ImageView iconIv = adContent.findViewById(R.id.ad_icon);
        ViewStub coverImageViewVS = adContent.findViewById(R.id.ad_cover_admob_media_stub);
        com.google.android.gms.ads.formats.MediaView coverMediaView = null;
        ImageView coverImageView = null;
        if (coverImageViewVS != null) {
            coverMediaView = (com.google.android.gms.ads.formats.MediaView) coverImageViewVS.inflate();
        } else {
            coverImageViewVS = adContent.findViewById(R.id.ad_cover_stub);
            if (coverImageViewVS != null) {
                coverImageView = (ImageView) coverImageViewVS.inflate();
            } else {
                coverImageView = adContent.findViewById(R.id.ad_cover);
            }
        }
        TextView adActionButton = adContent.findViewById(R.id.ad_action_button);
        NativeAppInstallAdView admobAppInstallAdView = new NativeAppInstallAdView(adContainer.getContext());
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        adViewLayoutParams.gravity = Gravity.CENTER;
        admobAppInstallAdView.setClipChildren(false);
        admobAppInstallAdView.addView(adContent, adViewLayoutParams);

        // Registers each view with the AdMob wrapper by its role. When a media view is used, the
        // image view registered here is null.
        admobAppInstallAdView.setHeadlineView(titleTv);
        admobAppInstallAdView.setBodyView(descriptionTextView);
        admobAppInstallAdView.setCallToActionView(adActionButton);
        admobAppInstallAdView.setImageView(coverImageView);
        admobAppInstallAdView.setIconView(iconIv);

        titleTv.setText(campaign.getAppName());
        if (descriptionTextView != null) {
            descriptionTextView.setText(campaign.getDescription());
        }
        if (adActionButton != null) {
            // A null call to action becomes an empty label.
            adActionButton.setText(campaign.getAdCall() != null ? campaign.getAdCall() : "");
        }
        // A media view takes the cover role and is resized. Otherwise the image view shows the
        // campaign's drawable when both exist.
        if (coverMediaView != null) {
            admobAppInstallAdView.setMediaView(coverMediaView);
            resetCoverHeight(coverMediaView);
        } else if (campaign.getImage() != null && coverImageView != null) {
            coverImageView.setImageDrawable(campaign.getImage());
        }
        if (iconIv != null) {
            // Icons come from the campaign as drawables, not URLs, and the icon view is hidden
            // when there is none.
            if (campaign.getIcon() != null) {
                iconIv.setImageDrawable(campaign.getIcon());
            } else {
                iconIv.setVisibility(View.GONE);
            }
        }
        adContainer.removeAllViews();
        adContainer.addView(admobAppInstallAdView, layoutParams);
        return admobAppInstallAdView;
    }

    /**
     * Mirrors inflateAppInstallAdView, but builds a NativeContentAdView instead of an install ad
     * view.
     */
    private com.google.android.gms.ads.formats.NativeAdView inflateContentAdView(ViewGroup adContainer, View adContent, Campaign campaign) {
        final ViewGroup.LayoutParams layoutParams = adContent.getLayoutParams();
        TextView titleTv = adContent.findViewById(R.id.ad_title);
        TextView descriptionTextView = adContent.findViewById(R.id.ad_description);
        ImageView iconIv = adContent.findViewById(R.id.ad_icon);
        ViewStub coverImageViewVS = adContent.findViewById(R.id.ad_cover_admob_media_stub);
        com.google.android.gms.ads.formats.MediaView coverMediaView = null;
        ImageView coverImageView = null;
        if (coverImageViewVS != null) {
            coverMediaView = (com.google.android.gms.ads.formats.MediaView) coverImageViewVS.inflate();
        } else {
            coverImageViewVS = adContent.findViewById(R.id.ad_cover_stub);
            if (coverImageViewVS != null) {
                coverImageView = (ImageView) coverImageViewVS.inflate();
            } else {
                coverImageView = adContent.findViewById(R.id.ad_cover);
            }
        }
        TextView adActionButton = adContent.findViewById(R.id.ad_action_button);
        NativeContentAdView admobContentAdView = new NativeContentAdView(adContainer.getContext());
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        adViewLayoutParams.gravity = Gravity.CENTER;
        admobContentAdView.setClipChildren(false);
        admobContentAdView.addView(adContent, adViewLayoutParams);

        admobContentAdView.setHeadlineView(titleTv);
        admobContentAdView.setBodyView(descriptionTextView);
        admobContentAdView.setCallToActionView(adActionButton);
        admobContentAdView.setImageView(coverImageView);
        // Content ads have a logo role rather than an icon role, so the same ad_icon view fills
        // it.
        admobContentAdView.setLogoView(iconIv);
        titleTv.setText(campaign.getAppName());
        if (descriptionTextView != null) {
            descriptionTextView.setText(campaign.getDescription());
        }
        if (adActionButton != null) {
            adActionButton.setText(campaign.getAdCall() != null ? campaign.getAdCall() : "");
        }

        if (coverMediaView != null) {
            admobContentAdView.setMediaView(coverMediaView);
            resetCoverHeight(coverMediaView);
        } else if (campaign.getImage() != null && coverImageView != null) {
            coverImageView.setImageDrawable(campaign.getImage());
        }
        if (iconIv != null) {
            if (campaign.getIcon() != null) {
                iconIv.setImageDrawable(campaign.getIcon());
            } else {
                iconIv.setVisibility(View.GONE);
            }
        }
        adContainer.removeAllViews();
        adContainer.addView(admobContentAdView, layoutParams);
        return admobContentAdView;
    }
}
