package com.mivatro.mivatro.imagenegative.Listeners;

//Interfaz para identificar los "Click" en la compra sin publicidad

public interface OnBuyNoAdsClickListener {
	void onBuyNoAdsClick();
}
