/*
 * Tests the native ad presenter and views against LeoAdPlatform, which returns only the campaigns
 * queued with addCampaign and null once its queue is empty. The campaign type picks the ad view: 0
 * a plain layout filled with the campaign's texts, 1 a NativeAdLayout, 2 an app install view and 3
 * a content view. Install-screen tests go through InstallActivity's ad container. Presenter tests
 * load into a detached FrameLayout and compare the callback events recorded in mCalls.
 */
package com.leo.theme.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.theme.InstallActivity;
import com.leo.theme.advertisement.homepage.AppLockNativeAdPresenter;
import com.leo.theme.advertisement.homepage.AppLockNativeAdView;
import com.leo.theme.advertisement.presenter.NativeAdPresenterCallback;
import com.leo.theme.earth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    /**
     * Callback events in arrival order. Tests compare the whole list, so an extra, missing or
     * reordered event fails.
     */
    private final List<String> mCalls = new ArrayList<String>();

    /**
     * Each method records only its event name, and the arguments are never checked.
     */
    private final NativeAdPresenterCallback mCallback = new NativeAdPresenterCallback() {
        public void onNativeAdPrepared(AdRequest adRequest, AdResponse response) {
            mCalls.add("prepared");
        }

        public void onNativeAdRemoveClick() {
            mCalls.add("removeClick");
        }

        public void onNativeAdLoadFailed(AdRequest adRequest) {
            mCalls.add("loadFailed");
        }

        public void onDefaultNativeAdPrepared(AdRequest adRequest) {
            mCalls.add("defaultPrepared");
        }

        public void onNativeAdShowed(AdRequest adRequest, ViewGroup container) {
            mCalls.add("showed");
        }

        public void onNativeAdClicked(AdRequest adRequest, AdResponse response) {
            mCalls.add("clicked");
        }

        public void onNativeAdClosed(AdRequest request) {
            mCalls.add("closed");
        }
    };

    /**
     * Title and description carry the type number, so type 2 gives Title 2 and Description 2. Cta
     * becomes the action button text, as the first test checks.
     */
    private static Campaign campaign(int type, String cta) {
        return new Campaign(type, "Title " + type, "Description " + type, "", "", cta);
    }

    /**
     * The campaign is queued before the install screen is built, so the ad load it starts on
     * create finds it. Idling the main looper then runs the posted work that puts the ad into the
     * container.
     */
    private static ActivityController<InstallActivity> launch(Campaign campaign) {
        LeoAdPlatform.getInstance().addCampaign(campaign);
        ActivityController<InstallActivity> controller = Robolectric.buildActivity(InstallActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ViewGroup adContainer(ActivityController<InstallActivity> controller) {
        return controller.get().findViewById(R.id.ad_container);
    }

    private static String text(ViewGroup container, int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    /**
     * Loads through a presenter with no activity, so only the callback's events are observed. The
     * callback is set before loadNativeAd so that no early event is lost, and idle runs the posted
     * parts of the load.
     */
    private FrameLayout loadWithPresenter(AppLockNativeAdPresenter presenter) {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        presenter.setNativeAdPresenterCallback(mCallback);
        presenter.loadNativeAd(container);
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    @Test
    public void plainCampaignShowsItsTextsInInstallScreen() {
        ViewGroup container = adContainer(launch(campaign(0, "Open")));
        assertEquals("Title 0", text(container, R.id.ad_title));
        assertEquals("Description 0", text(container, R.id.ad_description));
        assertEquals("Open", text(container, R.id.ad_action_button));

        // An empty call to action falls back to the ad_install string, not to an empty button.
        container = adContainer(launch(campaign(0, "")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ad_install),
                text(container, R.id.ad_action_button));
    }

    @Test
    public void platformCampaignTypesUseTheirAdViews() {
        // Each platform type wraps its ad in the matching Facebook or Google view class as the
        // container's first child.
        assertTrue(adContainer(launch(campaign(1, "Open"))).getChildAt(0) instanceof NativeAdLayout);
        assertTrue(adContainer(launch(campaign(2, "Open"))).getChildAt(0) instanceof NativeAppInstallAdView);
        assertTrue(adContainer(launch(campaign(3, "Open"))).getChildAt(0) instanceof NativeContentAdView);
    }

    @Test
    public void clickOnRegisteredViewReachesCallback() {
        // Queued by hand, since loadWithPresenter adds no campaign.
        LeoAdPlatform.getInstance().addCampaign(campaign(1, "Open"));
        FrameLayout container = loadWithPresenter(new AppLockNativeAdPresenter());
        // The action button registered for the type 1 ad reports clicked after the prepared and
        // showed events.
        container.findViewById(R.id.ad_action_button).performClick();
        assertEquals(Arrays.asList("prepared", "showed", "clicked"), mCalls);
    }

    @Test
    public void noFillShowsDefaultPromotionAd() {
        // Nothing is queued, so pollCampaign returns null. The presenter reports a failed load,
        // then shows the built-in default promotion, so a no-fill still fills the container.
        FrameLayout container = loadWithPresenter(new AppLockNativeAdPresenter());
        assertEquals(LeoPromotionAd.DEFAULT_PROMOTION_AD.title, text(container, R.id.ad_title));
        assertEquals(Arrays.asList("loadFailed", "defaultPrepared"), mCalls);
    }

    @Test
    public void destroyingInstallScreenEmptiesAdContainer() {
        ActivityController<InstallActivity> controller = launch(campaign(0, "Open"));
        ViewGroup container = adContainer(controller);
        assertEquals(1, container.getChildCount());
        // Taking the screen through pause, stop and destroy must remove the ad view. The idle runs
        // any removal posted to the main looper before the count is checked.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    /**
     * Clears between two inflates. Whatever clear schedules must not remove the second ad: idleFor
     * lets 100 ms of delayed main looper work run, and exactly one view must remain.
     */
    @Test
    public void adInflatedRightAfterClearStays() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        AppLockNativeAdView view = new AppLockNativeAdView();
        view.inflateNativeAdView(container, WrappedCampaign.createDefaultAdCampaign(), null, null);
        view.clear();
        view.inflateNativeAdView(container, WrappedCampaign.createDefaultAdCampaign(), null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, container.getChildCount());
    }
}
