/*
 * Groups an EditText's characters into blocks of four separated by spaces as the user types.
 * beforeTextChanged snapshots the old length and its space count, and onTextChanged copies the new
 * text into digitBuffer and decides whether to reformat. afterTextChanged strips the spaces,
 * re-inserts them, writes the text back and moves the cursor past any added spaces. The three
 * callbacks share these fields, so they rely on being called in that order for each edit.
 */
package com.prilalix.common.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

//输入格式化监听器，每4个字符插入一个空格  
final class CardNumberWatcher implements TextWatcher {  

        final EditText editText;  
        int beforeLength = 0; // 编辑前的长度  
        int afterLength = 0; // 编辑后的长度  
        /**
         * Set by onTextChanged only for an edit that changes the length and leaves at least four
         * characters. It also stops recursion: the nested setText in afterTextChanged finds it
         * still true, onTextChanged clears it, and the nested afterTextChanged then does nothing.
         */
        boolean formatting = false; // 是否正在格式化中  
        int cursorPos=0; // 设置光标位  
        private StringBuffer digitBuffer = new StringBuffer();// 输入的文本  
        /**
         * Counts the spaces in the text before the edit; afterTextChanged compares it with its
         * local count of the spaces it inserts.
         */
        int spaceCount; // 空格数目  
  
        CardNumberWatcher(final EditText editText) {  
            this.editText = editText;  
        }  
  
        private char[] chars; // 存放格式化后的字符  
  
        @Override
        public void afterTextChanged(Editable s) {  
            if (formatting) {  
                cursorPos=editText.getSelectionEnd();  
                //处理输入的数字，去除空格  
                for(int i=0;i<digitBuffer.length();)  
                {  
                    if(digitBuffer.charAt(i)==' ')  
                    {  
                        digitBuffer.deleteCharAt(i);  
                        continue;  
                    }  
                    i++;  
                }  
                //处理输入的数字，以实现每隔4个数字添加一个空格  
                int spaceCount=0; //存放空格数目  
                for (int i=0;i<digitBuffer.length();i++) {  
                    // Inserting while iterating makes these positions fall after each
                    // four-character group: "123456789" becomes "1234 56789" at i=4, then "1234
                    // 5678 9" at i=9.
                    if(i==4||i==9||i==14||i==19||i==24){  
                        digitBuffer.insert(i,' ');  
                        spaceCount++;  
                    }  
                }  
                // Typing "5" after "1234" (0 spaces before) inserts one space, so the cursor moves
                // from 5 to 6.
                if(spaceCount>this.spaceCount){  
                    cursorPos=cursorPos+(spaceCount-this.spaceCount);//光标坐标调整  
                }  
                  
                //输出处理结果  
                chars=new char[digitBuffer.length()];  
                digitBuffer.getChars(0, digitBuffer.length(), chars, 0);  
                String str = digitBuffer.toString();  
                // Deleting the last character of "1234 5" leaves "1234 ", which reformats to
                // "1234", and the cursor at 5 is clamped to 4.
                if (cursorPos > str.length()) {  
                    cursorPos = str.length();  
                } else if (cursorPos < 0) {  
                    cursorPos = 0;  
                }  
                editText.setText(str);  
                Editable etable = editText.getText();  
                Selection.setSelection(etable, cursorPos);  
                  
                formatting = false;  
            }  
        }  
  
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
            beforeLength = s.length();  
            if (digitBuffer.length() > 0) {  
                digitBuffer.delete(0, digitBuffer.length());  
            }  
            spaceCount = 0;  
            for (int i = 0; i < s.length(); i++) {  
                if (s.charAt(i) == ' ')  
                    spaceCount++;  
            }  
        }  
  
        @Override
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
            afterLength = s.length();  
            digitBuffer.append(s.toString());  
            if (afterLength != beforeLength && afterLength > 3 && !formatting) {  
                formatting = true;  
            } else {  
                formatting = false;  
            }  
        }  
    }
