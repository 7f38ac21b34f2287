/*
 * Once a purchase flow reports back, fires the owning production fragment's account-button
 * long-click handler again, whatever the purchase outcome.
 */
package com.software.illusions.unlimited.filmit.fragment;

class AccountPurchaseListener extends PurchaseFragment.Listener {

   public final ConfigureVideoProduction production;

   public AccountPurchaseListener(ConfigureVideoProduction production) {
      this.production = production;
   }

   @Override
   public final void onPurchaseResult(boolean purchased) {
      this.production.accountButton.performLongClick();
   }
}
