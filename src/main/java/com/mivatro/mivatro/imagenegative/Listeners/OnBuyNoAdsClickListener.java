package com.mivatro.mivatro.imagenegative.Listeners;

//Interfaz para identificar los "Click" en la compra sin publicidad

public interface OnBuyNoAdsClickListener {
	/**
	 * Takes no arguments, so the implementer must already know which purchase to start.
	 */
	void onBuyNoAdsClick();
}
