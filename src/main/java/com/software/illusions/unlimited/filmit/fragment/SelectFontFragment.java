/*
 * Picks a font family and text style for the overlay text currently being edited in the session.
 * The family names from getTypefaceList are passed as the value list, and each row previews the
 * overlay's own text in that family, while descriptionView shows a larger preview. The alignment
 * buttons act as a radio group and bold, italic and underline act as toggles. Their selected flags
 * are the working state: clicks change only the flags and the preview, and informListener copies
 * the flags into overlayText before deferring to the superclass. updateUi copies overlayText back
 * into the flags.
 */
package com.software.illusions.unlimited.filmit.fragment;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.software.illusions.unlimited.filmit.FilmItApp;
import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.overlay.OverlayText;
import com.software.illusions.unlimited.filmit.utils.RequestCode;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

import java.util.ArrayList;

public class SelectFontFragment extends SelectValueFragment {

    /**
     * Static, so it is resolved once when the class is first loaded and shared by every row and
     * the preview.
     */
    public static final int titleColor = ResourcesUtils.getColor(R.color.setting_item_title);

    public OverlayText overlayText;

    public AppCompatImageButton alignLeftButton,
            alignCenterButton,
            alignRightButton,
            boldButton,
            italicButton,
            underlinedButton;

    public static SelectFontFragment newInstance() {
        SelectFontFragment fragment = new SelectFontFragment();
        // Stored under "valuesList" in the arguments bundle. getArguments is used without a null
        // check, so the bundle must already exist when newInstance runs.
        fragment.getArguments().putStringArrayList("valuesList", getTypefaceList());
        return fragment;
    }

    @Override
    public void bind(TextView textView, String value) {
        // Each row is a single-line preview of the current overlay text, always in the normal
        // style whatever the buttons show.
        textView.setLines(1);
        textView.setText(overlayText.getText());
        textView.setTypeface(Typeface.create(value, Typeface.NORMAL));
        textView.setTextColor(titleColor);
    }

    public final void updateTypeface() {
        // Maps the bold and italic flags to Typeface styles: both give BOLD_ITALIC, one gives BOLD
        // or ITALIC, none gives NORMAL. Only the preview changes; overlayText keeps its style
        // until informListener runs.
        if (boldButton.isSelected() && italicButton.isSelected()) {
            descriptionView.setTypeface(Typeface.create(overlayText.getFontFamily(),
                    Typeface.BOLD_ITALIC));
        } else {
            if (boldButton.isSelected()) {
                descriptionView.setTypeface(Typeface.create(overlayText.getFontFamily(),
                        Typeface.BOLD));
            } else {
                if (italicButton.isSelected()) {
                    descriptionView.setTypeface(Typeface.create(overlayText.getFontFamily(),
                            Typeface.ITALIC));
                } else {
                    descriptionView.setTypeface(Typeface.create(overlayText.getFontFamily(),
                            Typeface.NORMAL));
                }
            }
        }
    }

    @Override
    public RequestCode getRequestCode() {
        return RequestCode.SELECT_FONT;
    }

    @Override
    public void handleItemClick() {
        // informListener stores the style first and returns the family name, so the preview uses
        // the new family with the style it just wrote.
        descriptionView.setTypeface(Typeface.create(informListener(), overlayText.getFontStyle()));
        notifyDataSetChanged();
    }

