// Stand-in for the Tapjoy SDK (com.tapjoy): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile TJPlacementVideoListener videoListener;
    private volatile boolean available;
    private volatile boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    /**
     * No server is asked, unlike the real Tapjoy SDK: any non-empty name fills, on a new thread.
     */
    public void requestContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(-1, "not connected"));
                    return;
                }
                available = name != null && !name.isEmpty();
                listener.onRequestSuccess(TJPlacement.this);
                if (available) {
                    ready = true;
                    listener.onContentReady(TJPlacement.this);
                }
            }
        }).start();
    }

    /**
     * Nothing is displayed, unlike the real SDK: show, video start, complete and dismiss fire back
     * to back.
     */
    public void showContent() {
        final TJPlacementVideoListener video = videoListener;
        final boolean wasReady;
        synchronized (this) {
            wasReady = ready;
            ready = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!wasReady) {
                    if (video != null) {
                        video.onVideoError(TJPlacement.this, "content not ready");
                    }
                    return;
                }
                listener.onContentShow(TJPlacement.this);
                if (video != null) {
                    video.onVideoStart(TJPlacement.this);
                    video.onVideoComplete(TJPlacement.this);
                }
                listener.onContentDismiss(TJPlacement.this);
            }
        }).start();
    }
}
