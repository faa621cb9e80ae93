// Stand-in for the Greystripe SDK: position of a resized ad.
package com.greystripe.sdk;

public class AdPosition {
}
