// Stand-in for the ads library's listener (com.google.ads.AdListener).
package com.google.ads;

public interface AdListener {
    /** The ad has been received. */
    void a(Ad ad);

    /** The ad failed to load. */
    void a(Ad ad, AdRequest.ErrorCode error);

    /** The ad is being presented full screen. */
    void b(Ad ad);

    /** The full-screen ad has been dismissed. */
    void c(Ad ad);

    /** The user left the application from the ad. */
    void d(Ad ad);
}
