// Stand-in for the maker's common library feedback helper (com.cysano.common), which is not served:
// opens a mail to the given address.
package com.cysano.common.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackSender {

    public static void sendEmail(String address, Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}
