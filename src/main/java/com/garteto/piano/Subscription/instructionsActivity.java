/*
 * Shows the subscription instructions layout. The text of string resource buy_shuoming_13 inside
 * tv_buttom becomes a bold, underlined link that opens an email contact through
 * JumpContactOperation, and finishbtn closes the screen.
 */
package com.garteto.piano.Subscription;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.cysano.common.feedback.JumpContactOperation;
import com.garteto.piano.R;

public class instructionsActivity extends AppCompatActivity {
    private JumpContactOperation jumpOperation;
    private TextView tv_buttom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        // Must be looked up before initNetworkLink, which attaches the link to this view.
        tv_buttom = findViewById(R.id.tv_buttom);
        // Created before initNetworkLink so the link's click handler has an object to call.
        jumpOperation = new JumpContactOperation(this);
        initNetworkLink();
        findViewById(R.id.finishbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initNetworkLink() {
        // The link matches the resource string's text wherever it appears in tv_buttom; the second
        // colour and the 0.4 alpha style the link while it is pressed.
        Link linkNetwork = new Link(getResources().getString(R.string.buy_shuoming_13))
                .setTextColor(Color.parseColor("#24a0ee")).setTextColorOfHighlightedLink(
                        Color.parseColor("#0D3D0C")).setHighlightAlpha(.4f).setUnderlined(
                true).setBold(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        jumpOperation.jumpEmail();
                    }
                });
        // Applies the link styling and click handling to the text already set on tv_buttom.
        LinkBuilder.on(tv_buttom).addLink(linkNetwork).build();
    }
}
