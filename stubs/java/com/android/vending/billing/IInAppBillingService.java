// Stand-in for the Play billing service interface (com.android.vending.billing), which is not
// rebuilt here. Only the calls the app makes are declared; UnpaidBillingService answers them.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
}
