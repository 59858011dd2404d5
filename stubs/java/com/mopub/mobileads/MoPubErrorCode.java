// Stand-in for the MoPub SDK's MoPubErrorCode: only the code the stand-in MoPubView reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	MISSING_AD_UNIT_ID
}
