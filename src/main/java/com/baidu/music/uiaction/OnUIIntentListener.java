/*
 * Callbacks that receive a UIIntentEntry either to redirect to it or to play it.
 */
package com.baidu.music.uiaction;

public interface OnUIIntentListener {
    void onIntentRedirect(UIIntentEntry entry);

    void onIntentPlay(UIIntentEntry entry);
}
