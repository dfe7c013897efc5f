/*
 * Regroups a card-number EditText into blocks of four as the user types. beforeTextChanged clears
 * the shared buffer and counts the old spaces. onTextChanged appends the new text and sets
 * formatting. afterTextChanged strips the spaces, reinserts them, shifts the cursor and writes the
 * text back. setText re-enters all three callbacks, but formatting is still true at that point, so
 * the nested pass turns it off and changes nothing.
 */
package com.prilalix.userinfo.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class CardNumberFormatWatcher implements TextWatcher {

	final AddBankCardActivity activity;

	final EditText editText;

	int previousLength;

	int currentLength;

	boolean formatting;

	int cursorPos;

	private StringBuffer buffer;

	int spaceCount;

	private char[] chars;

	CardNumberFormatWatcher(AddBankCardActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
		previousLength = 0;
		currentLength = 0;
		formatting = false;
		cursorPos = 0;
		buffer = new StringBuffer();
		spaceCount = 0;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			int newSpaceCount = 0;
			cursorPos = editText.getSelectionEnd();
			int index = 0;
			while (index < buffer.length()) {
				if (buffer.charAt(index) == ' ') {
					buffer.deleteCharAt(index);
					continue;
				}
				index++;
			}
			// group the digits in blocks of four
			for (int i = 0; i < buffer.length(); i++) {
				// Each insert shifts the later characters right, so "1234567890" becomes "1234
				// 5678 90". Only four spaces ever go in, so digits past the twentieth stay in the
				// last group.
				if (i == 4 || i == 9 || i == 14 || i == 19) {
					buffer.insert(i, ' ');
					newSpaceCount++;
				}
			}
			// Typing "5" after "1234" puts the cursor at 5, and one new space moves it to 6.
			// Deleting never moves it back.
			if (newSpaceCount > spaceCount) {
				cursorPos = cursorPos + newSpaceCount - spaceCount;
			}
			chars = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), chars, 0);
			String result = buffer.toString();
			if (cursorPos > result.length()) {
				cursorPos = result.length();
			} else if (cursorPos < 0) {
				cursorPos = 0;
			}
			editText.setText(result);
			Selection.setSelection(editText.getText(), cursorPos);
			formatting = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		spaceCount = 0;
		previousLength = s.length();
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ') {
				spaceCount++;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentLength = s.length();
		buffer.append(s.toString());
		// Equal length, three characters or fewer, or a pass started while already formatting (the
		// nested setText pass) leave formatting off.
		if (currentLength == previousLength || currentLength <= 3
				|| formatting) {
			formatting = false;
		} else {
			formatting = true;
		}
	}

}
