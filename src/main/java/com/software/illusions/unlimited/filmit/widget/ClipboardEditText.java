/*
 * Wraps an EditText with an optional description label and a trailing icon. The icon pastes the
 * clipboard into an empty field or clears a filled one. The constructor inflates the layout, wires
 * listeners, reads the description and hint attributes, and forces single-line input with a Done
 * action. update() chooses the icon from the text length, enabled state, focus and clipboard
 * contents, and pasteOrClear carries out the icon's action. Both read the clipboard through
 * clipboardManager; while it is null, reads yield null and writes do nothing.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.AnimationUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import lombok.Getter;

import unnamed.AsyncLoadTask;
import unnamed.DelayedTask;
import unnamed.KeyboardFocusListener;
import unnamed.MoreClickListener;
import unnamed.TextChangeWatcher;

public class ClipboardEditText extends RelativeLayout {

	public static final int   DESCRIPTION_ATTR_INDEX = 0;
	@Getter public final EditText  editText;
	public final TextView  description;
	public final ImageView pasteIcon;
	public ClipboardManager clipboardManager;

	public ClipboardEditText( @NonNull Context context, @Nullable AttributeSet attrs ) {
		super( context, attrs );
		AnimationUtils.enableLayoutChangeAnimation( this );

		post( new AsyncLoadTask( 5, this, context ) );

		LayoutInflater.from( context ).inflate( R.layout.w_clipboard_edit_text, this, true );

		pasteIcon = findViewById( R.id.cet_paste_icon );
		pasteIcon.setOnClickListener( new MoreClickListener( this, 3 ) );

		editText = findViewById( R.id.cet_edit_text );
		editText.addTextChangedListener( new TextChangeWatcher( this, 0 ) );
		editText.setOnFocusChangeListener( new KeyboardFocusListener( this, 0 ) );

		description = findViewById( R.id.cet_description );

		TypedArray typedArray = context.obtainStyledAttributes( attrs, R.styleable.ClipboardEditText );

		// Only index 0 (description) and index 1 (hint) are handled; any other styleable index is
		// ignored.
		for( int i = 0, count = typedArray.getIndexCount(); i < count; i++ ) {
			int index = typedArray.getIndex( i );

			switch( index ) {
				case DESCRIPTION_ATTR_INDEX:
					description.setText( typedArray.getString( index ) );
					break;
				case 1:
					editText.setHint( typedArray.getString( index ) );
					break;
			}
		}

		// The label stays hidden when the attribute was absent or empty.
		ViewUtils.visible( !TextUtils.isEmpty( description.getText().toString() ), description );
		typedArray.recycle();
		setImeAction();
	}

	public static void pasteOrClear( ClipboardEditText clipboardEditText ) {
		EditText editText = clipboardEditText.editText;

		// Empty field: paste, put the caret after the pasted text, then overwrite the clipboard
		// with empty plain text, so update() no longer offers the paste icon.
		if( TextUtils.isEmpty( editText.getText() ) ) {
			editText.setText( clipboardEditText.getClipboardText() );
			editText.setSelection( editText.length() );

			clipboardEditText.setClipboardText( "" );
		}
		else {
			editText.setText( "" );
		}
	}

	/**
	 * Returns null with no manager and the first clip item's text when there is one. It returns an
	 * empty string when there is no clip or item, or when reading throws.
	 */
	private String getClipboardText() {
		if( clipboardManager == null ) {
			return null;
		}

		try {
			ClipData clip = clipboardManager.getPrimaryClip();
			if( clip != null ) {
				ClipData.Item item = clip.getItemAt( 0 );
				if( item != null ) {
					return item.getText().toString();
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}

		return "";
	}

	private void setClipboardText( String text ) {
		if( clipboardManager == null ) {
			return;
		}
		ClipData clip = ClipData.newPlainText( "label", text );
		clipboardManager.setPrimaryClip( clip );
	}

	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * Enables the inner field as well, so typing follows the wrapper's state, which update() also
	 * checks.
	 */
	@Override public void setEnabled( boolean enabled ) {
		editText.setEnabled( enabled );
		super.setEnabled( enabled );
	}

	public void setHintTextColor( @ColorInt int color ) {
		editText.setHintTextColor( color );
	}

	public void setImeAction() {
		// Done action, with no full-screen extract editor in landscape.
		editText.setImeOptions( EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE );
		editText.setSingleLine( true );
	}

	public void setText( String text ) {
		editText.setText( text );
		// The listener is removed before clearFocus, so losing focus here does not notify
		// KeyboardFocusListener.
		editText.setOnFocusChangeListener( null );
		editText.clearFocus();
		editText.post( new DelayedTask( this, 12 ) );
	}

	public void setTextColor( @ColorInt int color ) {
		editText.setTextColor( color );
	}

	public void update() {
		EditText editText = this.editText;
		int length = editText.length();
		ImageView pasteIcon = this.pasteIcon;

		// Empty and enabled: the edit icon appears only when the clipboard has text and the field
		// is focused. Otherwise the clear icon shows whenever the view is enabled; for example, a
		// disabled field with text hides it.
		if( length == 0 && isEnabled() ) {
			String clipText = getClipboardText();
			ViewUtils.visible( !TextUtils.isEmpty( clipText ) && editText.isFocused(), pasteIcon );

			if( ViewUtils.isVisible( pasteIcon ) ) {
				pasteIcon.setImageResource( R.drawable.ic_edit );
			}
		}
		else {
			ViewUtils.visible( isEnabled(), pasteIcon );
			pasteIcon.setImageResource( R.drawable.ic_clear_text );
		}
	}
}
