// Stand-in for the ads library's ad type (com.google.ads.Ad); nothing is fetched.
package com.google.ads;

public interface Ad {
}
