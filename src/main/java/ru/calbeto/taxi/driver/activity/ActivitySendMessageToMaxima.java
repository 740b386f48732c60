/*
 * Screen for writing a message, built on ActivityBase, which takes its layout and title from the
 * overrides here. onCreate reads the current orientation and finds the send and cancel buttons and
 * the message field. It gives each button a listener that receives this activity. Unless the
 * server config reports a small screen, it then sets icons on both buttons through applyIcon.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.HeaderView;
import ru.calbeto.taxi.driver.ui.ResourceIconMapper;
import ru.calbeto.taxi.driver.ui.controls.ImgButton;

public class ActivitySendMessageToMaxima extends ActivityBase
{

    /**
     * Icon lookup created in onCreate before applyIcon runs; while it is null, applyIcon keeps res
     * at 0.
     */
    HeaderView iconProvider;
	/**
	 * Replaced with the real orientation in onCreate, before any icon is applied.
	 */
	protected int	orientation = Configuration.ORIENTATION_PORTRAIT;

	private void applyIcon(View view, int iconResource, int orientation)
	{
		// A zero key, or a view that is not an ImgButton, leaves the view untouched.
		if (iconResource==0 || !(view instanceof ImgButton)) {return;}
		ImgButton button = (ImgButton)view;
		int res=0;
		if (iconProvider!=null)
		{
			res=iconProvider.iconFor(iconResource);
		}
					
		if (res!=0 && button!=null)
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				button.setDrawable(res);
			}
			else
			{
				button.setDrawable(res);
			}
		}
		else
		{
			button.setDrawable(res);
		}
	}
	
	View sendButton;
    View cancelButton;
	TextView messageView;

	
	@Override
	protected int getLayoutId()
	{
		return R.layout.message_to_maxima;
	}


	@Override
	protected String getTitleText()
	{
		return getString(R.string.message_to_maxima);
	}

	@Override
	protected String getSubtitleText()
	{
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Configuration config = getResources().getConfiguration();
		orientation = config.orientation;
		
		iconProvider=new ResourceIconMapper(this);

		sendButton=findViewById(R.id.id_smm_btn_send);
        cancelButton=findViewById(R.id.id_smm_btn_cancel);
        messageView=(TextView) findViewById(R.id.id_smm_message);

        cancelButton.setOnClickListener(new SendMessageCancelListener(this));
        sendButton.setOnClickListener(new SendMessageSendListener(this));


        if (!ServerConfig.getInstance().isSmallScreen(this))
		{
			// 37 and 7 are keys that iconFor turns into drawable resources; on small screens both
			// buttons keep their layout drawables.
			applyIcon(sendButton, 37, orientation);
            applyIcon(cancelButton, 7, orientation);
		}		
		
	}
}
