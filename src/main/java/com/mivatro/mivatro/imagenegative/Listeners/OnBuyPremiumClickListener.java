package com.mivatro.mivatro.imagenegative.Listeners;

//Interfaz para identificar los "Click" en la compra premium

public interface OnBuyPremiumClickListener {
	public void onBuyPremiumClick();
}
