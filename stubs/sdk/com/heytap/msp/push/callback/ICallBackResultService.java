// Stand-in for the OPPO (HeyTap) push register callback; code 0 is success.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
