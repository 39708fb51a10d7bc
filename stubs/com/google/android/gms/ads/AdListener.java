// Stand-in for the ad SDK's listener (stubs/): the ads here never load, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad was loaded. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    /** An ad was closed. */
    public void c() {
    }

    public void d() {
    }
}
