package com.netpower.rb_common.Feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the feedback form of the netpower common library: the user types the feedback and
 * "发送" hands the text to a mail app.
 */
public class FeedbackInputActivity extends Activity implements View.OnClickListener {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint("请输入您的意见");
        input.setMinLines(3);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(this);
        root.addView(input);
        root.addView(send);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "feedback");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        finish();
    }
}
