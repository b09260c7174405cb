package core.primadesk.com.fragments.customClasses;

import core.primadesk.com.network.ValtarenNetworkManager;

/**
 * Receives the fields of a new account from the add-account screens.
 */
public interface GetProviderParamsDelegate {
    void onParamsGet(ValtarenNetworkManager.AddProviderParams params);
}
