/*
 * Click handler attached to the second button in bindViews; it runs the command at index 1 of
 * owner.getItems, which shifts when a call command is prepended.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class SecondItemClickListener implements View.OnClickListener{
	final AbstractCommandScreen owner;
	
	SecondItemClickListener(AbstractCommandScreen abstractCommandScreen) {
	    	super();
	        owner = abstractCommandScreen;
	    }
	    
	    @Override
	    public void onClick(View view) {
	        owner.onCommandSelected(1);
	}

	   
	}
