/*
 * Implements the banner network operations. It keeps one prepared view per location and at most
 * one displayed view, and adds or removes views on the UI thread through TPNEnvironment.
 * prepareBanner asks the BannerProvider for a view on the UI thread. showBanner moves that view
 * from the prepared map into the displayed slot, and destroyShownBanner empties the slot. The map
 * and slot are guarded by this object's monitor.
 */
package br.com.draderex.tpnads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import java.util.HashMap;

public class BannerHelper implements TPNBannerNetwork {
    /**
     * Null when no banner is visible; showBanner throws if it is set and destroyShownBanner throws
     * if it is null.
     */
    @Nullable private View displayedView;
    /**
     * Keyed by location. Preparing the same location twice replaces the earlier view, and showing
     * a banner removes its entry.
     */
    @NonNull private HashMap<String, View> preparedViews = new HashMap<>();
    @NonNull private BannerProvider bannerProvider;

    public BannerHelper(@NonNull BannerProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
    }

    @Override
    public void destroyShownBanner() {
        if (null == displayedView) {
            throw new RuntimeException("Trying to destroy a banner, but we don't have a visible banner.");
        }

        // The slot is cleared at once, so a new banner can be shown while the removal still waits
        // for the UI thread.
        final View viewToRemove = displayedView;
        displayedView = null;

        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TPNEnvironment.getActivity().removeView(viewToRemove);
            }
        });
    }

    public synchronized void onDestroy() {
        preparedViews.clear();
        displayedView = null;
    }

    @Override
    public void prepareBanner(@NonNull final String location) {
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is stored only when this runnable runs on the UI thread. A showBanner
                // right after prepareBanner can still find no view and throw.
                // Same lock as showBanner, which reads the map on the game thread.
                synchronized (BannerHelper.this) {
                    preparedViews.put(location, bannerProvider.prepareBannerView(location));
                }
            }
        });
    }

    @Override
    public synchronized void showBanner(@NonNull final String location, final int viewPosition) {
        if (null != displayedView) {
            throw new RuntimeException("Trying to show a banner, but we already have a visible banner.");
        }

        final View viewToDisplay = preparedViews.get(location);
        if (null == viewToDisplay) {
            throw new RuntimeException("Trying to show a banner, but we don't have a prepared banner.");
        }

        // The state changes run on the calling thread under the lock. Only adding the view, at the
        // requested position, is posted to the UI thread.
        displayedView = viewToDisplay;
        preparedViews.remove(location);
        TPNEnvironment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TPNEnvironment.getActivity().addView(viewToDisplay, viewPosition);
            }
        });
    }
}
