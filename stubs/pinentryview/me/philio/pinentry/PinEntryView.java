// Stand-in: replaces me.philio:pinentryview, whose served release lacks the listener the app calls (see README).
package me.philio.pinentry;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the PIN entry view of me.philio:pinentryview. The only release that Maven Central
 * serves, 1.0.6, has no OnPinEnteredListener, which OTPActivity calls, so this small view takes
 * its place: one number field of four digits that reports the PIN once the fourth is typed.
 */
public class PinEntryView extends LinearLayout {

    private static final int DIGITS = 4;

    private OnPinEnteredListener onPinEnteredListener;

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public PinEntryView(Context context) {
        this(context, null);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        editText.setEms(DIGITS);
        editText.setHint("0000");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == DIGITS && onPinEnteredListener != null) {
                    onPinEnteredListener.onPinEntered(s.toString());
                }
            }
        });
        addView(editText);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }
}
