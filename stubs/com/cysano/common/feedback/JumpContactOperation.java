// Stand-in for the maker's common library contact helper (com.cysano.common), which is not served:
// opens a mail to the feedback address.
package com.cysano.common.feedback;

import android.content.Context;

import com.cysano.common.CommonConfig;
import com.cysano.common.rate.FeedbackSender;

public class JumpContactOperation {
    private final Context context;

    public JumpContactOperation(Context context) {
        this.context = context;
    }

    public void jumpEmail() {
        FeedbackSender.sendEmail(CommonConfig.sharedCommonConfig.feedbackEmailAddress, context);
    }
}
