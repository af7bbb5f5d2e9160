/*
 * An SMS receiver that passes a message body to Register_Activity_three when it starts with a
 * fixed prefix and that screen's edt_varification field is set.
 */
package com.weldalia.alg.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.weldalia.alg.Activities.Register_Activity_three;

/** hands the confirmation code of an incoming SMS to the open verification screen */
public class IncomingSms extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // There is one SmsMessage per PDU, and each part is tested alone, so only a part that
        // begins with the prefix is passed on.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String body = sms.getMessageBody();
            if (body != null && body.startsWith("Your FMR Confirmation Code is ")
                    && Register_Activity_three.edt_varification != null) {
                Register_Activity_three.updateMessageBox(body);
            }
        }
    }
}
