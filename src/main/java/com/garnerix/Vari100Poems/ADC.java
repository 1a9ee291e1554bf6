/*
 * An AlertDialog subclass that ignores the search key, plus a builder that makes one such dialog
 * as soon as the builder is constructed and applies each setter straight to it instead of storing
 * the settings. Every setter returns the builder, so calls can be chained before create(), which
 * hands back that same dialog instance.
 */
package com.garnerix.Vari100Poems;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class ADC extends AlertDialog {

    protected ADC (Context context) {
        super(context);
    }

    protected ADC (Context context, int theme) {
        super(context, theme);
    }

    /**
     * disable the search-key.
     */
    @Override
    public boolean onSearchRequested () {
        return false;
    }

    public static class Builder extends AlertDialog.Builder {
        /**
         * Made in the constructor and shared by all setters. create() returns this instance, so
         * calling create() twice yields the same dialog, and setters called after create() still
         * change it.
         */
        private ADC dialog;

        public Builder (Context context) {
            super(context);
            dialog = new ADC(context);
        }

        public Builder (Context context, int theme) {
            super(context);
            dialog = new ADC(context, theme);
        }

        @Override public ADC create () { return dialog; }

        @Override public ADC.Builder setMessage (CharSequence message) {
            dialog.setMessage(message); return this;
        }
        @Override public ADC.Builder setMessage (int messageId) {
            // Resource ids are turned into text through the dialog's own context before being set;
            // the title and button overloads below resolve their ids the same way.
            dialog.setMessage(dialog.getContext().getString(messageId)); return this;
        }
        @Override public ADC.Builder setTitle (CharSequence title) {
            dialog.setTitle(title); return this;
        }
        @Override public ADC.Builder setTitle (int titleId) {
            dialog.setTitle(dialog.getContext().getString(titleId)); return this;
        }
        @Override public ADC.Builder setView (View view) {
            dialog.setView(view); return this;
        }
        @Override public ADC.Builder setPositiveButton (
                CharSequence text, OnClickListener listener) {
            // The button goes into the dialog's positive slot. The int overload resolves its
            // string and delegates here, so both overloads end in this call.
            dialog.setButton(BUTTON_POSITIVE, text, listener); return this;
        }
        @Override public ADC.Builder setPositiveButton (int resId, OnClickListener listener) {
            return setPositiveButton(dialog.getContext().getString(resId), listener);
        }
        @Override public ADC.Builder setNegativeButton (
                CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener); return this;
        }
        @Override public ADC.Builder setNegativeButton (int resId, OnClickListener listener) {
            return setNegativeButton(dialog.getContext().getString(resId), listener);
        }
        @Override public ADC.Builder setIcon (int iconId) {
            dialog.setIcon(iconId); return this;
        }
        @Override public ADC.Builder setCancelable (boolean flag) {
            dialog.setCancelable(flag); return this;
        }
    }
}
