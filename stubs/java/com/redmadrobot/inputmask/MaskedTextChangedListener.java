// Stand-in for redmadrobot input-mask's MaskedTextChangedListener: formats a field by a mask such as "[00]{.}[00]{.}[0000]".
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * In the mask, each 0 or 9 inside [] takes one digit; any other character (in {} or bare) is put
 * in the text as it stands once a digit follows it or it is typed there. Other input is dropped,
 * and so are digits beyond the mask.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    private static final char DIGIT = 0;

    private final StringBuilder slots = new StringBuilder();
    private final EditText field;
    private boolean formatting;

    public MaskedTextChangedListener(String format, EditText field) {
        this.field = field;
        boolean inBrackets = false;
        for (char c : format.toCharArray()) {
            if (c == '[' || c == ']') {
                inBrackets = c == '[';
            } else if (c != '{' && c != '}') {
                // Inside brackets only 0 and 9 become digit slots here, and a 9 is as required as
                // a 0. The library also treats 9 as an optional digit and takes letter and
                // alphanumeric placeholders such as A and _ there, which this stub copies into the
                // text as literal characters.
                slots.append(inBrackets && (c == '0' || c == '9') ? DIGIT : c);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edit) {
        if (formatting) {
            return;
        }
        String formatted = format(edit.toString());
        if (formatted.contentEquals(edit)) {
            return;
        }
        int cursor = Selection.getSelectionEnd(edit);
        int digitsBefore = cursor < 0 ? 0 : digits(edit.subSequence(0, Math.min(cursor, edit.length())));
        boolean atEnd = cursor < 0 || cursor >= edit.length();
        formatting = true;
        edit.replace(0, edit.length(), formatted);
        formatting = false;
        int position = 0;
        for (int seen = 0; seen < digitsBefore && position < formatted.length(); position++) {
            if (Character.isDigit(formatted.charAt(position))) {
                seen++;
            }
        }
        Selection.setSelection(edit, atEnd ? edit.length() : position);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            afterTextChanged(field.getText());
        }
    }

    private String format(String input) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (int s = 0; s < slots.length(); s++) {
            char slot = slots.charAt(s);
            if (slot == DIGIT) {
                while (i < input.length() && !Character.isDigit(input.charAt(i))) {
                    i++;
                }
                if (i == input.length()) {
                    break;
                }
                out.append(input.charAt(i++));
            } else if (i < input.length() && input.charAt(i) == slot) {
                out.append(slot);
                i++;
            } else if (digits(input.substring(i)) > 0) {
                out.append(slot);
            } else {
                break;
            }
        }
        return out.toString();
    }

    private static int digits(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }
}
