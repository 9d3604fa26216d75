package com.mivatro.mivatro.imagenegative.Listeners;

//Interfaz para identificar los "Click" en la compra premium

public interface OnBuyPremiumClickListener {
	/**
	 * Interface methods are implicitly public; implementing methods must also be declared public.
	 */
	public void onBuyPremiumClick();
}
