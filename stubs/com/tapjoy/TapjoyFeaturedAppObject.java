// Stand-in for the Tapjoy SDK: a featured app offer (blank).
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
