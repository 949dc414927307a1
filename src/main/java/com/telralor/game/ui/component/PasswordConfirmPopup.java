/*
 * Password prompt with a persisted limit on failed tries. init sets a storage key and limit, and
 * the remaining count lives in PreferenceStore as a string under that key; -1 means no key or no
 * limit, so nothing is counted. Each OK click spends one try, asks the callback to check the
 * password, restores the full limit on success and shows the remaining tries on failure. At 0 the
 * input is disabled and further clicks only close the popup.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

public class PasswordConfirmPopup {
	EditDelCtrl passwordInput;
	PopupWindow popup;
	PasswordConfirmCallback callback;

	View contentView;
	private String storageKey = "";
	private int attemptsLeft = -1;
	
	public PasswordConfirmPopup(Context context, PasswordConfirmCallback callback) {
		this.callback = callback;
		contentView = View.inflate(context, R.layout.password_confirm_popwnd, null);
		passwordInput = (EditDelCtrl) contentView.findViewById(R.id.password_tv);
		// Created non-focusable and then made focusable so the password field can take keyboard
		// input.
		popup = new PopupWindow(this.contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popup.setContentView(this.contentView);
		popup.setFocusable(true);

		bindListeners();
	}
	
	public void setPopupVisible(View parent, boolean visible) {
		applyPopupVisible(parent, visible);
	}

	public void setHint2(String hintText) {
		EditDelCtrl pwView = (EditDelCtrl) this.contentView.findViewById(R.id.password_tv);
		pwView.getEdit().setHint(hintText);
	}
	
	private void bindListeners() {
		Button bt1 = (Button) this.contentView.findViewById(R.id.confirm_ok);
		Button bt2 = (Button) this.contentView.findViewById(R.id.confirm_cancel);

		this.contentView.setFocusable(true);
		this.contentView.setFocusableInTouchMode(true);

		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean bSuccess = false;
				// Example with a limit of 3: the first wrong password loads 3, stores 2 and shows
				// two tries left; after the third, 0 is stored, input is disabled and the next
				// click just dismisses.
				int attempts = loadAttempts();
				TextView tvError = (TextView) contentView.findViewById(R.id.error_text);
				if(attempts == 0) {
					popup.dismiss();
				} else {
					if(attempts > 0) {
						-- attempts;
						attempts = saveAttempts(attempts);
					}
					String strPW = passwordInput.getText().toString();
					// An empty entry never reaches the callback and counts as a failure that still
					// used a try.
					if (!strPW.isEmpty()) {
						bSuccess = PasswordConfirmPopup.this.callback.checkPassword(strPW);
					}

					if(bSuccess) {
						// Success stores the limit from init again, so earlier failures are
						// forgotten.
						saveAttempts(attemptsLeft);
					} else {
						showError(attempts);
					}
					// INVISIBLE rather than GONE keeps the error line's space, so the layout does
					// not shift.
					tvError.setVisibility(bSuccess ? View.INVISIBLE : View.VISIBLE);
					PasswordConfirmPopup.this.callback.onPasswordChecked(bSuccess, attempts);
					if(bSuccess) {
						popup.dismiss(); 
					}

				}
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				PasswordConfirmPopup.this.callback.onCancel();
			}
		});

	}

	private void showError(int attemptsLeft) {
		String problemDes = "密码错误";
		// -1 (untracked) gets the plain message with no count; 0 gets the lockout message and also
		// disables the field below.
		if(attemptsLeft > 0) {
			problemDes = "密码错误，您还可以尝试" + attemptsLeft + "次";
		} else if(attemptsLeft == 0) {
			problemDes = "您密码尝试次数过多，请明天再试!";
		}

		TextView tvError = (TextView) contentView.findViewById(R.id.error_text);
		tvError.setText(problemDes);
		tvError.setVisibility(View.VISIBLE);
		if(attemptsLeft == 0) {
			passwordInput.setEnabled(false);
		}
	}
	
	void applyPopupVisible(View parent, boolean visible) {
		if (visible) {
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			if (popup.isShowing()) {
				popup.dismiss();
			}
		}
	}

	public void init(String key, int attempts) {
		this.storageKey = key;
		this.attemptsLeft = attempts;

		int oldValue = loadAttempts();
		// -1 means nothing is stored yet, so the full limit is written; a stored 0 means the
		// lockout carries over, so the message appears at once.
		if(oldValue == -1 ) {
			saveAttempts(attempts);
		} else if(oldValue == 0) {
			showError(0);
		}
	}

	private int saveAttempts(int attempts) {
		int realValue = attempts;

		// Writes nothing and returns -1 when there is no key or no limit; other negatives clamp to
		// 0, so -2 is stored as 0.
		if(storageKey.length() == 0 || attempts == -1) {
			realValue = -1;
		} else {
			if(realValue < 0) {
				realValue = 0;
			}

			PreferenceStore.putString(storageKey, "" + realValue);
		}

		return realValue;
	}
	public int loadAttempts() {
		int value = -1;
		if(storageKey.length() != 0) {
			String str = PreferenceStore.getString(storageKey);
			if(str != null) {
				value = PriceUtil.toInt(str);
			}
		}

		return value;
	}

	public static interface PasswordConfirmCallback {
		boolean checkPassword(String password);

		void onPasswordChecked(boolean bChecked, int errorCount);

		void onCancel();
	}
}
