// Stand-in for the ad SDK's Ad type (the ad service is not rebuilt): what AdListener's events name.
package com.google.ads;

public interface Ad {
}
