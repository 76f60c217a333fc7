/*
 * Stand-in for the ad service's listener interface: the answers that an AdView gives.
 */
package com.admob.android.ads;

public interface AdListener {
	public void onFailedToReceiveAd(AdView view);
	public void onFailedToReceiveRefreshedAd(AdView view);
	public void onReceiveAd(AdView view);
	public void onReceiveRefreshedAd(AdView view);
}
