// Stand-in for the numberpicker library's ValueChangedListener, because that library cannot be had.
package com.travijuu.numberpicker.library.Interface;

import com.travijuu.numberpicker.library.Enums.ActionEnum;

/** Hears a NumberPicker value changed by its buttons. */
public interface ValueChangedListener {
    void valueChanged(int value, ActionEnum action);
}
