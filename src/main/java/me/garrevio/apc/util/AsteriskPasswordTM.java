/*
 * Masks the text of a password field with asterisks. getTransformation wraps the field's text in a
 * CharSequence that keeps its length but returns '*' at every index, so the text itself is left
 * unchanged.
 */
package me.garrevio.apc.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class AsteriskPasswordTM extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private class PasswordCharSequence implements CharSequence {
        private CharSequence mSource;

        PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        public int length() {
            return mSource.length();
        }

        /**
         * The range of the source, masked as well.
         */
        public CharSequence subSequence(int start, int end) {
            return new PasswordCharSequence(mSource.subSequence(start, end));
        }

        public char charAt(int index) {
            // Returns the mask without reading mSource, so even an index past the end gives '*'
            // instead of throwing.
            return '*';
        }
    }
}
