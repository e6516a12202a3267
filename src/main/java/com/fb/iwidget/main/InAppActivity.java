package com.fb.iwidget.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.Time;
import com.fb.iwidget.companion.Utils;
import com.fb.iwidget.utils.SnapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract activity that wraps BillingProcessor for two one-time products that unlock the same
 * flag, set through SnapUtils.setIsSub at index 0. onCreate checks that in-app billing is
 * available and creates the processor. onBillingInitialized then fills the lazily built purchase
 * dialog with prices and refreshes the flag from owned products. Purchases and restores set the
 * flag and then call the subclass hooks. Subclasses supply the three abstract hooks and call
 * launchInAppPurchaseDialog.
 */
public abstract class InAppActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler{

	/**
	 * Called after any completed purchase, once the flag has been updated and before the dialog is
	 * dismissed.
	 */
	public abstract void onProductPurchased();

	public abstract void onPurchaseRestored();

	/**
	 * Can be called from onCreate when the billing service is missing or one-time purchases are
	 * unsupported.
	 */
	public abstract void onIAPNotAvailable();

	/**
	 * Key handed to the BillingProcessor constructor, kept encoded and decoded by Utils.decode
	 * when the class loads.
	 */
	public static String PS_ID = Utils.decode("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFnellrMVpERVZOVU1jMXE0aGt2MnN3a2Fob2srbWI3a0xKN1hjQ25TWm0vZmxCb2dXTVM0b0NnQXg4N0JQWGNoZGVwT3Zlc0MwSklISmpwSDVJWWlHVUJIWXFkMmNycXFPMlJVWnRPSVpnalYvUGx2MGVXOUZ3SVM1NGNIUGZJYi9FOHlRTVVjS1JLdnNvQnE3RWZFWlFrdG1VUjhNSkV6VjQwOUVRbVIrNzBsajQ3ZG5YMjYyMGtuandPUG5XaTRQbTN6elQ3Zi8rZ0EvcFN0TlFtVVNsWUVHZnVFQW9mbTVMRUVBeklFaWJraU5kVVJlVUdUQTc5NkI1Y1BCbnp4Y0FwZmhETVNrSE94OVovTkFkNksvQUw4Z1QvYTg5bVBQWmo3Zm50Zjc5VG0xMTFTVUx1VlFwZ2ljU2t2ZmkzNGZFSWpsaWViT2xtSXBHbmJhanZtK1FJREFRQUI=");

	/**
	 * The two product IDs bought through the dialog; owning either one sets the same flag.
	 */
	public static String PS_PROD_DEFAULT = Utils.decode("c25hcF9wcmltZQ==");

	public static String PS_PROD_SMALL = Utils.decode("c25hcF9wcmltZV9kaXNjb3VudGVk");

    private BillingProcessor bp;

    /**
     * invalidSignTest makes onBillingError ignore the first code 102. billingReady gates showing
     * the dialog until the processor reports it is initialized.
     */
    private boolean invalidSignTest, billingReady = false;

    private AlertDialog purchaseDialog = null;

