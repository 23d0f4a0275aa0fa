package com.beltador.sdk;

/**
 * What the game asks to share, and by which mode.
 */
public class ShareParams {
    private int shareMode;

    public ShareParams(int shareMode) {
        this.shareMode = shareMode;
    }

    public int getShareMode() {
        return shareMode;
    }
}
