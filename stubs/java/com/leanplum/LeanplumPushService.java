// Stand-in for Leanplum's push service: remembers (in Leanplum.events) and logs the sender id.
package com.leanplum;

public class LeanplumPushService {
    public static void setGcmSenderId(String senderId) {
        Leanplum.told("setGcmSenderId " + senderId);
    }
}
