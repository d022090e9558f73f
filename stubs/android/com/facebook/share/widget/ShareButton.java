// Stand-in for the Facebook share button: a plain button that holds its content; there is no
// share dialog here.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

public class ShareButton extends Button {

    private ShareContent shareContent;

    public ShareButton(Context context) {
        super(context);
        // A fixed English label, unlike the SDK button, which takes its text from its resources.
        setText("Share");
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Share");
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }
}
