/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and non-empty text. init, shared by every constructor, loads the icon. It then registers a focus
 * listener and a text listener, and both keep the icon's visibility in sync through
 * setdrawableVisiable. A tap released over the icon area empties the field and, if one is set, the
 * related EditText.
 */
package com.td.macaupay.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.td.macaupay.sdk.tools.M;

public class EditTextWithClear extends EditText {

	private Drawable drawright;
	/**
	 * Mirrors the focus state from the listener; afterTextChanged calls hasFocus() instead.
	 */
	private boolean focused = false;
	// 和输入框关联的另一个view
	private View related = null;
	// 当前输入框是否是系统的输入框
	private boolean isSystemEditText = false;

	/**
	 * defStyleRes is not passed on; this delegates to the three-argument super constructor.
	 */
	public EditTextWithClear(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle);
		init();
	}

	public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithClear(Context context) {
		super(context);
		init();
	}

	private void init() {
		Drawable drawable[] = getCompoundDrawables();
		drawright = getResources().getDrawable(M.findIdByName(getContext(), "mpsdk_clear48", "drawable"));
		// Bounds are required because setCompoundDrawables draws each drawable at its set bounds.
		drawright.setBounds(0, 0, drawright.getMinimumWidth(), drawright.getMinimumHeight());
		// Keeps any existing left, top and bottom drawables and replaces only the right slot.
		setCompoundDrawables(drawable[0], drawable[1], drawright, drawable[3]);
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				focused = hasFocus;
				if (focused) {
					setdrawableVisiable(getText().length() > 0);
				} else {
					setdrawableVisiable(false);
				}
			}
		});
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setdrawableVisiable(hasFocus() && getText().length() > 0);
			}
		});
		// The icon starts hidden regardless of any initial text.
		setdrawableVisiable(false);
	}

	public View getRelated() {
		return related;
	}

	/**
	 * 设置一个和输入框关联的view
	 */
	public void setRelated(View v, boolean isSystemEt) {
		// isSystemEt is ignored, so isSystemEditText keeps its false default.
		related = v;
	}

	private void setdrawableVisiable(boolean visiable) {
		Drawable rightDrawable = null;
		if (visiable) {
			rightDrawable = drawright;
		}
		// Passing null for the right slot hides the icon and leaves the other three slots as they
		// are.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Hit zone example: width 400, icon plus drawable padding 48, paddingRight 12,
			// totalPaddingRight 60, so x must lie between 335 and 383. With the icon hidden,
			// totalPaddingRight equals paddingRight, the range is empty, and nothing is cleared.
			boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight() - 5)) && (event.getX() < (getWidth() - getPaddingRight() - 5));
			if (isInnerWidth) {
				// 输入框的文本控件置为空
				this.setText("");
				try {
					if (null != getRelated()) {
						// Both branches clear related the same way; a non-EditText related view
						// fails the cast, and the exception is caught and printed.
						if (isSystemEditText) {
							((EditText) related).setText("");
						} else {
							((EditText) related).setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// The event still reaches EditText, so cursor and focus handling continue as usual.
		return super.onTouchEvent(event);
	}

}
