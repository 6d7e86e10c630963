// Stand-in for Play services' Scope: names an access scope a client asks for.
package com.google.android.gms.common.api;

public class Scope {
}
