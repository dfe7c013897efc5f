/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when a touch is released over that icon. Each constructor ends in initClearIcon,
 * which picks the icon and registers the view as its own focus and text listener. From then on,
 * onFocusChange and onTextChanged toggle the icon through setClearIconVisible. The focused flag
 * keeps text edits from showing the icon while the view is unfocused. An optional RelativeLayout
 * passed to setOnRelativeLayoutFocus gets a pressed or normal background as focus changes.
 */
package com.prilalix.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean focused;
    private RelativeLayout relativeLayout;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 of getCompoundDrawables is the right drawable, so a right drawable set in the
        // layout becomes the clear icon; otherwise the delete_selector resource is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = this.getResources().getDrawable(R.drawable.delete_selector);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set here
        // or the icon would have empty bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // A View holds only one focus listener, so a later setOnFocusChangeListener call from
        // outside would replace this one and the icon would stop toggling on focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    
    /**
     * Does nothing until setOnRelativeLayoutFocus has supplied a layout.
     */
    private void setRelativeState(boolean hasFocus){
        if (hasFocus && relativeLayout != null) {
            relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_edit_pressed));
        } else if(!hasFocus && relativeLayout != null){
            relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_edit_normal));
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.focused = hasFocus;
        setRelativeState(hasFocus);
        if (hasFocus) {
			// Gaining focus shows the icon only when there is text to clear.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while unfocused, for example from code, leaves the icon hidden.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The x position must fall between the inner edge of the right drawable area and
                // the plain right padding. Example: width 300, total right padding 60, right
                // padding 10 clears for x between 240 and 290.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    this.setText("");
                }
            }
        }
        // The touch still goes to the superclass, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    /**
     * 设置清除图标显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // Only the right slot is swapped; the left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void setOnRelativeLayoutFocus(RelativeLayout relativeout) {
        relativeLayout = relativeout;
    }
}
