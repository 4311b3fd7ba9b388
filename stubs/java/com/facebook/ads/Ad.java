/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
