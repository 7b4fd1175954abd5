/*
 * Masks a phone field as the user types: each edit that changes the text length is stripped to
 * digits, rebuilt as "+7 (XXX) XXX-XX-XX" and written back with the cursor at the end, and the
 * listener learns whether the edited text was 18 characters, a full number's length.
 */
package ru.caltanex.crim.presentation.view.extensions;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneTextWatcher implements TextWatcher {

    private EditText mEditPhone;
    private String mPhone;
    private int mPhoneLengthBeforeChange;
    PhoneValidListener mListener;

    public PhoneTextWatcher(EditText editPhone, PhoneValidListener listener) {
        mEditPhone = editPhone;
        mPhone = mEditPhone.getText().toString().replaceAll("[^0-9]","");
        mEditPhone.setText(getRegHumanReadablePhone(mPhone));
        mEditPhone.setSelection(mEditPhone.getText().toString().length());
        mListener = listener;
    }

    public String getPhone() {
        return mPhone;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mPhoneLengthBeforeChange = s.toString().length();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Writing the formatted text back re-enters this callback; reformatting the same digits
        // gives the same string, so the nested call sees no length change and stops.
        if (mPhoneLengthBeforeChange != s.length()) {
            mPhone = s.toString().replaceAll("[^0-9]","");
            mEditPhone.setText(getRegHumanReadablePhone(mPhone));
            mListener.isValidPhone(s.length() == 18);
        }
        mEditPhone.setSelection(mEditPhone.getText().toString().length());
    }

    private String getRegHumanReadablePhone(String data) {
        // Fewer than two digits give only the "+7 " prefix.
        if (data == null || data.length() == 0 || data.length() == 1) {
            return "+7 ";
        }
        String phone = "";
        // Digits past the eleventh are dropped; e.g. "79161234567" becomes "+7 (916) 123-45-67".
        for (int i = 0; i < data.length() && i <= 10; i++) {
            if (i == 0) {
                phone += "+";
            } else if (i == 1) {
                phone += " (";
            } else if (i == 4) {
                phone += ") ";
            } else if (i == 7) {
                phone += "-";
            } else if (i == 9) {
                phone += "-";
            }
            phone += data.charAt(i);
        }
        return phone;
    }

    public interface PhoneValidListener {
        void isValidPhone(boolean value);
    }
}
