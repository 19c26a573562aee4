/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the outside sharing SDK cannot be
 * had): show() hands the title, text and link to Android's own share chooser as plain text.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String mTitle, mTitleUrl, mText, mUrl;

    /** The chooser signs in to nothing, so there is no single sign-on to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** The link of the title; shared when no setUrl link is given. */
    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    /** A plain-text share carries no picture: not used. */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** Not carried by a plain-text share. */
    public void setComment(String comment) {
    }

    /** Not carried by a plain-text share. */
    public void setSite(String site) {
    }

    /** Not carried by a plain-text share. */
    public void setSiteUrl(String siteUrl) {
    }

    /** Opens the share chooser with the title as subject and the text and link as the message. */
    public void show(Context context) {
        // Only one link reaches the message: when both are set, the title link is dropped, whereas
        // OnekeyShare hands each platform the link it uses.
        String link = mUrl != null ? mUrl : mTitleUrl;
        StringBuilder message = new StringBuilder();
        if (mText != null) {
            message.append(mText);
        }
        if (link != null) {
            message.append(message.length() > 0 ? "\n" : "").append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, message.toString());
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
