/*
 * Shows three questions with answer fields. Send builds a mail body of each question followed by
 * its answer and opens a mail app addressed to the configured feedback address. Any click closes
 * the screen.
 */
package com.garteto.piano.Subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysano.common.CommonConfig;
import com.garteto.piano.R;

/**
 * The settings' questionnaire: its answers go by mail to the feedback address.
 */
public class WenJuanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Paired by index, so QUESTIONS[i] labels ANSWERS[i]. Both arrays must stay the same length.
     */
    private static final int[] QUESTIONS = {R.id.tv_question1, R.id.tv_question2, R.id.tv_question3};
    private static final int[] ANSWERS = {R.id.et_answer1, R.id.et_answer2, R.id.et_answer3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_juan);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < QUESTIONS.length; i++) {
                // Each round appends the question, a newline, the answer and a blank line.
                body.append(((TextView) findViewById(QUESTIONS[i])).getText()).append('\n')
                        .append(((EditText) findViewById(ANSWERS[i])).getText()).append("\n\n");
            }
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps. If none is
            // installed, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CommonConfig.sharedCommonConfig.feedbackEmailAddress));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wenjuan));
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            startActivity(intent);
        }
        // Runs for both buttons, so back and send both close the screen.
        finish();
    }
}
