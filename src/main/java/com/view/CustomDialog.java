/*
 * Builder gathers texts, a content view, button listeners and a cancel listener, and create()
 * turns them into a new dialog. create() stacks, top to bottom, an optional title, then either the
 * custom view or a scrolling message, then a divider and a row of up to two buttons. It then sets
 * the cancel listener and sizes the window. Each button comes from createButton, which captures
 * the dialog being built, so a listener receives that dialog and its button code.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 通用提示对话框: 标题, 提示文字或自定义视图, 以及最多两个按钮.
 * The content is built in code by the Builder. A button only calls its listener with this dialog
 * and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; closing is left to the listener
 * (dialog.cancel() or dismiss()), so a cancel listener also runs when a button cancels.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int s32Theme) {
		super(context, s32Theme);
	}

	/**
	 * 建造者
	 */
	public static class Builder {
		private static final int COLOR_TITLE = 0xff333333;
		private static final int COLOR_MESSAGE = 0xff555555;
		private static final int COLOR_LINE = 0xffdddddd;
		private static final int COLOR_BUTTON = 0xff1e88e5;
		private static final int COLOR_PRESSED = 0xffeeeeee;

		/**
		 * A null in any of these fields leaves that part out; create() tests each one.
		 */
		private Context m_context;
		private String m_strTitle;
		private String m_strMessage;
		private View m_viewContent;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_positiveListener;
		private DialogInterface.OnClickListener m_negativeListener;
		private DialogInterface.OnCancelListener m_cancelListener;

		public Builder(Context context) {
			m_context = context;
		}

		public Builder setTitle(int s32ResId) {
			// The resource string is read at once through the builder's context; a later setTitle
			// call of either kind replaces it.
			m_strTitle = m_context.getString(s32ResId);
			return this;
		}

		public Builder setTitle(String strTitle) {
			m_strTitle = strTitle;
			return this;
		}

		public Builder setMessage(int s32ResId) {
			m_strMessage = m_context.getString(s32ResId);
			return this;
		}

		public Builder setMessage(String strMessage) {
			m_strMessage = strMessage;
			return this;
		}

		/**
		 * A view set here takes the place of the message.
		 */
		public Builder setView(View view) {
			m_viewContent = view;
			return this;
		}

		/**
		 * Calling this again replaces both the text and the listener; only one positive button
		 * exists.
		 */
		public Builder setPositiveButton(int s32ResId, DialogInterface.OnClickListener listener) {
			m_strPositive = m_context.getString(s32ResId);
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int s32ResId, DialogInterface.OnClickListener listener) {
			m_strNegative = m_context.getString(s32ResId);
			m_negativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			m_cancelListener = listener;
			return this;
		}

		/**
		 * 创建对话框. Each call builds a new dialog from what is set at that moment.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(m_context);
			// Window features have to be requested before setContentView, so this comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layoutRoot = new LinearLayout(m_context);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bgRoot = new GradientDrawable();
			bgRoot.setColor(Color.WHITE);
			// The rounded corners only show because the window background is made transparent
			// further down.
			bgRoot.setCornerRadius(dp2px(8));
			layoutRoot.setBackground(bgRoot);

			// 标题
			if (m_strTitle != null) {
				TextView tvTitle = new TextView(m_context);
				tvTitle.setText(m_strTitle);
				tvTitle.setTextColor(COLOR_TITLE);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tvTitle.setGravity(Gravity.CENTER);
				tvTitle.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(8));
				layoutRoot.addView(tvTitle, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// 内容: 自定义视图优先, 否则显示提示文字
			if (m_viewContent != null) {
				// A view can have only one parent, so it is taken out of any previous one before
				// it is added; this also lets create() run twice on the same builder with the same
				// view.
				if (m_viewContent.getParent() instanceof ViewGroup) {
					((ViewGroup) m_viewContent.getParent()).removeView(m_viewContent);
				}
				LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lpContent.setMargins(dp2px(16), dp2px(8), dp2px(16), dp2px(8));
				layoutRoot.addView(m_viewContent, lpContent);
			} else if (m_strMessage != null) {
				// The message sits in a ScrollView so long text can scroll inside the dialog.
				ScrollView svMessage = new ScrollView(m_context);
				TextView tvMessage = new TextView(m_context);
				tvMessage.setText(m_strMessage);
				tvMessage.setTextColor(COLOR_MESSAGE);
				tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvMessage.setGravity(Gravity.CENTER);
				tvMessage.setPadding(dp2px(20), dp2px(8), dp2px(20), dp2px(20));
				svMessage.addView(tvMessage, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutRoot.addView(svMessage, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// 按钮: 确定在左, 取消在右; 未设置的按钮不显示
			if (m_strPositive != null || m_strNegative != null) {
				// The 1 px divider and the button row are added only when at least one button is
				// set.
				View viewLine = new View(m_context);
				viewLine.setBackgroundColor(COLOR_LINE);
				layoutRoot.addView(viewLine, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));

				LinearLayout layoutButtons = new LinearLayout(m_context);
				layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
				// Width 0 with weight 1 makes two buttons share the row equally, and a lone button
				// spans the full width.
				if (m_strPositive != null) {
					layoutButtons.addView(createButton(dialog, m_strPositive, m_positiveListener,
							DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0, dp2px(48), 1));
				}
				// The vertical split line appears only when both buttons are present.
				if (m_strPositive != null && m_strNegative != null) {
					View viewSplit = new View(m_context);
					viewSplit.setBackgroundColor(COLOR_LINE);
					layoutButtons.addView(viewSplit, new LinearLayout.LayoutParams(1,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (m_strNegative != null) {
					layoutButtons.addView(createButton(dialog, m_strNegative, m_negativeListener,
							DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0, dp2px(48), 1));
				}
				layoutRoot.addView(layoutButtons, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layoutRoot);
			if (m_cancelListener != null) {
				dialog.setOnCancelListener(m_cancelListener);
			}

			// 宽度为屏幕宽度的 80%, 背景透明以显示圆角
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
				WindowManager.LayoutParams lp = window.getAttributes();
				// The shorter screen side is used so the width stays the same when the screen is
				// rotated, e.g. 1080 by 1920 pixels gives 1080 * 4 / 5 = 864.
				lp.width = Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}
			return dialog;
		}

		/**
		 * A button without a listener just dismisses the dialog.
		 */
		private TextView createButton(final CustomDialog dialog, String strText,
				final DialogInterface.OnClickListener listener, final int s32Which) {
			// The click handler captures dialog and s32Which, so the listener learns which button
			// was hit.
			TextView tvButton = new TextView(m_context);
			tvButton.setText(strText);
			tvButton.setTextColor(COLOR_BUTTON);
			tvButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvButton.setGravity(Gravity.CENTER);
			tvButton.setClickable(true);
			StateListDrawable bgButton = new StateListDrawable();
			// StateListDrawable picks the first entry that matches, and the empty state set
			// matches everything, so the pressed entry must be added before it.
			bgButton.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(COLOR_PRESSED));
			bgButton.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			tvButton.setBackground(bgButton);
			tvButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, s32Which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return tvButton;
		}

		private int dp2px(float fDp) {
			// Same rounding as in the row view, e.g. 48 dp at density 2.625 is 126.0, plus 0.5,
			// which gives 126 pixels.
			return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDp,
					m_context.getResources().getDisplayMetrics()) + 0.5f);
		}
	}
}