    private View viewPurchaseDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!BillingProcessor.isIabServiceAvailable(this)) 
        	onIAPNotAvailable();
        else {
        	// A NullPointerException during setup is swallowed and may leave bp null, which is why
        	// onDestroy and onActivityResult check for null.
        	try {
		        bp = new BillingProcessor(this, PS_ID, this);
		        // Processing continues after this callback, so setup still goes on when one-time
		        // purchases are unsupported.
		        if(!bp.isOneTimePurchaseSupported()) 
		        	onIAPNotAvailable();
		        // Owned purchases are reloaded from Google only when Time.fromKeyDays returns true
		        // for key "cfgoogle" with 1.
		        if(Time.fromKeyDays(getBaseContext(), "cfgoogle", 1))
		        	bp.loadOwnedPurchasesFromGoogle();
	   		} catch(NullPointerException obstruction) {}
        }
	}
	
	@SuppressLint("InflateParams")
	private void createPurchaseDialog() {
		// The dialog and its view are built once and reused; both are rebuilt if either was
		// cleared, for example by onDestroy.
		if(purchaseDialog == null || viewPurchaseDialog == null) {
			viewPurchaseDialog = getLayoutInflater().inflate(R.layout.dialog_purchase,null);
	        purchaseDialog = new AlertDialog.Builder(this)
	            .setView(viewPurchaseDialog)
	            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {               
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            })
	            .create();
		}
	}
	
	@Override
	public void onDestroy() {
		if (bp != null) 
            bp.release();
		if(purchaseDialog != null)
			purchaseDialog.dismiss();
		purchaseDialog = null;
		viewPurchaseDialog = null;
		super.onDestroy();
	}
	
	public void launchInAppPurchaseDialog() {
		createPurchaseDialog();
		// Only the default purchase button is shown; the small and sub buttons are hidden on every
		// launch.
		Button butPurchaseDefault = (Button) viewPurchaseDialog.findViewById(R.id.butPurchase);
		butPurchaseDefault.setVisibility(View.VISIBLE);
		Button butPurchaseSmall = (Button) viewPurchaseDialog.findViewById(R.id.butPurchaseSmall);
		butPurchaseSmall.setVisibility(View.GONE);
		Button butPurchaseSub = (Button) viewPurchaseDialog.findViewById(R.id.butPurchaseSub);
		butPurchaseSub.setVisibility(View.GONE);
		// Before onBillingInitialized the call builds the dialog but shows nothing.
		if(purchaseDialog != null && billingReady)
			purchaseDialog.show();
	}
	
	public void dismissPurchaseDialog() {
		if(purchaseDialog != null && purchaseDialog.isShowing())
			purchaseDialog.dismiss();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // The processor gets the first chance at the result; when bp is null or does not consume
        // it, the result goes to super.
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) 
            super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// Any other product ID leaves the flag alone but still calls the subclass hook and closes
		// the dialog.
		if(productId.equals(PS_PROD_DEFAULT) || productId.equals(PS_PROD_SMALL))
			SnapUtils.setIsSub(getBaseContext(), 0, true);
		
		onProductPurchased();
		dismissPurchaseDialog();
	}

	
	@Override
	public void onPurchaseHistoryRestored() {
        /*
         *  Called to restore all previously owned purchases.
         */
		@SuppressWarnings("unchecked")
		ArrayList<String> ownedProducts = (ArrayList<String>)bp.listOwnedProducts();
        // A null list or one with neither product skips the restore hook and leaves the flag
        // unchanged.
        if(ownedProducts != null
        		&& (ownedProducts.contains(PS_PROD_DEFAULT) || ownedProducts.contains(PS_PROD_SMALL))) {
        	SnapUtils.setIsSub(getBaseContext(), 0, true);
        	onPurchaseRestored();
        }
        // The dialog is closed after a restore whether or not anything was owned.
        if(purchaseDialog != null)
        	purchaseDialog.dismiss();
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// The first code 102 only sets the flag and shows nothing; a later 102 shows a toast, and
		// code 1 never does. Example: 102 then 102 gives one toast, on the second.
		if(errorCode == 102 && !invalidSignTest)
			invalidSignTest = true;
		else { 
			if(errorCode != 1) {
				// Posted with runOnUiThread so the toast is shown on the main thread whichever
				// thread reports the error.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {				
						Toast.makeText(InAppActivity.this, getString(R.string.billing_error,errorCode),
							Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void onBillingInitialized() {
		// Set first so that launchInAppPurchaseDialog can show the dialog from now on.
		billingReady = true;
		createPurchaseDialog();
        if (viewPurchaseDialog != null) {
        	Button butPurchase = (Button) viewPurchaseDialog.findViewById(R.id.butPurchase);
        	butPurchase.setEnabled(true);
        	butPurchase.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                bp.purchase(InAppActivity.this, PS_PROD_DEFAULT);
	            }
	        });
        	Button butPurchaseSmall = (Button) viewPurchaseDialog.findViewById(R.id.butPurchaseSmall);
        	// The small-product button gets a click listener but is left disabled.
        	butPurchaseSmall.setEnabled(false);
        	butPurchaseSmall.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                bp.purchase(InAppActivity.this, PS_PROD_SMALL);
	            }
	        });
        	ArrayList<String> userSubscriptions = new ArrayList<String>();
        	userSubscriptions.add(PS_PROD_DEFAULT);
    		userSubscriptions.add(PS_PROD_SMALL);
    		// If the details come back null, both buttons keep the text from the layout.
    		List<SkuDetails> purchaseListingDetails = bp.getPurchaseListingDetails(userSubscriptions);
    		if(purchaseListingDetails != null) {
    			for (SkuDetails details : purchaseListingDetails) {
    				if(details.productId.equals(PS_PROD_DEFAULT))
    					butPurchase.setText(details.priceText);
    				else if(details.productId.equals(PS_PROD_SMALL))
    					butPurchaseSmall.setText(details.priceText);
    			}
    		}
    		@SuppressWarnings("unchecked")
    		ArrayList<String> subsActive = (ArrayList<String>)bp.listOwnedProducts();
    		// The flag is recomputed from owned products on each initialization, so it goes back
    		// to false when neither product is owned or the list is null.
    		if(subsActive != null) {
    			boolean isSub = subsActive.contains(PS_PROD_DEFAULT) || subsActive.contains(PS_PROD_SMALL);
    			SnapUtils.setIsSub(getBaseContext(), 0, isSub);
    		} else
    			SnapUtils.setIsSub(getBaseContext(), 0, false);
        }
	}
}
