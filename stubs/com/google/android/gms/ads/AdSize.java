// Stand-in for the ad SDK's banner sizes (stubs/), under the names the screens use.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize a = new AdSize();
    public static final AdSize g = new AdSize();
}
