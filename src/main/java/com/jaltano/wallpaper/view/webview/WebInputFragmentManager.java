/*
 * Shows a bottom-anchored dialog, built entirely in code, with a single-line text field and a
 * confirm button, then hands the typed text to another dialog when destroyed. The caller passes
 * that dialog and the starting text through setGameSpititFragment before the view is created.
 * onCreateView builds the layout once and raises the keyboard after a short delay. The confirm
 * button only dismisses, and onDestroy pushes getContent() into the other dialog's setInputText.
 */
package com.jaltano.wallpaper.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.BaseDialog;

import java.lang.reflect.Field;

public class WebInputFragmentManager extends BaseDialog {

	private BaseDialog gameSpiritFragment;
	private String text = "";
	private View rootView;
	private FrameLayout frameLayout;
	private EditText edtSoftInput;
	private Button button;
	private InputMethodManager imm;

	public WebInputFragmentManager() {

	}

	@Override
	protected int getLayoutResId() {
		// No layout resource is used; onCreateView builds the view tree by hand.
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// The root is built once and reused if onCreateView runs again, so initView never adds
			// a second input row.
			if (rootView == null) {
				rootView = new FrameLayout(getActivity());
				initView();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// 关闭页面
			MyCommon.showText(getActivity(), "页面加载失败");
			// A failure shows the load-failed message and dismisses the dialog instead of letting
			// the exception propagate.
			dismiss();
		}
		return rootView;
	}

	public void initView() {
		setDialogWidth(0, DensityUtil.dip2px(getActivity(), 40));
		setGravity(Gravity.BOTTOM);
		frameLayout = (FrameLayout) rootView;
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setFitsSystemWindows(true);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayoutParams.gravity = Gravity.BOTTOM;
		mainLayout.setGravity(Gravity.BOTTOM);
		mainLayout.setBackgroundColor(Color.parseColor("#FF0000"));
		mainLayout.setLayoutParams(mainLayoutParams);

		LinearLayout.LayoutParams softInputLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		edtSoftInput = new EditText(getActivity());
		edtSoftInput.setTextColor(Color.BLACK);
		edtSoftInput.setText(text);
		edtSoftInput.setMaxLines(1);
		edtSoftInput.setLines(1);
		edtSoftInput.setInputType(InputType.TYPE_CLASS_TEXT);
		// Puts the cursor after the preset text, so typing appends to it.
		edtSoftInput.setSelection(edtSoftInput.getText().length());
		edtSoftInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		edtSoftInput.setBackgroundColor(Color.WHITE);
		// 光标颜色
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#80CBC4"));
		drawable.setSize(DensityUtil.dip2px(getContext(), 2), 0);
		// 反射赋值
		try {
			// Sets the cursor colour by writing TextView's private mCursorDrawable field. If the
			// field is missing or not writable, the empty catch leaves the platform's default
			// cursor.
			Field mCursorDrawable = TextView.class
					.getDeclaredField("mCursorDrawable");
			mCursorDrawable.setAccessible(true);
			mCursorDrawable.set(edtSoftInput, drawable);
		} catch (Throwable e) {

		}
		edtSoftInput.setPadding(DensityUtil.dip2px(getActivity(), 10), 0,
				DensityUtil.dip2px(getActivity(), 10), 0);
		edtSoftInput.setLayoutParams(softInputLayoutParams);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(getActivity(), 150),
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		button = new Button(getActivity());
		button.setText("确认");
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.parseColor("#3091C2"));
		button.setLayoutParams(buttonLayoutParams);
		mainLayout.addView(edtSoftInput);
		mainLayout.addView(button);
		frameLayout.addView(mainLayout);
		// Applies to the host activity's window, so that window resizes when the keyboard appears.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData();

	}

	public void initData() {
		// The no-argument Handler posts to the current thread's looper. The 100 ms delay lets this
		// creation pass finish before focus is requested and the keyboard shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					input();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 100);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void input() {
		try {
			imm = (InputMethodManager) getActivity().getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// The field is focused first, since showSoftInput acts for the view that holds
				// input focus.
				edtSoftInput.requestFocus();
				edtSoftInput.requestFocusFromTouch();
				imm.showSoftInput(edtSoftInput, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getContent() {
		if (edtSoftInput != null) {
			// Returns "" when the view was never built, so onDestroy still has a value to pass on.
			return edtSoftInput.getText().toString();
		}
		return "";

	}

	public void setGameSpititFragment(BaseDialog gameSpiritFragment,
			String text) {
		// Must be called before onCreateView, because the text is copied into the field only when
		// it is built.
		this.gameSpiritFragment = gameSpiritFragment;
		this.text = text;
	}

	@Override
	public void onDestroy() {
		// Runs on every dismissal, from the button or otherwise. With no target dialog, the text
		// is simply dropped.
		super.onDestroy();
		try {
			if (gameSpiritFragment != null) {
				gameSpiritFragment.setInputText(getContent());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
