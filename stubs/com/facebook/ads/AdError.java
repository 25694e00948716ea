// Stand-in for the Audience Network SDK's ad error: ad services are not rebuilt here.
package com.facebook.ads;

public class AdError {
}
