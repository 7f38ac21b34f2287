/*
 * Shows one account as a row: the constructor inflates the row layout into this view and keeps its
 * logo and name views, and update later fills them.
 */
package com.software.illusions.unlimited.filmit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.CaptureConfig;
import com.software.illusions.unlimited.filmit.utils.ViewUtils;

public class AccountItem extends RelativeLayout
{
	public final ImageView logoView;
	public final TextView nameView;


	public AccountItem(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);

		// Passing true attaches the inflated views as children of this item, so the lookups below
		// must run after it or they would return null.
		LayoutInflater.from(context).inflate(R.layout.w_account_item, this, true);
		this.logoView = this.findViewById(R.id.ai_logo);
		this.nameView = this.findViewById(R.id.ai_name);
	}


	/**
	 * Sets the shown name and passes the logo view to ViewUtils.visible on every call.
	 */
	public void update(CaptureConfig.Destination destination, String name, String service)
	{
		this.nameView.setText(name);

		ViewUtils.visible(this.logoView);
		switch (destination)
		{
		}
	}
}
