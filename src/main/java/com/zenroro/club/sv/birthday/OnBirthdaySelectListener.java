/*
 * Receives the birthday confirmed in BirthdayPickerDialog, formatted as "yyyy/MM/dd".
 */
package com.zenroro.club.sv.birthday;

public interface OnBirthdaySelectListener {
    void onBirthdaySelected(String chooseBirthDate);
}
