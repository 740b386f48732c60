/*
 * Click handler attached to the first button in bindViews; it runs the command at index 0 of
 * owner.getItems, which is the call command when one is prepended.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class FirstItemClickListener implements View.OnClickListener{
	final AbstractCommandScreen owner;
	
	FirstItemClickListener(AbstractCommandScreen abstractCommandScreen) {
	    	super();
	        owner = abstractCommandScreen;
	    }
	    
	    @Override
	    public void onClick(View view) {
	        owner.onCommandSelected(0);
	}

	   
	}