    @Override
    public String informListener() {
        // Same mapping as updateTypeface, but written into overlayText instead of the preview.
        if (boldButton.isSelected() && italicButton.isSelected()) {
            overlayText.setFontStyle(Typeface.BOLD_ITALIC);
        } else {
            if (boldButton.isSelected()) {
                overlayText.setFontStyle(Typeface.BOLD);
            } else {
                if (italicButton.isSelected()) {
                    overlayText.setFontStyle(Typeface.ITALIC);
                } else {
                    overlayText.setFontStyle(Typeface.NORMAL);
                }
            }
        }
        overlayText.setUnderlined(underlinedButton.isSelected());
        // Alignment is stored as a Paint.Align ordinal. When neither left nor center is selected,
        // it falls through to RIGHT.
        if (alignLeftButton.isSelected()) {
            overlayText.setAlign(Paint.Align.LEFT.ordinal());
        } else {
            if (alignCenterButton.isSelected()) {
                overlayText.setAlign(Paint.Align.CENTER.ordinal());
            } else {
                overlayText.setAlign(Paint.Align.RIGHT.ordinal());
            }
        }
        return super.informListener();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each of the three alignment cases keeps exactly one button selected and sets the
            // matching gravity on the preview.
            case R.id.align_left_button: {
                alignLeftButton.setSelected(true);
                alignCenterButton.setSelected(false);
                alignRightButton.setSelected(false);
                descriptionView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                break;
            }
            case R.id.align_center_button: {
                alignLeftButton.setSelected(false);
                alignCenterButton.setSelected(true);
                alignRightButton.setSelected(false);
                descriptionView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                break;
            }
            case R.id.align_right_button: {
                alignLeftButton.setSelected(false);
                alignCenterButton.setSelected(false);
                alignRightButton.setSelected(true);
                descriptionView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                break;
            }
            case R.id.bold_button: {
                // v is the clicked button itself, so this flips its own selected flag.
                boldButton.setSelected(!v.isSelected());
                updateTypeface();
                break;
            }
            case R.id.italic_button: {
                italicButton.setSelected(!v.isSelected());
                updateTypeface();
                break;
            }
            case R.id.underlined_button: {
                underlinedButton.setSelected(!v.isSelected());
                // Reads the flag after the flip, so the underline bit follows the new state. The
                // OR and AND-NOT masks leave all other paint flags unchanged.
                if (v.isSelected()) {
                    descriptionView.setPaintFlags(descriptionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    descriptionView.setPaintFlags(descriptionView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
                break;
            }
        }
    }

    public static ArrayList<String> getTypefaceList() {
        // The names are system font family strings passed to Typeface.create, and their order here
        // is the order of the rows.
        ArrayList<String> icons = new ArrayList<>();
        icons.add("sans-serif");
        icons.add("sans-serif-black");
        icons.add("sans-serif-condensed");
        icons.add("sans-serif-condensed-light");
        icons.add("sans-serif-light");
        icons.add("sans-serif-medium");
        icons.add("sans-serif-smallcaps");
        icons.add("sans-serif-thin");
        icons.add("serif");
        icons.add("serif-monospace");
        icons.add("casual");
        icons.add("cursive");
        icons.add("monospace");
        return icons;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Throws ClassCastException if the editing overlay is not an OverlayText. With no editing
        // overlay, the screen closes and returns before the buttons are looked up, so they remain
        // null.
        overlayText = (OverlayText)FilmItApp.getSession().getOverlays().getEditingItem();
        if (overlayText == null) {
            finish();
            return;
        }

        descriptionView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        descriptionView.setText(overlayText.getText());
        descriptionView.setTypeface(Typeface.create(overlayText.getFontFamily(),
                overlayText.getFontStyle()));
        // The preview gets three lines, compared with one for each row.
        descriptionView.setLines(3);
        descriptionView.setTextColor(titleColor);

        alignLeftButton = view.findViewById(R.id.align_left_button);
        alignCenterButton = view.findViewById(R.id.align_center_button);
        alignRightButton = view.findViewById(R.id.align_right_button);
        boldButton = view.findViewById(R.id.bold_button);
        italicButton = view.findViewById(R.id.italic_button);
        underlinedButton = view.findViewById(R.id.underlined_button);
        ViewUtils.registerForClicks(this,
                alignLeftButton,
                alignCenterButton,
                alignRightButton,
                boldButton,
                italicButton,
                underlinedButton);
    }

    @Override
    public void updateUi() {
        // Reads overlayText and every button, so it relies on onViewCreated having assigned them.
        super.updateUi();
        // Only the three non-normal styles have cases; any other style leaves the bold and italic
        // flags as they were.
        switch (overlayText.getFontStyle()) {
            case Typeface.BOLD: {
                boldButton.setSelected(true);
                italicButton.setSelected(false);
                break;
            }
            case Typeface.ITALIC: {
                boldButton.setSelected(false);
                italicButton.setSelected(true);
                break;
            }
            case Typeface.BOLD_ITALIC: {
                boldButton.setSelected(true);
                italicButton.setSelected(true);
                break;
            }
        }
        underlinedButton.setSelected(overlayText.isUnderlined());
        // Maps the stored ordinal back through Paint.Align.values(), so 0, 1 and 2 are LEFT,
        // CENTER and RIGHT. Any other stored value throws ArrayIndexOutOfBoundsException.
        switch (Paint.Align.values()[overlayText.getAlign()]) {
            case LEFT: {
                alignLeftButton.setSelected(true);
                alignCenterButton.setSelected(false);
                alignRightButton.setSelected(false);
                descriptionView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                break;
            }
            case CENTER: {
                alignLeftButton.setSelected(false);
                alignCenterButton.setSelected(true);
                alignRightButton.setSelected(false);
                descriptionView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                break;
            }
            case RIGHT: {
                alignLeftButton.setSelected(false);
                alignCenterButton.setSelected(false);
                alignRightButton.setSelected(true);
                descriptionView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                break;
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fr_select_font;
    }
}
