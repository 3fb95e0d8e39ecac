// Stand-in for the numberpicker library's ActionEnum, because that library cannot be had.
package com.travijuu.numberpicker.library.Enums;

/** Which NumberPicker button changed the value. */
public enum ActionEnum {
    INCREMENT, DECREMENT
}
