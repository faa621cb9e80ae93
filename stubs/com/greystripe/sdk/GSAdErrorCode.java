// Stand-in for the Greystripe SDK: ad fetch failure codes.
package com.greystripe.sdk;

public enum GSAdErrorCode {
	NO_AD, NETWORK_ERROR, INVALID_APPLICATION_IDENTIFIER
}
