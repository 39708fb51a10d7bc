// Stand-in for the ad SDK's banner sizes (stubs/): the two sizes the screens use.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
