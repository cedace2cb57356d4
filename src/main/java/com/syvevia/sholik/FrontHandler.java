/*
 * Declares four no-argument void callbacks for a platform-specific implementation to supply.
 */
package com.syvevia.sholik;

public interface FrontHandler {

	public void OpenKeyboard();
	
	public void CloseKeyboard();
	
	public void ReloadAd();
	
	public void openWebsite();
}
