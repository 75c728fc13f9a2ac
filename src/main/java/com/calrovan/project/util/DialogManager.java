/*
 * Builds AlertDialogs from string resources or plain strings. The resource constructors resolve
 * their ids and delegate to the string constructor, which builds the dialog and keeps only the
 * context. The one-argument constructor just stores the context for initDialogListSocial.
 * getBuilder applies a custom theme on Android 7.0 and later.
 */
package com.calrovan.project.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.calrovan.project.R;
import com.calrovan.project.interfaces.InterstitialBackListener;

/**
 * Message dialogs of the app. Every constructor with texts shows its dialog at once.
 */
public class DialogManager {

    private Context context;

    public DialogManager(Context context) {
        this.context = context;
    }

    /**
     * A message with a single button that closes it.
     */
    public DialogManager(Context context, int title, int message, int positive, boolean cancelable) {
        // Passes null as the negative text, so only the positive button appears, and no listener
        // is attached to it.
        this(context, context.getString(title), context.getString(message),
                context.getString(positive), null, cancelable, null, null);
    }

    public DialogManager(Context context, int title, int message, int positive, int negative,
                         boolean cancelable, InterstitialBackListener positiveListener,
                         InterstitialBackListener negativeListener) {
        // The negative text is resolved with getString, so this form always has two buttons.
        this(context, context.getString(title), context.getString(message),
                context.getString(positive), context.getString(negative), cancelable,
                positiveListener, negativeListener);
    }

    /**
     * A null negative text leaves out the negative button; a listener runs when its button is
     * pressed.
     */
    public DialogManager(Context context, String title, String message, String positive, String negative,
                         boolean cancelable, final InterstitialBackListener positiveListener,
                         final InterstitialBackListener negativeListener) {
        this.context = context;
        AlertDialog.Builder builder = getBuilder();
        // When cancelable is false, back presses and outside taps do not close the dialog; only a
        // button does.
        builder.setTitle(title).setMessage(message).setCancelable(cancelable);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss() runs before the listener, so a listener that opens another dialog or
                // screen runs with this one already closed.
                dialog.dismiss();
                if (positiveListener != null) positiveListener.onCallMethod();
            }
        });
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (negativeListener != null) negativeListener.onCallMethod();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Lists the social pages (R.array.social_names); a tap opens the matching R.array.social_links.
     */
    public void initDialogListSocial() {
        // Links are matched to social_names by index: item i opens links[i]. Both arrays must be
        // in the same order, and links must be at least as long as the names.
        final String[] links = context.getResources().getStringArray(R.array.social_links);
        AlertDialog.Builder builder = getBuilder();
        builder.setTitle(R.string.social).setCancelable(true)
                .setItems(R.array.social_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link is parsed as it is; unlike onVerificationUrl in Helper, no
                        // scheme is added here.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[which])));
                    }
                });
        builder.create().show();
    }

    private AlertDialog.Builder getBuilder() {
        // On Android 7.0 (N) and later the dialog uses AlertDialogCustom; earlier versions get the
        // dialog theme that the context resolves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        }
        return new AlertDialog.Builder(context);
    }
}
