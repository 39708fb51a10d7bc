// Stand-in for the tag manager's container holder (stubs/): nothing in the app creates one.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
}
