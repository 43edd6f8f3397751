/*
 * Renders the contents of DialogParams into a fixed layout: a title, either a message or a custom
 * view, and up to two buttons. setButton runs before the dialog is shown. It turns each click
 * listener into a Message for the dialog's own DialogHandler and stores that Message in params.
 * onCreate later tags the matching button with the Message so ButtonClickListener can send it. The
 * params object is shared with the builder, so whatever it holds when onCreate runs is what
 * appears.
 */
package com.alipay.android.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class MessageDialog extends Dialog implements DialogInterface {
	private ImageView titleDivider;
	private TextView messageView;
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	private View buttonGroup;
	private View buttonDivider;
	private FrameLayout contentView;
	
	// 窗体参数
	private DialogParams params;
	private int selectedIndex = -1;
	// Button order depends on the platform version.
	private boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Holds this same dialog. It is passed to the handler and to the messages that
	 * ButtonClickListener posts.
	 */
	DialogInterface dialogInterface;
	Handler handler;
	
	private View.OnClickListener buttonClickListener = new ButtonClickListener(
			this);

	public MessageDialog(DialogParams params) {
		super(params.context, DialogResources.getStyle_alert_dialog());
		this.params = params;
		dialogInterface = this;
		handler = new DialogHandler(dialogInterface);
	}

	/**
	 * A non-null listener replaces the given message with one whose what is the button constant
	 * and whose obj is the listener. A null listener keeps the passed message, and if that is also
	 * null the button only dismisses. Any id other than BUTTON_POSITIVE or BUTTON_NEGATIVE throws
	 * IllegalArgumentException.
	 */
	public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message message) {
	    if (listener != null)
	    message = handler.obtainMessage(whichButton, listener);
	    switch (whichButton) {
	    case DialogInterface.BUTTON_NEGATIVE:
	        params.negativeText = text;
	        params.negativeMessage = message;
	        break;
	    case DialogInterface.BUTTON_POSITIVE:
	        params.positiveText = text;
	        params.positiveMessage = message;
	        break;
	    default:
	        throw new IllegalArgumentException("Button does not exist");
	    }
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they return null.
		setContentView(DialogResources.getLayout_alert_dialog());

		leftButton = (Button) findViewById(DialogResources.getId_left_button());
		rightButton = (Button) findViewById(DialogResources.getId_right_button());
		buttonDivider = findViewById(DialogResources.getId_dialog_split_v());

		titleView = (TextView) findViewById(DialogResources.getId_dialog_title());
		messageView = (TextView) findViewById(DialogResources.getId_dialog_message());
		titleDivider = (ImageView) findViewById(DialogResources.getId_dialog_divider());
		contentView = (FrameLayout) findViewById(DialogResources.getId_dialog_content_view());
		buttonGroup = findViewById(DialogResources.getId_dialog_button_group());

		// 1.标题 2.图标
		if (TextUtils.isEmpty(params.title)) {
			titleView.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleDivider.setVisibility(View.VISIBLE);
			// The icon is drawn only beside a non-empty title, so an icon without a title is never
			// shown.
			if (params.icon != null) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(params.icon, null, null, null);
			}
			titleView.setText(params.title);
		}

		// 主题消息内容
		boolean showMessage = !TextUtils.isEmpty(params.message) && params.contentView == null;
		// A custom content view takes the message's place. The message shows only when it is
		// non-empty and no custom view is set.
		if (showMessage) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(params.message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		
		// 添加View
		if (params.contentView != null) {
			// Clears anything already inside the container so only the custom view remains.
			contentView.removeAllViews();
			contentView.addView(params.contentView);
		}
		
		// 底部行按钮布局处理
		Button positiveButton = isHoneycombOrLater ? rightButton : leftButton;
		// From Honeycomb onward the positive action takes the right slot and the negative the
		// left. On older versions the two are swapped.
		Button negativeButton = isHoneycombOrLater ? leftButton : rightButton;
		int visibleButtons = 0;
		// Empty text hides the button even if setButton was called for it.
		if (TextUtils.isEmpty(params.positiveText)) {
			positiveButton.setVisibility(View.GONE);
		} else {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(params.positiveText);
			positiveButton.setOnClickListener(buttonClickListener);
			// The tag carries the Message built in setButton. A null tag makes ButtonClickListener
			// just dismiss.
			positiveButton.setTag(params.positiveMessage);
			visibleButtons++;
		}

		if (TextUtils.isEmpty(params.negativeText)) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(params.negativeText);
			negativeButton.setOnClickListener(buttonClickListener);
			negativeButton.setTag(params.negativeMessage);
			visibleButtons++;
		}

		// For example, with one button the divider is hidden but the bar shows. With none, the
		// whole bottom bar is gone.
		buttonDivider.setVisibility(visibleButtons > 1 ? View.VISIBLE : View.GONE);
		buttonGroup.setVisibility(visibleButtons != 0 ? View.VISIBLE : View.GONE);		
	}
}
